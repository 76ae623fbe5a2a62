/*
 * A coupon held by a user, with its own id separate from the Coupon it refers to.
 */
package com.galsabex.xiaoliang.bean;

import java.io.Serializable;

/**
 * 用户持有的优惠券
 */
public class UserCoupon implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public Coupon coupon;

	public String getId() {
		return id;
	}

	public Coupon getCoupon() {
		return coupon;
	}
}
