/*
 * A dialog asking a yes/no question: setTitle shows the question and marks the current answer, and
 * tapping either row reports 是 or 否 to the registered YesNoClickListener and then closes the
 * dialog.
 */
package com.galsabex.xiaoliang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;

public class YesNoDialog extends Dialog {
	private TextView tvTitle;
	private RelativeLayout rlYes, rlNo;
	private ImageView ivYes, ivNo;
	private View.OnClickListener myClickListener;
	private YesNoClickListener yesNoClickListener;

	public YesNoDialog(Context context) {
		super(context, R.style.DialogTheme);

		initData();
		// initView must run before initListener, because initListener attaches the click listener
		// to the rows that findViewById resolves there.
		initView();
		initListener();
	}

	private void initData() {
	}

	private void initView() {
		setContentView(R.layout.dialog_yes_no);

		tvTitle = (TextView) findViewById(R.id.textView_title);
		rlYes = (RelativeLayout) findViewById(R.id.relativeLayout_yes);
		rlNo = (RelativeLayout) findViewById(R.id.relativeLayout_no);
		ivYes = (ImageView) findViewById(R.id.imageView_yesSeleted);
		ivNo = (ImageView) findViewById(R.id.imageView_noSeleted);
	}

	/**
	 * 设置标题&是否
	 * @param title
	 * @param yesNo 是/否
	 */
	public void setTitle(String title, String yesNo) {
		// yesNo must not be null, since equals is called on it; any value other than 是 or 否 hides
		// both check marks.
		tvTitle.setText(title);
		if (yesNo.equals("是")) {// 是
			ivYes.setVisibility(View.VISIBLE);
			ivNo.setVisibility(View.GONE);
		} else if (yesNo.equals("否")) {// 否
			ivYes.setVisibility(View.GONE);
			ivNo.setVisibility(View.VISIBLE);
		} else {
			ivYes.setVisibility(View.GONE);
			ivNo.setVisibility(View.GONE);
		}
	}

	public void setYesNoClickListener(YesNoClickListener l) {
		yesNoClickListener = l;
	}

	private void initListener() {
		myClickListener = new MyClickListener();

		rlYes.setOnClickListener(myClickListener);
		rlNo.setOnClickListener(myClickListener);
	}

	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Views are matched by identity against the two rows; whichever is tapped, the dialog
			// is dismissed, even when no listener has been set.
			if (v == rlYes) {
				if (yesNoClickListener != null) {
					yesNoClickListener.setValue("是");
				}
			} else if (v == rlNo) {
				if (yesNoClickListener != null) {
					yesNoClickListener.setValue("否");
				}
			}

			dismiss();
		}

	}

	/**
	 * Receives the chosen answer string, 是 for yes or 否 for no.
	 */
	public interface YesNoClickListener {
		void setValue(String yesNo);
	}
}
