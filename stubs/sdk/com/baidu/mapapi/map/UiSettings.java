// Stand-in for the Baidu Map SDK's UiSettings (com.baidu.mapapi.map), which no registry serves; the stand-in map has no gestures.
package com.baidu.mapapi.map;

public class UiSettings {
	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
