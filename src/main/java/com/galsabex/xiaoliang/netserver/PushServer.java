/*
 * Registers this device's push alias with the push server and looks up a driver's location by
 * alias. Both calls go through AsyncHttpPushUtils rather than AsyncHttpClientUtils.
 */
package com.galsabex.xiaoliang.netserver;

import android.text.TextUtils;

import com.galsabex.common.net.AsyncHttpPushUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 推送
 * 
 */
public class PushServer {
	
	/**
	 * 将推送别名绑定到服务器
	 * @param clientId 绑定Id
	 */
	public void bindAlias(String clientId, String account,String appId, NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// clientId is sent only when it is non-empty; the alias, appId and device are always sent.
		if(!TextUtils.isEmpty(clientId)){
			params.put("clientId", clientId);
		}
		// The alias is the account placed between a fixed prefix and a _u suffix, so account 138
		// gives an alias ending in _138_u.
		params.put("alias", "j28xMeK96T6WkKa4ifwO28_"+account+"_u");
		params.put("appId", appId);
		params.put("device", "ANDROID");
		AsyncHttpPushUtils.post("/GTPushController/bindAlias", params, responseHandler);
	}

	/**
	 *
	 * 根据别名获取司机当前所在位置
	 * @param driverId
	 * @param responseHandler<em>latitude</em>纬度<br/><em>longitude</em>经度<br/>
	 */
	public void getDriverCurrentLocation(String driverId, NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Driver aliases use a different fixed prefix and end in _d, so driverId 42 gives an alias
		// ending in _42_d.
		params.put("alias", "56K42VlfH36nO1Zx2ACqR1_"+driverId+"_d");
		AsyncHttpPushUtils.get("/location/getDriverCurrentLocation", params, responseHandler);
	}
}
