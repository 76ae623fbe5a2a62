/*
 * Wraps the location of a driver notified of a new order.
 */
package com.galsabex.xiaoliang.bean;

/**
 * 发单后通知到的司机位置
 */
public class LocationBean {
	public Location location;

	public Location getLocation() {
		return location;
	}
}
