/*
 * Sets the account's payment password after SMS verification. The get-code button asks SMSSDK to
 * text a code to the account string stored in UserData and starts a 60-second countdown that
 * blocks repeat requests. SMSSDK results come back through eventHandler and are handled on the
 * main thread by handler, where a failure ends the countdown early. Submitting needs a four-digit
 * code and a non-empty password; it sends both, with the account id read once in initData, to
 * AccountServer, and the screen closes when the reply code is 0.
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
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.util.RegExpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码界面
 *
 */
public class SetPaymentPwdActivity extends Activity {
	/** 验证码 */
	private EditText etCaptcha;
	/** 获取验证码 */
	private Button btnCaptcha;
	/** 支付密码 */
	private EditText etPaymentPwd;
	/** 提交 */
	private Button btnSubmit;
	/** 返回 */
	private ImageView ivReturn;
	
	/**
	 * Read once in initData and used only for the submit request; getCaptcha instead reads the
	 * account from UserData again on each tap.
	 */
	private String accountId;
	private final int EVENT_COUNT_DOWN = 1;
	private final int EVENT_GET_VERIFICATION_CODE_SUCCESS = 2;
	private final int EVENT_GET_VERIFICATION_CODE_ERROR = 3;
	/**
	 * Guards getCaptcha: set when a request starts, and cleared by the countdown's onFinish or by
	 * an SMSSDK failure in handler.
	 */
	private boolean getVerificationCode = false;
	
	private View.OnClickListener setPaymentPwdClickListener;
	private TimeCount timeCount;
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT).show();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
					Toast.makeText(getApplicationContext(), "获取国家列表成功", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Calling onFinish right after cancel resets the button text and the flag
				// immediately, since cancel alone would leave the countdown text showing.
				timeCount.cancel();
				timeCount.onFinish();
				getVerificationCode = false;
				btnCaptcha.setBackgroundResource(R.drawable.btn_selector);

				try {
					// Status 524 in the failure's JSON message gets the too-frequent toast. Any
					// other status, or a message that fails to parse, falls through to the generic
					// failure toast.
					Throwable throwable = (Throwable) data;
					JSONObject object = new JSONObject(throwable.getMessage());
					int status = object.getInt("status");// 错误码
					if (status == 524) {
						Toast.makeText(getApplicationContext(), "获取验证码过于频繁，请稍后再试", Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		};
	};
	
	private EventHandler eventHandler = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			handler.sendMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_payment_pwd);
		initData();
		initView();
		initListener();
	}
	
	private void initData(){
		accountId = UserData.getAccountData(this).getAccountId();
		// Registered before any click can start a request, so the result of the first code request
		// reaches handler.
		SMSSDK.registerEventHandler(eventHandler);
		timeCount = new TimeCount(60 * 1000, 1000);
	}
	
	private void initView(){
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		etCaptcha = (EditText) findViewById(R.id.editText_captcha);
		btnCaptcha = (Button) findViewById(R.id.button_captcha);
		etPaymentPwd = (EditText) findViewById(R.id.editText_paymentPwd);
		btnSubmit = (Button) findViewById(R.id.button_submit);
	}
	
	private void initListener(){
		setPaymentPwdClickListener = new SetPaymentPwdClickListener();
		ivReturn.setOnClickListener(setPaymentPwdClickListener);
		btnCaptcha.setOnClickListener(setPaymentPwdClickListener);
		btnSubmit.setOnClickListener(setPaymentPwdClickListener);
	}
	
	/**
	 * 获取验证码
	 */
	private void getCaptcha(){
		if(!getVerificationCode){
			// This toast appears before the request is made; SMSSDK's own result toast follows
			// later through handler.
			showToast("正在获取验证码");
			// The stored account string is used as the destination number with country code 86 and
			// is not validated here.
			String account = UserData.getAccountData(this).getAccount().account;
			// 中国大陆地区，国家号码是86
			SMSSDK.getVerificationCode("86", account);
			timeCount.start();
			getVerificationCode = true;
		}
	}
	
	/**
	 * 设置支付密码
	 */
	private void setPayPassword(){
		String captcha = etCaptcha.getText().toString();
		// Exactly four digits pass: 1234 is accepted, while 123, 12345 or 12a4 shows the format
		// toast and nothing is sent.
		if(!RegExpUtil.match("^(\\d){4}$", captcha)){
			showToast("验证码格式错误，请重填");
			return;
		}
		String payPassword = etPaymentPwd.getText().toString();
		if(TextUtils.isEmpty(payPassword)){
			showToast("请输入支付密码");
			return;
		}
		// Both callbacks dismiss this first, so the screen is usable again whatever the reply.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null);
		new AccountServer().setPayPassword(accountId, captcha, payPassword, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				progressDialog.dismiss();
				if(netMessage.getCode() == 0){
					showToast("设置支付密码成功");
					finish();
				}else{
					showToast(netMessage.getMsg());
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				progressDialog.dismiss();
				// Transport failures show a fixed message; the error and message passed to the
				// callback are not shown.
				Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnCaptcha.setText("重新获取");
			getVerificationCode = false;
			btnCaptcha.setBackgroundResource(R.drawable.btn_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left; for example, 45,800 ms gives 重新获取(45).
			btnCaptcha.setText("重新获取"+"("+millisUntilFinished/1000+")");
			
		}
		
	}
	
	private final class SetPaymentPwdClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v == ivReturn){
				SetPaymentPwdActivity.this.finish();
			}else if(v == btnCaptcha){
				getCaptcha();
			}else if(v == btnSubmit){
				setPayPassword();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters through SMSSDK's all-handlers call rather than passing eventHandler. The
		// timer is then cancelled so no tick updates the button after destruction.
		SMSSDK.unregisterAllEventHandler();
		timeCount.cancel();
	}

	private void showToast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
}
