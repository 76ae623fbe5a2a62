/*
 * Numbers the push message types for order and staff events; no constant here takes 2 or 4, so
 * compare against these names rather than by range.
 */
package com.galsabex.xiaoliang.constant;

public interface PushDataType {
	int USER_ORDERED = 1;
	/**商家确定价格*/
	int SELLER_SURE_PRICE = 3;
	/**取消订单*/
	int CANCEL_ORDER = 5;
	int USER_PAYED = 6;
	int USER_ENSURE_PAY = 7;
	/**员工审核通过*/
	int PASS_VERIFY = 8;
	/**员工审核未通过*/
	int NOT_PASS_VERIFY = 9;
	/**员工被选中*/
	int YOU_BEEN_CHOICE = 10;
	/**员工未被选中*/
	int YOU_NOT_BEEN_CHOICE = 11;
	/**司机抢单*/
	int STAFF_GRAB_ORDER = 12;
	int DRIVER_PICK_UP_ORDER = 13;
	int DRIVER_ENSURE_SIGNED_ORDER = 14;
	int DRIVER_ENSURE_SIGNED_MONEY = 15;
}
