/*
 * Collects feedback text and sends it with the stored account id through FeedbackServer. One
 * listener instance serves both the back image and the send button and tells them apart by
 * comparing the clicked view. Sending trims the input, rejects empty text with a toast, and blocks
 * with a progress dialog until the reply. Code 0 shows a success toast and closes the screen,
 * while another code or a failure shows the message and keeps the typed text for a retry.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.FeedbackServer;

/**
 * 反馈页主要用于问题的反馈，提供各种BUG以及建议<br>
 *
 */
public class FeedbackActivity extends Activity {

	private ImageView ivReturn;

	private EditText etFeedback;// 反馈内容
	private Button btnSend;// 发送按钮

	private View.OnClickListener feedbackClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initView();
		initListener();
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		etFeedback = (EditText) findViewById(R.id.editText_feedback);
		btnSend = (Button) findViewById(R.id.button_feedback);
	}

	private void initListener() {
		feedbackClickListener = new FeedbackClickListener();
		ivReturn.setOnClickListener(feedbackClickListener);
		btnSend.setOnClickListener(feedbackClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private final class FeedbackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == ivReturn) {
				finish();
			} else if (v == btnSend) {
				// Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and
				// is rejected below.
				String content = etFeedback.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				String accountId = UserData
						.getAccountData(getApplicationContext()).getAccountId();
				// A dialog with no title or message; both callbacks dismiss it before doing
				// anything else.
				final ProgressDialog progressDialog = ProgressDialog.show(FeedbackActivity.this, null, null);
				// A new server object is created for each send.
				FeedbackServer feedbackServer = new FeedbackServer();
				feedbackServer.feedback(content, accountId,
						new NetMessageResponseHandler() {

							@Override
							public void onSuccess(NetMessage netMessage) {
								progressDialog.dismiss();
								if (netMessage.getCode() == 0) {
									Toast.makeText(FeedbackActivity.this, "反馈成功",
											Toast.LENGTH_SHORT).show();
									// The screen closes only on success, so after an error code
									// the text remains for another attempt.
									finish();
								} else {
									Toast.makeText(FeedbackActivity.this,
											netMessage.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(String error, String message) {
								progressDialog.dismiss();
								Toast.makeText(FeedbackActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}

}
