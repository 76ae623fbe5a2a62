/*
 * Wraps the trade, balance and coupon server calls as methods that keep no state: each one packs
 * its arguments into RequestParams and passes them with a relative path to AsyncHttpClientUtils.
 * The caller's NetMessageResponseHandler gets the outcome, so none of these methods returns data.
 */
package com.galsabex.xiaoliang.netserver;

import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.enums.ConsumptionType;
import com.galsabex.xiaoliang.enums.RoleType;
import com.loopj.android.http.RequestParams;

public class TradeServer {
	/**
	 * 根据流水类型得到消费记录
	 * 
	 * @param pageIndex
	 * @param accountId
	 * @param consumptionType
	 * @param responseHandler
	 */
	public void getTradeRecords(int pageIndex, String accountId,
			ConsumptionType consumptionType,
			NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("pageIndex", pageIndex);
		params.put("accountId", accountId);
		// The enum object itself is put, so the value sent is its string form, unlike roleType
		// below, which sends getIndex().
		params.put("consumptionType", consumptionType);
		AsyncHttpClientUtils.get(
				"/tradeRecordController/shipperGetTradeRecord", params,
				responseHandler);
	}

	/**
	 * 删除流水记录
	 * 
	 * @param recordId
	 * @param accountId
	 * @param responseHandler
	 */
	public void deleteTradeRecord(long recordId, String accountId,
			NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("recordId", recordId);
		params.put("accountId", accountId);
		// The role is fixed to RoleType.USER's index, so callers cannot delete records under
		// another role.
		params.put("roleType", RoleType.USER.getIndex());
		// Deletion goes out as a POST, while every read in this class uses GET.
		AsyncHttpClientUtils.post("/tradeRecordController/deleteTradeRecord",
				params, responseHandler);
	}

	/**
	 * 获取用户余额
	 * 
	 * @param accountId
	 * @param responseHandler
	 */
	public void getBalance(String accountId,
			NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		AsyncHttpClientUtils.get("/balanceController/getBalance", params,
				responseHandler);
	}

	/**
	 * 获取用户优惠券列表
	 * @param accountId
	 * @param pageIndex 
	 * @param responseHandler
	 */
	public void getUserCoupons(String accountId,int pageIndex,NetMessageResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		params.put("pageIndex", pageIndex);
		AsyncHttpClientUtils.get("/userCouponController/getUserCoupons", params, responseHandler);
	}
	/**
	 * 获取用户可使用的优惠券列表
	 * @param accountId
	 * @param responseHandler
	 */
	public void getAvailableUserCoupons(long accountId,NetMessageResponseHandler responseHandler){
		// accountId is a long here but a String in the other methods.
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		// pageIndex is always the string "-1" here rather than a caller-supplied page.
		params.put("pageIndex", "-1");
		AsyncHttpClientUtils.get("/userCouponController/getAvailableUserCoupons", params, responseHandler);
	}
	
	/**
	 * 获取用户可用优惠券列表
	 * @param accountId
	 * @param handler
	 */
	public void getCouponOfPay(String accountId,NetMessageResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		// Unlike the other coupon calls, no pageIndex is sent at all.
		AsyncHttpClientUtils.get("/userCouponController/getCouponOfPay", params, handler);
	}
}
