/*
 * Holds one parsed server reply and turns its data field, or one key of it, into text.
 */
package com.galsabex.common.net;

import com.google.gson.JsonElement;

/**
 * 服务器返回的消息: {code, msg, data}, code为0表示成功
 */
public class NetMessage {
	private int code;
	private String msg;
	private JsonElement data;

	NetMessage(int code, String msg, JsonElement data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/** data的文本: 对象/数组为JSON, 字符串为其内容, 没有时为null */
	public String getData() {
		return text(data);
	}

	/** data对象中key的值, 规则同getData() */
	public String getData(String key) {
		return data != null && data.isJsonObject() ? text(data.getAsJsonObject().get(key)) : null;
	}

	/**
	 * Example: {"a":1} gives its JSON text, the string "x" gives x, the number 5 gives "5", and
	 * JSON null or a missing key gives null.
	 */
	private static String text(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}
}
