/*
 * Holds one float, 15, documented as the default map zoom level.
 */
package com.galsabex.xiaoliang.constant;

public class MapConstants {
	/**地图默认缩放值*/
	public static final float zoomLevel = 15f;
}
