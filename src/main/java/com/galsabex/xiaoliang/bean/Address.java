/*
 * Plain data for one shipper address; type tells sending from receiving, and defaultAddress marks
 * the default.
 */
package com.galsabex.xiaoliang.bean;

import com.galsabex.xiaoliang.enums.AddressType;

/**
 * 货主的发货/收货地址
 */
public class Address {
	public String id;
	public Account account;
	public String province;
	public String city;
	public String detail;
	public String contactUser;
	public String contactTel;
	public AddressType type;
	public boolean defaultAddress;
}
