/*
 * Review state of an account: not reviewed, passed or rejected.
 */
package com.galsabex.xiaoliang.enums;

/**
 * 账户审核状态: 未审核/通过/未通过
 */
public enum VerifyStatus {
	UN_VERIFY, PASS_VERIFY, UN_PASS_VERIFY
}
