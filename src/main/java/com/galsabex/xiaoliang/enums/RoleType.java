/*
 * Account roles with explicit indexes 0, 1 and 2 that getIndex returns.
 */
package com.galsabex.xiaoliang.enums;

/**
 * 账户角色: 货主/个人司机/物流公司
 */
public enum RoleType {
	USER(0), PERSONAL(1), COMPANY(2);

	private int index;

	RoleType(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
