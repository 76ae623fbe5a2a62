/*
 * Serializable, so an Order that reaches it through TradeRecord and UserCoupon can be serialized
 * whole.
 */
package com.galsabex.xiaoliang.bean;

import com.galsabex.xiaoliang.enums.CouponType;

import java.io.Serializable;

/**
 * 优惠券
 */
public class Coupon implements Serializable {
	private static final long serialVersionUID = 1L;

	public double money;
	public CouponType type;

	public double getMoney() {
		return money;
	}

	public CouponType getType() {
		return type;
	}
}
