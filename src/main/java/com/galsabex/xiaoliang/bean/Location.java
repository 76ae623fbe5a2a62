/*
 * A latitude and longitude pair in the bd09ll coordinate system.
 */
package com.galsabex.xiaoliang.bean;

/**
 * 坐标(bd09ll)
 */
public class Location {
	public double latitude;
	public double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
