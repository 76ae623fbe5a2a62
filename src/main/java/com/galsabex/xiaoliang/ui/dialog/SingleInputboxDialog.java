/*
 * Builds a themed dialog from dialog_single_inputbox with a single text field. The constructor
 * finds the views before wiring the buttons, because the click listener refers to them.
 */
package com.galsabex.xiaoliang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galsabex.xiaoliang.R;

/**
 * 输入支付密码对话框: sure passes the typed password to the listener; either button closes it.
 */
public class SingleInputboxDialog extends Dialog {
	private EditText etInput;
	private Button btnSure, btnCancel;
	private SingleInputboxClickListener singleInputboxClickListener;

	public SingleInputboxDialog(Context context) {
		super(context, R.style.DialogTheme);

		initView();
		initListener();
	}

	private void initView() {
		setContentView(R.layout.dialog_single_inputbox);

		etInput = (EditText) findViewById(R.id.editText_input);
		btnSure = (Button) findViewById(R.id.button_sure);
		btnCancel = (Button) findViewById(R.id.button_cancel);
	}

	private void initListener() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == btnSure && singleInputboxClickListener != null) {
					// The text is read at click time and passed as typed, possibly empty. It is
					// not checked or trimmed, and the field is not cleared.
					singleInputboxClickListener.sure(etInput.getText().toString());
				}
				dismiss();
			}
		};
		btnSure.setOnClickListener(clickListener);
		btnCancel.setOnClickListener(clickListener);
	}

	/**
	 * Null removes the callback, so sure then only closes the dialog.
	 */
	public void setSingleInputboxClickListener(SingleInputboxClickListener l) {
		singleInputboxClickListener = l;
	}

	public interface SingleInputboxClickListener {
		void sure(String pwd);
	}
}
