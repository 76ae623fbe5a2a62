// Stand-in for the Baidu Map SDK's BitmapDescriptor (com.baidu.mapapi.map), which no registry serves.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
