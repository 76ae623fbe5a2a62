/*
 * An order with the drivers' bids on it, one GrabBean per driver.
 */
package com.galsabex.xiaoliang.bean;

import java.util.List;

/**
 * 订单和抢单的司机
 */
public class OrderReceiver {
	public Order order;
	public List<GrabBean> staffs;

	public Order getOrder() {
		return order;
	}

	public List<GrabBean> getStaffs() {
		return staffs;
	}
}
