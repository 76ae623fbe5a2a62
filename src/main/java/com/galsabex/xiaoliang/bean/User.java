/*
 * The logged-in shipper's profile: account, name and image references for head photo, ID card and
 * licence.
 */
package com.galsabex.xiaoliang.bean;

/**
 * 登录的货主
 */
public class User {
	public Account account;
	public String userName;
	public String headImg;// 头像
	public String idCardImg;// 身份证照片
	public String licenseImg;// 执照照片

	public Account getAccount() {
		return account;
	}

	public String getHeadImg() {
		return headImg;
	}
}
