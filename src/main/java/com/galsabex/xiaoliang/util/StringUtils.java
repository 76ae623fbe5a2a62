/*
 * Static helpers that split text into integers, format numbers to a fixed count of decimals, and
 * take the last path segment of a URL.
 */
package com.galsabex.xiaoliang.util;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 字符帮助类
 *
 */
public class StringUtils {

	/**
	 * split is a regular expression; a null str or split gives an empty list, and tokens that are
	 * not integers are skipped, e.g. "1,a,3" with "," gives [1, 3].
	 */
	public static List<Integer> getIntegers(String str, String split) {
		List<Integer> integers = new LinkedList<Integer>();
		if (str != null && split != null) {
			String[] strings = TextUtils.split(str, split);
			// 转换
			for (String string : strings) {
				try {
					integers.add(Integer.valueOf(string));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return integers;
		}
		return integers;
	}

	public static String getNumberFormat(int decimalsLen, double number) {
		return String.format("%." + decimalsLen + "f", number);
	}

	public static String getNumberFormat(int decimalsLen, float number) {
		return String.format("%." + decimalsLen + "f", number);
	}

	public static String getNumberFormat(int decimalsLen, int number) {
		// The cast is needed because %f rejects an Integer argument; (2, 5) gives "5.00" in the
		// default locale.
		return String.format("%." + decimalsLen + "f", (double) number);
	}

	/**
	 * 根据url获取name
	 *
	 * @param url
	 * @return
	 */
	public static String getFileName(String url) {
		String[] parts = TextUtils.split(url, "/");
		return parts[parts.length - 1];
	}

}
