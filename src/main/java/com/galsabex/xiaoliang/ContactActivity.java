/*
 * Shows the customer-service title and text on the shared text page.
 */
package com.galsabex.xiaoliang;

/**
 * 在线客服
 */
public class ContactActivity extends TextPageActivity {
	public ContactActivity() {
		super(R.string.contact_title, R.string.contact_content);
	}
}
