/*
 * Registers a new account with a phone number, an SMS verification code, a password entered twice,
 * an optional promotion code and agreement to the service terms. Tapping the get-code button
 * checks the number, asks SMSSDK to text a code, and starts a 60-second countdown that blocks
 * repeat requests until it ends. SMSSDK reports results through eventHandler, which forwards them
 * as Messages to handler, so toasts and button changes run on the main thread; a failure ends the
 * countdown early. Registering sends the number captured at request time, the code, the password
 * and the promotion code to AccountServer, and a reply code of 0 closes the screen.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.constant.ToastMsgConstants;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.util.RegExpUtil;
import com.galsabex.xiaoliang.util.UISkip;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity {
	/** 手机号 */
	private EditText etPhone;
	/** 设置密码 */
	private EditText etPwd;
	/** 确认密码 */
	private EditText etSurePwd;
	/** 验证码 */
	private EditText etCode;
	/** 注册人推广码 */
	private EditText etPromotionPersonnel;
	/** 获取验证码 */
	private Button btnGetCode;
	/** 已有账号？直接登录 */
	private TextView tvHaveAccount;
	/** 注册 */
	private Button btnRegist;
	/** 用户服务协议 */
	private CheckBox cbAgreement;
	private TextView tvAgreement;
	
	/**
	 * Set only by getCaptcha; register refuses to go on while it is empty, and it sends this value
	 * rather than the phone field's current text.
	 */
	String mobile;
	private View.OnClickListener clickListener;
	/** 验证码倒计时 */
	private TimeCount timeCount;
	/**
	 * True from a code request until the countdown finishes or SMSSDK reports a failure; while
	 * true, tapping the get-code button does nothing.
	 */
	private boolean getVerificationCode = false;

	/**
	 * Created with the activity on the main thread, so messages are handled there: arg1 carries
	 * the SMSSDK event, arg2 the result and obj the event data.
	 */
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
				// cancel() does not call onFinish, so it is called directly to reset the button
				// text and the flag at once, letting the user request again without waiting out
				// the 60 seconds.
				timeCount.cancel();
				timeCount.onFinish();
				getVerificationCode = false;
				btnGetCode.setBackgroundResource(R.drawable.btn_selector);

				// The failure data is read as a Throwable whose message is JSON with a status
				// field. Status 524 gets the too-frequent toast and returns; any other status, or
				// a message that fails to parse, gets the generic failure toast.
				try {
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
		// Only packs the callback arguments into a Message for handler; no view is touched here.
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
		setContentView(R.layout.activity_regist);
		initData();
		initView();
		initListener();
	}

	private void initData() {
		SMSSDK.registerEventHandler(eventHandler);
		// 60,000 ms in total with a tick every 1,000 ms, so the button counts down once per second
		// before onFinish frees it again.
		timeCount = new TimeCount(60 * 1000, 1000);
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.editText_phone);
		etPwd = (EditText) findViewById(R.id.editText_pwd);
		etSurePwd = (EditText) findViewById(R.id.editText_sure_pwd);
		etCode = (EditText) findViewById(R.id.editText_code);
		etPromotionPersonnel = (EditText) findViewById(R.id.editText_promotion_personnel);
		btnGetCode = (Button) findViewById(R.id.button_getCode);
		btnRegist = (Button) findViewById(R.id.button_regist);
		tvHaveAccount = (TextView) findViewById(R.id.textView_haveAccount);
		cbAgreement = (CheckBox) findViewById(R.id.checkbox_register_agreement);
		tvAgreement = (TextView) findViewById(R.id.textView_register_agreement);
	}

	private void initListener() {
		clickListener = new MyClickListener();
		btnGetCode.setOnClickListener(clickListener);
		btnRegist.setOnClickListener(clickListener);
		tvHaveAccount.setOnClickListener(clickListener);
		tvAgreement.setOnClickListener(clickListener);
	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == btnGetCode) {
				getCaptcha();
			} else if (v == btnRegist) {
				register();
			} else if (v == tvHaveAccount) {
				// 直接登录
				finish();
			}else if(v==tvAgreement){
				// 用户协议界面
				UISkip.skip(false, RegistActivity.this, AgreementActivity.class);
			}
		}

	}
	
	/**
	 * 获取验证码
	 */
	private void getCaptcha(){
		if(!getVerificationCode){
			mobile = etPhone.getText().toString();
			// Accepts 11 digits beginning 13, 14, 15, 17 or 18. For example, 13812345678 is 138
			// followed by eight digits and passes, while 16812345678 or any 10-digit number fails
			// and no code is requested.
			if(!RegExpUtil.match("^((14[0-9])|(13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$",mobile)){
				Toast.makeText(getApplicationContext(), R.string.reg_exp_error_phone, Toast.LENGTH_LONG).show();
				return;
			}
			// 中国大陆地区，国家号码是86
			SMSSDK.getVerificationCode("86", mobile);
			timeCount.start();
			getVerificationCode = true;
		}
	}

	/** 注册 */
	private void register() {
		// The checks run in order: code requested, code entered, password entered, confirmation
		// matching, agreement ticked. The first one that fails shows its toast and stops; the
		// promotion code is never checked and may be empty.
		if(TextUtils.isEmpty(mobile)){
			showToast("请获取验证码");
			return;
		}
		String code = etCode.getText().toString();
		if(TextUtils.isEmpty(code)){
			showToast("请输入验证码");
			return;
		}
		String pwd = etPwd.getText().toString();
		if(TextUtils.isEmpty(pwd)){
			showToast("请输入密码");
			return;
		}
		String surePwd = etSurePwd.getText().toString();
		if(!pwd.equals(surePwd)){
			showToast("密码不一致");
			return;
		}
		if(!cbAgreement.isChecked()){
			showToast("请同意用户服务条款");
			return;
		}
		final String promotionPersonnel = etPromotionPersonnel.getText().toString();
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null);
		// The verification code travels to the server with the registration; this activity never
		// submits it to SMSSDK itself.
		new AccountServer().register(mobile, pwd, code, promotionPersonnel, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				progressDialog.dismiss();
				if(netMessage.getCode() == 0){
					showToast("注册成功");
					finish();
				}else{
					showToast(netMessage.getMsg());
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				progressDialog.dismiss();
				showToast(ToastMsgConstants.FailureMessage);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering keeps SMSSDK callbacks from reaching this destroyed activity's handler,
		// and cancelling stops ticks from updating its button.
		SMSSDK.unregisterEventHandler(eventHandler);
		timeCount.cancel();
		super.onDestroy();
	}
	
	private void showToast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetCode.setText("重新获取");
			getVerificationCode = false;
			btnGetCode.setBackgroundResource(R.drawable.btn_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59,400 ms left shows 重新获取(59).
			btnGetCode.setText("重新获取"+"("+millisUntilFinished/1000+")");
			
		}
		
	}
}
