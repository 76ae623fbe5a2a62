/*
 * Four payment methods, each with a display name: offline by sender, offline by receiver, Alipay,
 * or account balance.
 */
package com.galsabex.xiaoliang.enums;

/**
 * 付款方式
 */
public enum PayWay {
	PAY_OFFLINE_DELIVERY("发货方付"), PAY_OFFLINE_RECEIVER("收货方付"), PAY_ONLINE_WITH_ALIPAY("支付宝支付"), PAY_WITH_BALANCE("余额支付");

	private String name;

	PayWay(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
