/*
 * Coupon kinds; only the voucher kind exists, with its display name.
 */
package com.galsabex.xiaoliang.enums;

/**
 * 优惠券类型
 */
public enum CouponType {
	VOUCHER("代金券");

	private String name;

	CouponType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
