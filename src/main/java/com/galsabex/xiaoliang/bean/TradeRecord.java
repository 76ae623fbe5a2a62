/*
 * Payment record attached to an Order; any coupon used is in userCoupon, and being Serializable
 * keeps Order serializable.
 */
package com.galsabex.xiaoliang.bean;

import java.io.Serializable;

/**
 * 交易记录
 */
public class TradeRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public double money;// 金额(未减优惠券)
	public UserCoupon userCoupon;

	public double getMoney() {
		return money;
	}

	public UserCoupon getUserCoupon() {
		return userCoupon;
	}
}
