// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves. initialize() hands
// the app its client id (random, one per process) as the push service does: a broadcast with action
// "com.igexin.sdk.action." + the manifest meta-data PUSH_APPID, extras action=10002 and clientid.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private static final String clientId = UUID.randomUUID().toString().replace("-", "");

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		String appId;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			appId = info.metaData.getString("PUSH_APPID");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent("com.igexin.sdk.action." + appId);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
