/*
 * Signs a user in. login checks the phone number against an 11-digit mobile pattern and the
 * password for emptiness, then calls AccountServer.login behind a progress dialog. On a code of 0,
 * it stores the returned user data and stores or clears the password according to the checkbox. It
 * then starts BindAliasService when a push client id is saved, caches default addresses through
 * initAddress, and moves to MainActivity. The click listener routes each tap to registration,
 * password recovery or login.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Address;
import com.galsabex.xiaoliang.constant.PreferencesKeyConstant;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.AddressType;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.netserver.AddressServer;
import com.galsabex.xiaoliang.service.BindAliasService;
import com.galsabex.xiaoliang.util.PreferencesHelper;
import com.galsabex.xiaoliang.util.RegExpUtil;
import com.galsabex.xiaoliang.util.UISkip;

import java.util.List;

public class LoginActivity extends Activity {

	private EditText etPhone, etPwd;
	private Button btnLogin, btnRegist;
	private CheckBox cbRememberPassword;
	private TextView tvForgetPwd;

	private View.OnClickListener loginClickListener;
	private AccountServer accountServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initData();
		initView();
		initListener();
	}

	private void initData() {
		accountServer = new AccountServer();
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.editText_phone);
		etPwd = (EditText) findViewById(R.id.editText_pwd);
		btnLogin = (Button) findViewById(R.id.button_login);
		btnRegist = (Button) findViewById(R.id.button_regist);
		cbRememberPassword = (CheckBox) findViewById(R.id.checkbox_remember_password);
		tvForgetPwd = (TextView) findViewById(R.id.textView_forgetPwd);

	}

	private void initListener() {
		loginClickListener = new LoginClickListener();
		btnLogin.setOnClickListener(loginClickListener);
		btnRegist.setOnClickListener(loginClickListener);
		tvForgetPwd.setOnClickListener(loginClickListener);

	}

	private void login() {

		String mobile = etPhone.getText().toString();
		// Same pattern as the code request on the reset screen: a three-digit prefix from 13x,
		// 14x, 15x, 17x or 18x, then eight digits.
		if (!RegExpUtil
				.match("^((14[0-9])|(13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$",
						mobile)) {
			Toast.makeText(getApplicationContext(),
					R.string.reg_exp_error_phone, Toast.LENGTH_LONG).show();
			return;
		}

		final String password = etPwd.getText().toString();
		if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
			return;
		}

		// Both callbacks dismiss this dialog before anything else.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				null);

		accountServer.login(mobile, password, new NetMessageResponseHandler() {

			@Override
			public void onSuccess(NetMessage netMessage) {
				progressDialog.dismiss();
				if (netMessage.getCode() == 0) {
					// setUser runs before initAddress below, which asks UserData for the account
					// id.
					UserData.getAccountData(getApplicationContext()).setUser(
							netMessage.getData());

					// An unchecked box passes null instead of the password; the checkbox state
					// itself is saved under IS_REMEMBER_PASSWORD just below.
					if (cbRememberPassword.isChecked()) {
						UserData.getAccountData(getApplicationContext())
								.setUserPassword(password);
					} else {
						UserData.getAccountData(getApplicationContext())
								.setUserPassword(null);
					}

					String pushClientId = PreferencesHelper.get(
							LoginActivity.this).getString(PreferencesKeyConstant.PUSH_CLIENTID);
					PreferencesHelper.get(LoginActivity.this).put(
							PreferencesKeyConstant.IS_REMEMBER_PASSWORD,
							cbRememberPassword.isChecked());

					// The alias service starts only when a push client id was stored earlier;
					// without one, login carries on without it.
					if (!TextUtils.isEmpty(pushClientId)) {
						Intent bindAliasIntent = new Intent(LoginActivity.this,
								BindAliasService.class);
						startService(bindAliasIntent);
					}
					// The address request goes on while this activity finishes, and its callbacks
					// write through the application context.
					initAddress();

					UISkip.skip(false, LoginActivity.this, MainActivity.class);
					finish();

				} else {
					// A non-zero code shows the server's message and leaves the user on this
					// screen.
					Toast.makeText(getApplicationContext(),
							netMessage.getMsg(), Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onFailure(String error, String message) {
				progressDialog.dismiss();
				// Every transport failure gets one fixed retry message; the error and message
				// arguments are not shown.
				Toast.makeText(getApplicationContext(), "网络异常，请重试",
						Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private final class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == btnRegist) {
				UISkip.skip(false, LoginActivity.this, RegistActivity.class);
			} else if (v == tvForgetPwd) {
				UISkip.skip(false, LoginActivity.this,
						ForgetPwdActivity.class);
			} else if (v == btnLogin) {
				login();
			}

		}

	}

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fetches the account's addresses and rebuilds the two cached defaults: both keys are cleared
	 * first, then a default address of each type is stored as JSON under its own key.
	 */
	private void initAddress() {
		new AddressServer().getAddress(UserData.getAccountData(LoginActivity.this)
				.getAccountId(), new NetMessageResponseHandler() {

			@Override
			public void onSuccess(NetMessage netMessage) {
				if (netMessage.getCode() == 0) {
					List<Address> addresses = new Gson().fromJson(
							netMessage.getData(),
							new TypeToken<List<Address>>() {
							}.getType());
					PreferencesHelper.get(getApplicationContext()).put(PreferencesKeyConstant.SEND_ADDRESS, null);
					PreferencesHelper.get(getApplicationContext()).put(
							PreferencesKeyConstant.RECEIVER_ADDRESS, null);
					// Only lists of one or two addresses are examined, so with none or more than
					// two both keys stay null; non-default entries are skipped.
					if (addresses.size() == 1) {
						if (addresses.get(0).type == AddressType.RECEIVER_ADDRESS
								&& addresses.get(0).defaultAddress) {
							PreferencesHelper.get(getApplicationContext()).put(
									PreferencesKeyConstant.RECEIVER_ADDRESS,
									new Gson().toJson(addresses.get(0)));
						} else if (addresses.get(0).type == AddressType.SEND_ADDRESS
								&& addresses.get(0).defaultAddress) {
							PreferencesHelper.get(getApplicationContext()).put(
									PreferencesKeyConstant.SEND_ADDRESS,
									new Gson().toJson(addresses.get(0)));
						}
					} else if (addresses.size() == 2) {

						// Each index is checked on its own, so with two defaults of the same type
						// the second wins. A default SEND at index 0 and a default SEND at index 1
						// leave SEND_ADDRESS holding index 1 and RECEIVER_ADDRESS null.
						if (addresses.get(0).type == AddressType.RECEIVER_ADDRESS
								&& addresses.get(0).defaultAddress) {
							PreferencesHelper.get(getApplicationContext()).put(
									PreferencesKeyConstant.RECEIVER_ADDRESS,
									new Gson().toJson(addresses.get(0)));
						} else if (addresses.get(0).type == AddressType.SEND_ADDRESS
								&& addresses.get(0).defaultAddress) {
							PreferencesHelper.get(getApplicationContext()).put(
									PreferencesKeyConstant.SEND_ADDRESS,
									new Gson().toJson(addresses.get(0)));
						}

						if (addresses.get(1).type == AddressType.SEND_ADDRESS
								&& addresses.get(1).defaultAddress) {
							PreferencesHelper.get(getApplicationContext()).put(
									PreferencesKeyConstant.SEND_ADDRESS,
									new Gson().toJson(addresses.get(1)));
						} else if (addresses.get(1).type == AddressType.RECEIVER_ADDRESS
								&& addresses.get(1).defaultAddress) {
							PreferencesHelper.get(getApplicationContext()).put(
									PreferencesKeyConstant.RECEIVER_ADDRESS,
									new Gson().toJson(addresses.get(1)));
						}

					}
				}
			}

			@Override
			public void onFailure(String error, String message) {
				// Nothing of an earlier account's defaults is kept when they cannot be fetched.
				PreferencesHelper.get(getApplicationContext()).put(PreferencesKeyConstant.SEND_ADDRESS, null);
				PreferencesHelper.get(getApplicationContext()).put(PreferencesKeyConstant.RECEIVER_ADDRESS, null);
			}
		});

	}
}
