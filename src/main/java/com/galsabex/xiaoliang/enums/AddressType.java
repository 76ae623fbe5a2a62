/*
 * Sending or receiving address, each with a Chinese display name that getName returns.
 */
package com.galsabex.xiaoliang.enums;

/**
 * 地址类型
 */
public enum AddressType {
	SEND_ADDRESS("发货地址"), RECEIVER_ADDRESS("收货地址");

	private String name;

	AddressType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
