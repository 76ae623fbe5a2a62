/*
 * Reads a driver's evaluation records by account id, either in one request or one page at a time.
 */
package com.galsabex.xiaoliang.netserver;

import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 评价相关
 * 
 */
public class EvaluateServer {

	/**
	 * 
	 * 获取司机评价记录
	 * 
	 * @param accountId
	 *            司机Id<br>
	 * @param responseHandler
	 */
	public void getStaffEvaluateRecord(String accountId, NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);

		AsyncHttpClientUtils.get("/evaluateController/getStaffEvaluateRecord", params, responseHandler);
	}

	/**
	 * 
	 * 获取司机评价记录
	 * 
	 * @param accountId
	 *            司机Id<br>
	 * @param responseHandler
	 */
	public void getStaffEvaluateRecords(String accountId, int pageIndex, NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		// The paged variant adds pageIndex and calls a different endpoint,
		// getStaffEvaluateRecords; the index is passed through unchecked.
		params.put("pageIndex", pageIndex);

		AsyncHttpClientUtils.get("/evaluateController/getStaffEvaluateRecords", params, responseHandler);
	}

}
