/*
 * Sends GET and POST requests to the push server through the AsyncHttpClient that
 * AsyncHttpClientUtils holds.
 */
package com.galsabex.common.net;

import com.loopj.android.http.RequestParams;

/**
 * 访问推送(位置)服务器; 地址取自系统属性 xiaoliang.push.server, 默认同主服务器
 */
public class AsyncHttpPushUtils {

	/**
	 * Read on every call, so a changed property applies to the next request; when unset, the main
	 * server's address is used.
	 */
	private static String getServer() {
		return System.getProperty("xiaoliang.push.server", AsyncHttpClientUtils.getServer());
	}

	public static void get(String path, RequestParams params, NetMessageResponseHandler responseHandler) {
		AsyncHttpClientUtils.client.get(getServer() + path, params, responseHandler);
	}

	public static void post(String path, RequestParams params, NetMessageResponseHandler responseHandler) {
		AsyncHttpClientUtils.client.post(getServer() + path, params, responseHandler);
	}
}
