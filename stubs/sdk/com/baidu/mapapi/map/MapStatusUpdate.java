// Stand-in for the Baidu Map SDK's MapStatusUpdate (com.baidu.mapapi.map), which no registry serves.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	/** null keeps the map's zoom. */
	final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
