/*
 * Settings screen that shows the installed version name and sends clicks on its rows to other
 * screens, a version check or a logout. One shared listener handles every row by comparing the
 * clicked view with the stored fields. The update row asks the server for the latest version,
 * compares its code with the installed versionCode and offers to open the download address. The
 * exit row asks for confirmation, then clears stored account data, finishes all tracked activities
 * and ends the process. The screen registers with the application on create and unregisters on
 * destroy.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Version;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.AppVersionServer;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.util.UISkip;

public class SettingActivity extends Activity {
	
	private XiaoliangApplication application;
	private ImageView ivReturn;
	private TextView tvAboutBoundup,tvFeedback,tvExit,tvPaymentPassword,tvShippingAddress;
	private LinearLayout llUpdate;
	private View.OnClickListener helpClickListener;
	private TextView versionNameTextView;
	
	/**
	 * 是否登陆
	 */
	private Boolean isLogin = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// initData runs first so the screen is registered before anything else. initListener must
		// follow initView because it attaches to the view fields that initView fills.
		initData();
		initView();
		initListener();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The cast only succeeds when the manifest declares XiaoliangApplication as the
		// application class.
		application = (XiaoliangApplication) getApplicationContext();
		// This is paired with removeActivity in onDestroy, so the application's list holds live
		// screens for killAllActivities in exit.
		application.addActivity(this);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvAboutBoundup = (TextView) findViewById(R.id.textView_aboutboundUp);
		tvFeedback = (TextView) findViewById(R.id.textView_feedback);
		llUpdate = (LinearLayout) findViewById(R.id.linearLayout_update);
		tvExit = (TextView) findViewById(R.id.textView_exit);
		tvPaymentPassword = (TextView) findViewById(R.id.textView_setPaymentPassword);
		tvShippingAddress = (TextView) findViewById(R.id.textView_shipping_address);
		versionNameTextView = (TextView) findViewById(R.id.textView_version_name);
		// If the package lookup throws, the label is blanked instead of failing the screen. For
		// example, versionName "1.2" is shown as "V 1.2".
		try {
			versionNameTextView.setText("V " + getPackageInfo().versionName);
		} catch (Exception e) {
			versionNameTextView.setText("");
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化监听事件
	 */
	private void initListener(){
		// One listener instance serves all seven clickable views. It tells them apart by
		// reference, so it only works after initView has assigned every field.
		helpClickListener = new HelpClickListener();
		ivReturn.setOnClickListener(helpClickListener);
		tvAboutBoundup.setOnClickListener(helpClickListener);
		tvFeedback.setOnClickListener(helpClickListener);
		llUpdate.setOnClickListener(helpClickListener);
		tvExit.setOnClickListener(helpClickListener);
		tvPaymentPassword.setOnClickListener(helpClickListener);
		tvShippingAddress.setOnClickListener(helpClickListener);
	}

	
	/**
	 * 获取版本信息
	 */
	private void getConsumerAppVersion() {
		// The spinner has no title or message and stays until one of the two callbacks dismisses
		// it.
		final ProgressDialog progressDialog = ProgressDialog.show(this,null, null);
		new AppVersionServer().getConsumerAppVersion(new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				progressDialog.dismiss();
				// Code 0 means success. Any other code shows the server's message as a toast.
				if (netMessage.getCode() == 0) {
					final Version version = new Gson().fromJson(netMessage.getData(), Version.class); 
					try {
						// Integer version codes are compared, not names. A server code of 12
						// against an installed 11 opens the dialog, while 11 against 11 shows the
						// latest-version toast. A null parse result or a failed package lookup
						// throws and lands in the catch, which shows the retry toast.
						if (version.getVersionCode() > getPackageInfo().versionCode) {//服务端版本大于本地版本则更新
							AlertDialog dialog = new AlertDialog(SettingActivity.this);
							dialog.setAlert("检测到新版本，是否更新？");
							dialog.setSureButton("更新");
							dialog.setCancelButton("放弃");
							dialog.setAlertClickListener(new AlertDialog.AlertClickListener() {
								@Override
								public void sure() {
									Uri uri = Uri.parse(version.getDownloadURL());
									// Only http and https addresses are handed to ACTION_VIEW. Any
									// other scheme gets an error toast and no intent is started.
									if(!uri.toString().startsWith("http://") && !uri.toString().startsWith("https://")){
								         Toast.makeText(getApplicationContext(), "下载地址错误", Toast.LENGTH_LONG).show();
								         return;
								    }
									 Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);          
							           startActivity(downloadIntent); 
								}
							});
							dialog.show();
						}else {
							Toast.makeText(getApplicationContext(),"已是最新版本", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),"获取最新版本失败，请稍后再试", Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(SettingActivity.this, netMessage.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				// The dismiss is repeated here so the spinner also closes when the request fails.
				progressDialog.dismiss();
				Toast.makeText(SettingActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * 点击事件监听实现类
	 */
	private final class HelpClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The branches compare by identity, so a view that is not one of the seven fields does
			// nothing.
			if (v == ivReturn) {
				finish();
			} else if (v == tvAboutBoundup) {
				UISkip.skip(false, SettingActivity.this, AboutActivity.class);
			}else if (v == tvFeedback) {
				UISkip.skip(false, SettingActivity.this, FeedbackActivity.class);
			}else if (v == llUpdate) {
				getConsumerAppVersion();
			}else if (v == tvExit) {
				exit();
			}else if (v == tvPaymentPassword) {
				// Both account rows open their target screen when isLogin is true and the login
				// screen otherwise.
				if (isLogin) {
					UISkip.skip(false, SettingActivity.this, SetPaymentPwdActivity.class);
				}else {
					UISkip.skip(false, SettingActivity.this, LoginActivity.class);
				}
			}else if (v == tvShippingAddress) {
				if (isLogin) {
					UISkip.skip(false, SettingActivity.this, AddressManagementActivity.class);
				}else {
					UISkip.skip(false, SettingActivity.this, LoginActivity.class);
				}
			}
		}
	}
	
	
	

	/**
	 * 退出登录
	 */
	private void exit() {
		// Only the alert text and the sure callback are set, so the buttons use AlertDialog's own
		// labels.
		AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setAlertClickListener(new AlertDialog.AlertClickListener() {
			
			@Override
			public void sure() {
				// Account data is cleared before the activities are killed and System.exit(0) ends
				// the process, so the removal happens before anything stops.
				UserData.getAccountData(SettingActivity.this).clear();
				application.killAllActivities();
				System.exit(0);
			}
		});
		alertDialog.setAlert("是否确定退出？");
		alertDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Declared to throw Exception so callers must wrap it. Flag 0 requests no extra package data,
	 * and versionName and versionCode are filled regardless.
	 */
	private PackageInfo getPackageInfo() throws Exception{
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		return packageManager.getPackageInfo(getPackageName(),0);
	}
}
