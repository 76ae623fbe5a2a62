/*
 * Adds two doubles through BigDecimal of their decimal strings, so add(0.1, 0.2) gives 0.3 rather
 * than 0.30000000000000004.
 */
package com.galsabex.xiaoliang.util;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算
 *
 */
public class Arith {

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(
				new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
