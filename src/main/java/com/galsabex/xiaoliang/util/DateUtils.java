/*
 * Formats epoch milliseconds into fixed patterns with the China locale, and parses a date string
 * back to milliseconds, both in the default time zone.
 */
package com.galsabex.xiaoliang.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 *
 */
public class DateUtils {

	private static String format(long millis, String pattern) {
		// A fresh SimpleDateFormat is built on each call, because that class keeps state while
		// formatting and must not be shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** yyyy-MM-dd HH:mm */
	public static String getDate(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	/** MM-dd */
	public static String getShortDate(long millis) {
		return format(millis, "MM-dd");
	}

	/** yyyy-MM-dd */
	public static String getYYYYMMDD(long millis) {
		return format(millis, "yyyy-MM-dd");
	}

	/**
	 * Parses date with pattern into milliseconds; 0 when it cannot be parsed.
	 */
	public static long getLongTime(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
