package com.galsabex.xiaoliang.netserver;

import android.text.TextUtils;
import android.util.Log;

import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.enums.PayWay;
import com.loopj.android.http.RequestParams;

/**
 * 支付相关
 * 
 */
public class PayServer {

	/**
	 * 货到付款
	 * 
	 * @param accountId
	 *            客户Id
	 * @param orderId
	 *            订单Id
	 * @param payWay
	 *            支付方式
	 * @param handler
	 */
	public void payWithOffline(String accountId, String orderId, PayWay payWay, NetMessageResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		params.put("orderId", orderId);
		// payWay is put as an object, not through toString() as the order and driver enums are.
		params.put("payWay", payWay);
		AsyncHttpClientUtils.post("/payController/payWithOffline", params, handler);
	}

	/**
	 * <p>
	 * 余额支付
	 * 
	 * @param accountId
	 *            货主Id
	 * @param orderId
	 *            订单Id
	 * 
	 * @param payPassword
	 *            支付密码
	 * 
	 * @param handler
	 * 
	 */

	public void payWithBalance(String accountId, String orderId,String userCouponId, String payPassword, NetMessageResponseHandler handler) {

		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		params.put("orderId", orderId);
		params.put("payPassword", payPassword);
		// The coupon id is optional: if it is null or empty, no coupon parameter is sent.
		if(!TextUtils.isEmpty(userCouponId)) {
			params.put("userCouponId",userCouponId);
		}
		// The log line records the ids and the coupon only; the pay password is not written to it.
		Log.i("payWithBalance","accountId="+accountId+";orderId="+orderId+";userCouponId="+userCouponId);

		AsyncHttpClientUtils.post("/payController/payWithBalance", params, handler);
	}

	/**
	 * 
	 * 支付宝支付
	 * 
	 * @param accountId
	 *            货主Id
	 * @param orderId
	 *            订单Id
	 * @param userCouponId
	 *            优惠券Id
	 * @param handler
	 */
	public void payWithAli(String accountId, String orderId,String userCouponId, NetMessageResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		params.put("orderId", orderId);
		// Same optional-coupon rule as balance payment.
		if(!TextUtils.isEmpty(userCouponId)) {
			params.put("userCouponId",userCouponId);
		}
		AsyncHttpClientUtils.post("/payController/payWithAli", params, handler);
	}

	/**
	 * 混合支付
	 * 
	 * @param accountId
	 *            货主Id
	 * @param orderId
	 *            订单Id
	 * @param payPassword
	 *            支付密码
	 * @param handler
	 */
	public void payWithMix(long accountId, long orderId, String payPassword, NetMessageResponseHandler handler) {
		// Both ids are longs here, while the other payment calls take them as Strings.
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		params.put("orderId", orderId);
		params.put("payPassword", payPassword);
		AsyncHttpClientUtils.post("/payController/payWithMix", params, handler);
	}

	/**
	 * 
	 * 充值
	 * 
	 * @param accountId
	 *            货主id
	 * 
	 * @param money
	 *            充值金额 <br>
	 * 
	 * @param handler
	 */
	public void recharge(String accountId, double money, NetMessageResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		// money is sent as its decimal string, so 10.5 goes out as "10.5"; no rounding to cents
		// happens here.
		params.put("money", money);
		AsyncHttpClientUtils.post("/balanceController/recharge", params, handler);
	}

	/**
	 * 确认支付
	 *
	 * @param orderId
	 * @param accountId
	 * @param payPassword
	 * @param handler
	 */
	public void enSurePay(String orderId,String accountId, String payPassword, NetMessageResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("accountId", accountId);
		params.put("payPassword", payPassword);
		AsyncHttpClientUtils.post("/payController/enSurePay", params, handler);
	}
}
