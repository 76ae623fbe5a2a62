/*
 * Fetches the banner and splash-screen advertisements with GET requests that differ only in
 * endpoint path.
 */
package com.galsabex.xiaoliang.netserver;

import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.loopj.android.http.RequestParams;

public class AdvertisementServer {
    /**
     * 获取广告
     */
    public void getAdvertisement(NetMessageResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Both requests send client as the fixed value 0, so a change here must also be made in
        // getSplashScreensAdvertisement.
        params.put("client", 0);
        AsyncHttpClientUtils.get("/advertisementController/getAdvertisement", params, handler);
    }

    /**
     * 获取启动页广告
     *
     * @param handler
     */
    public void getSplashScreensAdvertisement(NetMessageResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("client", 0);
        AsyncHttpClientUtils.get("/advertisementController/getSplashScreensAdvertisement", params, handler);
    }
}
