/*
 * A receiving address with a contact name and phone number, and a flag marking the default
 * address.
 */
package com.galsabex.xiaoliang.bean;

/**
 * 收货地址
 */
public class ReceiverAddress {
	public String username;
	public String mobile;
	public String detailAddress;
	public boolean defaultAddress;

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public boolean isDefaultAddress() {
		return defaultAddress;
	}
}
