/*
 * Holds one user-facing error text, a network-failure notice.
 */
package com.galsabex.xiaoliang.constant;

public class ToastMsgConstants {
	/**错误提示*/
	public static String FailureMessage = "网络异常，请稍后再试";
}
