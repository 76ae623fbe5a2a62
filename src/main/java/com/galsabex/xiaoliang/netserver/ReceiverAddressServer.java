/*
 * Manages a shipper's receiving addresses. Get and delete send numeric ids, while add and modify
 * serialize a whole ReceiverAddress to JSON with Gson under the key addressJson. These calls are
 * separate from the return-address calls, which use other endpoints and the key addressJsonString.
 */
package com.galsabex.xiaoliang.netserver;

import com.google.gson.Gson;
import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.ReceiverAddress;
import com.loopj.android.http.RequestParams;

/**
 * 收货地址
 */
public class ReceiverAddressServer {

	/**
	 * 
	 * 获取收货地址
	 * 
	 * @param accountId
	 *            货主ID
	 * @param responseHandler
	 */
	public void getReceiverAddress(long accountId, NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// accountId is a long here, unlike the String ids that the order and return-address calls
		// take.
		params.put("accountId", accountId);
		AsyncHttpClientUtils.get("/receiverAddressController/getReceiverAddress", params, responseHandler);
	}

	/**
	 * 新增收货地址
	 * 
	 * @param receiverAddress
	 *            收货地址
	 * @param responseHandler
	 */
	public void addReceiverAddress(ReceiverAddress receiverAddress, NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// A fresh Gson instance serializes the address, so the field names in the JSON follow the
		// ReceiverAddress fields.
		params.put("addressJson", new Gson().toJson(receiverAddress));
		AsyncHttpClientUtils.post("/receiverAddressController/addAddress", params, responseHandler);
	}

	/**
	 * 删除收货地址
	 * 
	 * @param addressId
	 *            地址ID
	 * @param accountId
	 *            货主ID
	 * @param responseHandler
	 */
	public void deleteReceiverAddress(long addressId, long accountId, NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Deletion sends both the address id and the account id as numbers.
		params.put("addressId", addressId);
		params.put("accountId", accountId);
		AsyncHttpClientUtils.post("/receiverAddressController/deleteReceiverAddress", params, responseHandler);
	}

	/**
	 * 修改地址信息
	 * 
	 * @param receiverAddress
	 *            收货地址
	 * @param responseHandler
	 */
	public void modifyAddress(ReceiverAddress receiverAddress, NetMessageResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Modify posts the same addressJson field as add; only the endpoint path, modifyAddress,
		// differs.
		params.put("addressJson", new Gson().toJson(receiverAddress));
		AsyncHttpClientUtils.post("/receiverAddressController/modifyAddress", params, responseHandler);
	}
}
