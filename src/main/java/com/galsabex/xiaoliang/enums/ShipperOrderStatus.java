/*
 * Order states with display names; declaration order sets the tab order in OrderHistoryActivity,
 * which opens on WAIT_FOR_GRAB.
 */
package com.galsabex.xiaoliang.enums;

/**
 * 货主看到的订单状态
 */
public enum ShipperOrderStatus {
	WAIT_FOR_GRAB("待抢单"), WAIT_FOR_CHOICE("待选择"), ON_GOING("进行中"), DONE("已完成"), CANCELED("已取消"), OVERDUE("已过期");

	private String name;

	ShipperOrderStatus(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
