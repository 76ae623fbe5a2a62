/*
 * Carries only the id of a top-up order.
 */
package com.galsabex.xiaoliang.bean;

/**
 * 充值订单
 */
public class RechargeOrder {
	public String id;
}
