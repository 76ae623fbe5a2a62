/*
 * Turns loopj's byte-level callbacks into two simpler ones. A reply whose body is a JSON object
 * with a numeric code becomes a NetMessage. Any other reply, including an HTTP error, becomes
 * onFailure with the status code as text and a message for the user.
 */
package com.galsabex.common.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/**
 * 把响应解析为NetMessage; 回调在创建它的线程(主线程)上执行.
 * 匿名子类中的名字先在这里查找, 所以这里只声明两个回调和private成员.
 */
public abstract class NetMessageResponseHandler extends AsyncHttpResponseHandler {
	private static final String NETWORK_ERROR = "网络异常，请稍后再试";

	public abstract void onSuccess(NetMessage netMessage);

	/** @param message 给用户看的提示 */
	public abstract void onFailure(String error, String message);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		NetMessage netMessage = parse(responseBody);
		// A success status whose body isn't the expected JSON is still reported as a failure with
		// the generic network message.
		if (netMessage == null) {
			onFailure(String.valueOf(statusCode), NETWORK_ERROR);
		} else {
			onSuccess(netMessage);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		String body = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8).trim();
		// A trimmed, non-empty error body becomes the user message.
		onFailure(String.valueOf(statusCode), body.length() > 0 ? body : NETWORK_ERROR);
	}

	private static NetMessage parse(byte[] responseBody) {
		try {
			// A null body, invalid JSON, a non-object, or a missing or non-numeric code all throw
			// here, and each yields null.
			JsonObject json = JsonParser.parseString(new String(responseBody, StandardCharsets.UTF_8)).getAsJsonObject();
			JsonElement msg = json.get("msg");
			return new NetMessage(json.get("code").getAsInt(),
					msg == null || msg.isJsonNull() ? null : msg.getAsString(), json.get("data"));
		} catch (Exception e) {
			return null;
		}
	}
}
