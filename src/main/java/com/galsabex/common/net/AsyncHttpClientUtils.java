package com.galsabex.common.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 访问主服务器; 地址取自系统属性 xiaoliang.server
 */
public class AsyncHttpClientUtils {
	static final AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * loopj hands every request one shared HttpContext, where requests that run at once read
		 * each other's connection; each request gets a context of its own over the shared one.
		 */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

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
