/*
 * Holds push-service credentials: an app id, key and secrets for the phone side, plus a
 * driver-side app id.
 */
package com.galsabex.xiaoliang.constant;

public interface PushContant {
	/**
	  * 手机段
	  */
	String appId = "YOUR_PUSH_APP_ID";
	String appKey = "YOUR_PUSH_APP_KEY";
	String appSecret = "YOUR_PUSH_APP_SECRET";
	String masterSecret = "YOUR_PUSH_MASTER_SECRET";
	
	/**
	 * 司机端
	 */
	 String driver_appId = "YOUR_DRIVER_PUSH_APP_ID";
}
