/*
 * Wraps one Location giving a driver's current position.
 */
package com.galsabex.xiaoliang.bean;

/**
 * 司机当前位置
 */
public class LocationDriver {
	public Location location;

	public Location getLocation() {
		return location;
	}
}
