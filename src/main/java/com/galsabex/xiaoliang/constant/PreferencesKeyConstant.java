/*
 * Lists the string keys for user preferences kept in SharedPreferences; changing a string leaves
 * values saved under the old key unread.
 */
package com.galsabex.xiaoliang.constant;

/**
 * 用户偏好设置 保存在sharedPreferences中的键名
 *
 */
public interface PreferencesKeyConstant {
	/**是否是第一次打开应用*/
	String IS_FIRST_START = "is_first_start";
	/**是否记住密码*/
	String IS_REMEMBER_PASSWORD = "is_remenber_password";
	/**个推登录帐号*/
	String PUSH_CLIENTID = "push_clientid";
	/**收货地址*/
	String RECEIVER_ADDRESS = "receiver_address";
	/**发货地址*/
	String SEND_ADDRESS = "send_address";
	String ADVERTISEMENT = "advertisement";
}
