package com.galsabex.xiaoliang.enums;

/**
 * 订单类型: 整车/零担
 */
public enum OrderType {
	WHOLE, BULKLOAD
}
