/*
 * One driver's bid on an order with the three fees quoted; OrderReceiver holds a list of them.
 */
package com.galsabex.xiaoliang.bean;

import java.io.Serializable;

/**
 * 司机抢单: 司机和他报的费用
 */
public class GrabBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public Driver driver;
	public double deliveryFee;// 运费
	public double homeDeliveryFee;// 送货费
	public double pickupFee;// 提货费

	public Driver getDriver() {
		return driver;
	}
}
