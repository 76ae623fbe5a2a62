/*
 * Shows the terms-of-service title and text on the shared page.
 */
package com.galsabex.xiaoliang;

/**
 * 用户服务条款
 */
public class AgreementActivity extends TextPageActivity {
	public AgreementActivity() {
		super(R.string.agreement_title, R.string.agreement_content);
	}
}
