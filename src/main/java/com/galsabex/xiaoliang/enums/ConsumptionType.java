/*
 * Kind of balance transaction: a top-up or a spend.
 */
package com.galsabex.xiaoliang.enums;

/**
 * 交易类型: 充值/消费
 */
public enum ConsumptionType {
	RECHARGE, CONSUMPTION
}
