package com.galsabex.xiaoliang.constant;

/**
 * 常量
 *
 */
public class AppConstant {
	
	/*社会化分享appkey*/
	public static final String SHARESDK_APP_KEY = "YOUR_SHARESDK_APP_KEY";
	/*社会化分享appsecret*/
	public static final String SHARESDK_APP_SECRET = "YOUR_SHARESDK_APP_SECRET";
}
