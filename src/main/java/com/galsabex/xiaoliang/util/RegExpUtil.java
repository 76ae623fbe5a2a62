package com.galsabex.xiaoliang.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 *
 */
public class RegExpUtil {

	/**
	 * True when the whole input matches; a null input never matches.
	 */
	public static boolean match(String regex, String input) {
		return input != null && Pattern.matches(regex, input);
	}
}
