/*
 * Splash screen that picks the next screen after a fixed 6-second delay. On create it reads the
 * saved account and password. If a password exists, it fetches the user's addresses and caches the
 * default send and receive addresses in preferences. At the same time it loads a splash
 * advertisement whose image size is chosen by screen density. When the delayed runnable fires, a
 * saved account and password trigger a login and possibly the alias-binding service; otherwise it
 * opens the login screen.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Account;
import com.galsabex.xiaoliang.bean.Address;
import com.galsabex.xiaoliang.bean.Advertisement;
import com.galsabex.xiaoliang.constant.PreferencesKeyConstant;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.AddressType;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.netserver.AddressServer;
import com.galsabex.xiaoliang.netserver.AdvertisementServer;
import com.galsabex.xiaoliang.service.BindAliasService;
import com.galsabex.xiaoliang.util.PreferencesHelper;
import com.galsabex.xiaoliang.util.UISkip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StartActivity extends Activity {
	
	private ImageView firstStartImageView;
	/**
	 * The handler is created with the activity on the main thread, so the delayed runnable runs on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	private Account account;
	private String userPassword;
	private PreferencesHelper preferencesHelper;
	/**
	 * Captured once in initData and used later to pick the advertisement's image size.
	 */
	private int densityDpi;
	private AdvertisementServer advertisementServer;
	
	//开始页广告
	private Advertisement advertisement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		preferencesHelper = PreferencesHelper.get(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		densityDpi = metric.densityDpi;
		// Both values are read here and reused by the runnable 6 seconds later, so later changes
		// during the delay are not seen.
		account = UserData.getAccountData(getApplicationContext()).getAccount();
		userPassword = UserData.getAccountData(getApplicationContext()).getUserPassword();
		advertisementServer = new AdvertisementServer();
		// This call comes after userPassword is read because initAddress checks it.
		initAddress();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		firstStartImageView = (ImageView) findViewById(R.id.imageView_first_start);
		// The timer starts before the advertisement request, so navigation never waits for the
		// image.
		handler.postDelayed(runnable, 6000);
		
		advertisementServer.getSplashScreensAdvertisement(new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				if (netMessage.getCode() == 0) {
					advertisement = new Gson().fromJson(netMessage.getData(), Advertisement.class);
					// A non-zero code, a null advertisement or a request failure leaves the
					// layout's own image in place.
					if (advertisement != null) {
						ImageLoader.getInstance().displayImage(getDensityDpiImageURL(advertisement), firstStartImageView);
					}
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
			}
		});
	}
	
	/**
	 * Density buckets map as follows: 160 dpi to min, 240 to middle, 320 to big and 480 to super
	 * big. Any other value, such as 213 or 640, falls back to big.
	 */
	private String getDensityDpiImageURL(Advertisement advertisement){
		String imageURL = null;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			imageURL = advertisement.getMinImageURL();
			break;
		case DisplayMetrics.DENSITY_HIGH:
			imageURL = advertisement.getMiddleImageURL();
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			imageURL = advertisement.getBigImageURL();
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			imageURL = advertisement.getSuperBigImageURL();
			break;
		default:
			imageURL = advertisement.getBigImageURL();
			break;
		}
		return imageURL;
	}
	
	/**
	 * 获取地址
	 */
	private void initAddress() {
		// Addresses are fetched only when a password is saved.
		if (!TextUtils.isEmpty(userPassword)) {
			new AddressServer().getAddress(UserData.getAccountData(StartActivity.this).getAccountId(), new NetMessageResponseHandler() {
				
				@Override
				public void onSuccess(NetMessage netMessage) {
					if (netMessage.getCode() == 0) {
						List<Address> addresses = new Gson().fromJson(netMessage.getData(), new TypeToken<List<Address>>(){}.getType());
						// Both keys are reset first so a default from an earlier session does not
						// survive when the new list lacks one.
						preferencesHelper.put(PreferencesKeyConstant.SEND_ADDRESS, null);
						preferencesHelper.put(PreferencesKeyConstant.RECEIVER_ADDRESS, null);
						// Only lists of exactly one or two entries are examined. An empty list or
						// one with three or more entries leaves both keys null.
						if (addresses.size() == 1) {
							if (addresses.get(0).type == AddressType.RECEIVER_ADDRESS && addresses.get(0).defaultAddress) {
								preferencesHelper.put(PreferencesKeyConstant.RECEIVER_ADDRESS, new Gson().toJson(addresses.get(0)));
							}else if (addresses.get(0).type == AddressType.SEND_ADDRESS && addresses.get(0).defaultAddress) {
								preferencesHelper.put(PreferencesKeyConstant.SEND_ADDRESS, new Gson().toJson(addresses.get(0)));
							}
						}else if (addresses.size() == 2) {
							if (addresses.get(0).type == AddressType.RECEIVER_ADDRESS && addresses.get(0).defaultAddress) {
								preferencesHelper.put(PreferencesKeyConstant.RECEIVER_ADDRESS, new Gson().toJson(addresses.get(0)));
							}else if (addresses.get(0).type == AddressType.SEND_ADDRESS && addresses.get(0).defaultAddress) {
								preferencesHelper.put(PreferencesKeyConstant.SEND_ADDRESS, new Gson().toJson(addresses.get(0)));
							}
							// For the second entry, send is checked before receiver. Each key
							// takes the entry of its type marked as default, and the second entry
							// wins when both match. For example, two default receiver addresses
							// leave the second one stored.
							if (addresses.get(1).type == AddressType.SEND_ADDRESS && addresses.get(1).defaultAddress) {
								preferencesHelper.put(PreferencesKeyConstant.SEND_ADDRESS, new Gson().toJson(addresses.get(1)));
							}else if (addresses.get(1).type == AddressType.RECEIVER_ADDRESS && addresses.get(1).defaultAddress) {
								preferencesHelper.put(PreferencesKeyConstant.RECEIVER_ADDRESS, new Gson().toJson(addresses.get(1)));
							}
						} 
					}
				}
				
				@Override
				public void onFailure(String error, String message) {
				}
			});
		}
	}

	/**延时跳转：自动登录（等登录结果再进入主页）或进入登录页*/
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Both a saved account and a non-empty password are required to try automatic login.
			if (account != null && !TextUtils.isEmpty(userPassword)) {
				//登录
				new AccountServer().login(account.account, userPassword, new NetMessageResponseHandler() {
					
					@Override
					public void onSuccess(NetMessage netMessage) {
						if (netMessage.getCode() == 0) {
							// The server's user data is stored before the main screen opens.
							UserData.getAccountData(getApplicationContext()).setUser(netMessage.getData());
							UISkip.skip(true, StartActivity.this, MainActivity.class);
						}else {
							Toast.makeText(getApplicationContext(), netMessage.getMsg(), Toast.LENGTH_LONG).show();
							UISkip.skip(true, StartActivity.this, LoginActivity.class);
						}
						// This splash screen finishes after either outcome, so going back does not
						// return to it.
						finish();
					}
					
					@Override
					public void onFailure(String error, String message) {
						//网络不通时沿用已保存的用户
						UISkip.skip(true, StartActivity.this, MainActivity.class);
						// When the request fails, the previously saved user is kept and the main
						// screen opens anyway.
						finish();
					}
				});
				//绑定clientId
				String clientId = preferencesHelper.getString(PreferencesKeyConstant.PUSH_CLIENTID);
				Log.i("StartActivity", clientId + "0");
				// The binding service starts as soon as the login request is sent, not after its
				// result, and only when a push client id is stored.
				if (!TextUtils.isEmpty(clientId)) {
					Log.i("StartActivity", clientId + "1");
					Intent bindAliasIntent = new Intent(StartActivity.this, BindAliasService.class);
					startService(bindAliasIntent);
				}
			}else {
				UISkip.skip(true, StartActivity.this, LoginActivity.class);
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removing the pending runnable stops navigation when the screen is left within the
		// 6-second delay.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
