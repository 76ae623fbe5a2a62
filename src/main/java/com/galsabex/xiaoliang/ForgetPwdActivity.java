/*
 * Resets a forgotten password in two steps. The get-code button checks a mobile number against a
 * pattern and asks SMSSDK to text a code. The reset button then sends that number, the typed code
 * and the new password to AccountServer.resetPassword. SMSSDK results come back through
 * eventHandler, which hands each one to handler as a Message. The getVerificationCode flag and the
 * TimeCount timer lock the get-code button for sixty seconds after each request, and the event
 * handler registered in initData is unregistered in onDestroy.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.constant.ToastMsgConstants;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.util.RegExpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity {

	private EditText etPhone, etCode, etPwd, etSurePwd;
	private Button btnGetCode, btnFindPwd;
	private TextView tvHaveAccount;
	private ImageView ivReturn;
	private View.OnClickListener clickListener;
	/**
	 * Holds the number read on the last tap of the get-code button, even if that number failed the
	 * pattern; resetPassword sends this value, not the current field text.
	 */
	String mobile;
	/**
	 * True while a code request is pending or its countdown runs; getCaptcha ignores taps while it
	 * is set.
	 */
	private boolean getVerificationCode = false;
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initData();
		initView();
		initListener();

	}

	private void initData() {
		SMSSDK.registerEventHandler(eventHandler);

		// A sixty-second countdown that ticks once a second; getCaptcha starts it, and it is
		// cancelled on a failed SMS result and in onDestroy.
		timeCount = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.editText_phone);
		etCode = (EditText) findViewById(R.id.editText_code);
		btnGetCode = (Button) findViewById(R.id.button_getCode);
		btnFindPwd = (Button) findViewById(R.id.button_findPwd);
		tvHaveAccount = (TextView) findViewById(R.id.textView_haveAccount);
		etPwd = (EditText) findViewById(R.id.editText_password);
		etSurePwd = (EditText) findViewById(R.id.editText_sure_password);
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
	}

	private void initListener() {
		clickListener = new MyClickListener();
		btnGetCode.setOnClickListener(clickListener);
		btnFindPwd.setOnClickListener(clickListener);
		tvHaveAccount.setOnClickListener(clickListener);
		ivReturn.setOnClickListener(clickListener);
	}

	/**
	 * Created as a field on the main thread, so the toasts and button changes for SMSSDK results
	 * run on that thread; arg1 carries the event, arg2 the result and obj the payload, as packed
	 * by eventHandler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "提交验证码成功",
							Toast.LENGTH_SHORT).show();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证码已经发送",
							Toast.LENGTH_SHORT).show();
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
					Toast.makeText(getApplicationContext(), "获取国家列表成功",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any result other than complete stops the countdown and calls onFinish by hand,
				// because cancel does not call it; the button then shows the retry text and
				// accepts taps again.
				timeCount.cancel();
				timeCount.onFinish();
				getVerificationCode = false;
				btnGetCode.setBackgroundResource(R.drawable.btn_selector);
				try {
					// The failure payload is read as a Throwable whose message is JSON; status 524
					// gets the too-frequent toast, and any other status or an unparsable message
					// gets the generic failure toast.
					Throwable throwable = (Throwable) data;
					JSONObject object = new JSONObject(throwable.getMessage());
					if (object.getInt("status") == 524) {
						Toast.makeText(getApplicationContext(),
								"获取验证码过于频繁，请稍后再试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), "获取验证码失败",
								Toast.LENGTH_LONG).show();

					}

				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "获取验证码失败",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}
		}
	};
	/**
	 * Field initializers run before onCreate, so this listener already exists when initData
	 * registers it.
	 */
	private EventHandler eventHandler = new EventHandler() {

		@Override
		public void afterEvent(int event, int result, Object data) {
			Message message = new Message();
			message.arg1 = event;
			message.arg2 = result;
			message.obj = data;
			handler.sendMessage(message);
		}
	};

	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == btnGetCode) {
				getCaptcha();
			} else if (v == btnFindPwd) {
				resetPassword();
			} else if (v == tvHaveAccount) {
				finish();
			} else if (v == ivReturn) {
				finish();
			}
		}
	}

	private void getCaptcha() {
		if (!getVerificationCode) {
			mobile = etPhone.getText().toString();
			// The pattern takes 13, 14, 15, 17 or 18 plus one digit, then eight digits, 11 in all:
			// 13812345678 passes as 138 and 12345678, while 16612345678 fails.
			if (!RegExpUtil
					.match("^((14[0-9])|(13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$",
							mobile)) {
				Toast.makeText(getApplicationContext(),
						R.string.reg_exp_error_phone, Toast.LENGTH_LONG).show();
			} else {
				// 86 is passed as the country code; the flag can only become true here, since this
				// branch is reached only while it is false.
				SMSSDK.getVerificationCode("86", mobile);
				timeCount.start();
				getVerificationCode = !getVerificationCode;
			}
		}
	}

	private void resetPassword() {

		// Empty when the get-code button was never tapped, or when the phone field was empty at
		// that tap.
		if (TextUtils.isEmpty(mobile)) {
			showToast("请获取验证码");
			return;
		}

		String captcha = etCode.getText().toString();
		if (TextUtils.isEmpty(captcha)) {
			showToast("请输入验证码");
			return;
		}

		String password = etPwd.getText().toString();
		if (TextUtils.isEmpty(password)) {
			showToast("请输入新密码");
			return;
		}

		String surePassword = etSurePwd.getText().toString();
		// Only equality is checked, so an empty confirmation fails against a non-empty password.
		if (!password.equals(surePassword)) {
			Toast.makeText(this, "密码不一致", Toast.LENGTH_LONG).show();
			return;
		}

		// Both callbacks dismiss the dialog before doing anything else.
		final ProgressDialog dialog = ProgressDialog.show(this, null, null);

		new AccountServer().resetPassword(mobile, password, captcha,
				new NetMessageResponseHandler() {

					@Override
					public void onSuccess(NetMessage netMessage) {
						dialog.dismiss();
						// A code of 0 means success and closes the screen; any other code shows
						// the server's message and keeps the form filled.
						if (netMessage.getCode() == 0) {
							showToast("重置密码成功");
							ForgetPwdActivity.this.finish();
						} else {
							showToast(netMessage.getMsg());
						}
					}

					@Override
					public void onFailure(String error, String message) {
						dialog.dismiss();
						showToast(ToastMsgConstants.FailureMessage);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops SMSSDK events reaching this destroyed activity, and cancelling the
		// timer stops ticks from writing to its button.
		SMSSDK.unregisterEventHandler(eventHandler);
		timeCount.cancel();
		super.onDestroy();
	}

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetCode.setText("重新获取");
			getVerificationCode = false;
			btnGetCode.setBackgroundResource(R.drawable.btn_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left, rounded down: with 59500 ms left it shows 59.
			btnGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}
	}
}
