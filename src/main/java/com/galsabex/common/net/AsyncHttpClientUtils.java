package com.galsabex.common.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 访问主服务器; 地址取自系统属性 xiaoliang.server
 */
public class AsyncHttpClientUtils {
	static final AsyncHttpClient client = new AsyncHttpClient();

	static String getServer() {
		return System.getProperty("xiaoliang.server", "http://localhost:8080");
	}

	public static void get(String path, RequestParams params, NetMessageResponseHandler responseHandler) {
		client.get(getServer() + path, params, responseHandler);
	}

	public static void post(String path, RequestParams params, NetMessageResponseHandler responseHandler) {
		client.post(getServer() + path, params, responseHandler);
	}

	/** 下载文件, url为完整地址 */
	public static void download(String url, FileAsyncHttpResponseHandler responseHandler) {
		client.get(url, responseHandler);
	}
}
