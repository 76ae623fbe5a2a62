/*
 * Base for pages of static text: a subclass passes a title and a body string resource to the
 * constructor, and onCreate sets them into one shared layout and makes the back image close the
 * page.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 纯文字页面(关于, 在线客服, 用户服务条款): 标题, 正文和返回按钮
 */
public abstract class TextPageActivity extends Activity {
	private final int titleRes;
	private final int contentRes;

	/**
	 * Subclasses need a no-argument constructor that calls this, because the system creates
	 * activities itself.
	 */
	protected TextPageActivity(int titleRes, int contentRes) {
		this.titleRes = titleRes;
		this.contentRes = contentRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.textView_title)).setText(titleRes);
		((TextView) findViewById(R.id.textView_content)).setText(contentRes);
		findViewById(R.id.imageView_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
