/*
 * Reads the stored push client id and the logged-in account, then asks PushServer to bind that
 * account to the client id under PushContant.appId. When the server answers, with success or
 * failure, it stops itself for this start request. When either value is missing it stops at once
 * and makes no network call.
 */
package com.galsabex.xiaoliang.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Account;
import com.galsabex.xiaoliang.constant.PreferencesKeyConstant;
import com.galsabex.xiaoliang.constant.PushContant;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.PushServer;
import com.galsabex.xiaoliang.util.PreferencesHelper;

/**
 * 将推送clientid与登录帐号绑定，完成后停止
 */
public class BindAliasService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String clientId = PreferencesHelper.get(this).getString(PreferencesKeyConstant.PUSH_CLIENTID);
		Account account = UserData.getAccountData(this).getAccount();
		if (TextUtils.isEmpty(clientId) || account == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// stopSelf(startId) ends the service only if no later start request has arrived since this
		// one. Returning START_NOT_STICKY means a killed service is not restarted to retry the
		// bind.
		new PushServer().bindAlias(clientId, account.account, PushContant.appId, new NetMessageResponseHandler() {

			@Override
			public void onSuccess(NetMessage netMessage) {
				stopSelf(startId);
			}

			@Override
			public void onFailure(String error, String message) {
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}
}
