/*
 * Shows the about title and text on the shared text page.
 */
package com.galsabex.xiaoliang;

/**
 * 关于
 */
public class AboutActivity extends TextPageActivity {
	public AboutActivity() {
		super(R.string.about_title, R.string.about_content);
	}
}
