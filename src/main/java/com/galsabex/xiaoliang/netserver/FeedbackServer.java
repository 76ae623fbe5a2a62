/*
 * Submits a shipper's feedback text together with the account id in one POST request.
 */
package com.galsabex.xiaoliang.netserver;

import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 意见反馈
 * 
 */
public class FeedbackServer {
	
	/**
	 * 
	 * 意见反馈
	 * 
	 * @param content
	 *            意见
	 * @param accountId
	 *            货主Id<br>
	 * @param responseHandler
	 */
	public void feedback(String content, String accountId, NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Neither content nor accountId is checked here, so empty text is sent as it is.
		params.put("content", content);
		params.put("accountId", accountId);

		AsyncHttpClientUtils.post("/feedbackController/submitFeedback", params, responseHandler);
	}

}
