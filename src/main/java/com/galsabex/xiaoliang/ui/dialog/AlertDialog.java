/*
 * Builds a themed confirm dialog from dialog_alert. The constructor sets the content view before
 * wiring the buttons, and that order is required because initListener uses the buttons found by
 * initView. The message and button labels can be changed any time after construction.
 */
package com.galsabex.xiaoliang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;

/**
 * 确认对话框: a message with sure and cancel buttons. Sure runs the listener, then either button
 * closes the dialog.
 */
public class AlertDialog extends Dialog {
	private TextView tvAlert;
	private Button btnSure, btnCancel;
	private AlertClickListener alertClickListener;

	public AlertDialog(Context context) {
		super(context, R.style.DialogTheme);

		initView();
		initListener();
	}

	private void initView() {
		setContentView(R.layout.dialog_alert);

		tvAlert = (TextView) findViewById(R.id.textView_alert);
		btnSure = (Button) findViewById(R.id.button_sure);
		btnCancel = (Button) findViewById(R.id.button_cancel);
	}

	private void initListener() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One shared listener tells the buttons apart by identity. With no listener set,
				// sure simply closes the dialog like cancel.
				if (v == btnSure && alertClickListener != null) {
					alertClickListener.sure();
				}
				dismiss();
			}
		};
		btnSure.setOnClickListener(clickListener);
		btnCancel.setOnClickListener(clickListener);
	}

	/**
	 * 设置提示内容
	 */
	public void setAlert(String alert) {
		tvAlert.setText(alert);
	}

	public void setSureButton(String text) {
		btnSure.setText(text);
	}

	public void setCancelButton(String text) {
		btnCancel.setText(text);
	}

	/**
	 * A new listener replaces the previous one; null turns the sure callback off.
	 */
	public void setAlertClickListener(AlertClickListener l) {
		alertClickListener = l;
	}

	public interface AlertClickListener {
		void sure();
	}
}
