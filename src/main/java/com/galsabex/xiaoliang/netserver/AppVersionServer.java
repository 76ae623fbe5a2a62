/*
 * Asks for the latest consumer app version with a GET request.
 */
package com.galsabex.xiaoliang.netserver;

import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 版本升级
 *
 */
public class AppVersionServer {

    /**
     * 获取最新版本
     *
     * @param handler
     */
    public void getConsumerAppVersion(NetMessageResponseHandler handler) {
        // An empty RequestParams is sent, so the request carries no query fields.
        RequestParams params = new RequestParams();
        AsyncHttpClientUtils.get("/versionController/getConsumerAppVersion", params, handler);
    }
}
