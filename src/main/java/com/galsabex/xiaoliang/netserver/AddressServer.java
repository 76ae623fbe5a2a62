/*
 * Sends the return-address requests. Add and update serialize a whole Address to JSON with Gson
 * under the key addressJsonString, while get and delete send only an id. Each method builds its
 * own RequestParams and keeps no state, so calls can come in any order and from separate
 * instances.
 */
package com.galsabex.xiaoliang.netserver;

import com.google.gson.Gson;
import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Address;
import com.loopj.android.http.RequestParams;

public class AddressServer{
    /**
     * 新增回寄地址
     * @param address
     * @param responseHandler
     */
    public void addAddress(Address address, NetMessageResponseHandler responseHandler){
        RequestParams params=new RequestParams();
        // The address goes to the server as one JSON string field, not as one form field per
        // property, so its property names come from the Address fields as Gson maps them.
        params.put("addressJsonString",new Gson().toJson(address));
        AsyncHttpClientUtils.post("/address/addAddress",params,responseHandler);
    }

    /**
     * 获取回寄地址
     * @param responseHandler
     * @param accountId <em>用户ID</em>
     */
    public void getAddress(String accountId, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        AsyncHttpClientUtils.get("/address/getAddress", params, responseHandler);
    }

    /**
     * 修改回寄地址
     * @param address
     * @param responseHandler
     */
    public void updateAddress(Address address, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Uses the same addressJsonString key and Gson serialization as addAddress; only the
        // endpoint path differs.
        params.put("addressJsonString", new Gson().toJson(address));
        AsyncHttpClientUtils.post("/address/updateAddress", params, responseHandler);
    }

    /**
     * 删除回寄地址
     * @param addressId <em>地址ID</em>
     * @param responseHandler
     */
    public void deleteAddress(String addressId, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("addressId", addressId);
        // Deletion is by address id alone; no account id is sent with it.
        AsyncHttpClientUtils.post("/address/deleteAddress", params, responseHandler);
    }
}
