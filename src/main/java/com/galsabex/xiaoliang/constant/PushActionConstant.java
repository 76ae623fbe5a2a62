/*
 * Defines action strings for the order-paid and staff-grab-order push events.
 */
package com.galsabex.xiaoliang.constant;

public interface PushActionConstant {
	/**订单已支付*/
	String ACTION_ORDER_PAID = "com.galsabex.boundup.users.order.paied";
	/**员工抢单*/
	String ACTION_STAFF_GRAB_ORDER = "com.galsabex.boundup.users.order.grab";
	
}
