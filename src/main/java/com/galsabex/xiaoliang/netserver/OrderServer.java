/*
 * Builds the shipper's order requests: listing, publishing, packaging, cancelling, republishing
 * and deleting orders, plus evaluations, logistics and the choice of driver. Each method fills a
 * new RequestParams and passes it with an endpoint path to AsyncHttpClientUtils, using get for
 * reads and post for changes; the handler is passed through and no state is kept between calls.
 * Order objects are serialized with Gson under orderJson, while the package methods take
 * ready-made JSON under orderJsonString. Whether an audio file is present decides between the
 * audio and the audio-free endpoints.
 */
package com.galsabex.xiaoliang.netserver;

import com.google.gson.Gson;
import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.enums.ShipperOrderStatus;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class OrderServer{
    /**
     * 获取我的所有订单
     *
     * @param pageIndex   PageIndex
     * @param accountId   用户Id
     * @param orderStatus 订单状态
     * @param netMessageResponseHandler
     */
    public void getMyOrders(int pageIndex, String accountId, ShipperOrderStatus orderStatus,
                            NetMessageResponseHandler netMessageResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        params.put("pageIndex", pageIndex);
        // orderStatus must be non-null because toString is called on it; its text form is what the
        // status field carries.
        params.put("status", orderStatus.toString());
        AsyncHttpClientUtils.get("/orderController/getMyOrders", params, netMessageResponseHandler);
    }

    /**
     * 删除订单
     *
     * @param orderId   订单Id
     * @param accountId 货主Id
     * @param netMessageResponseHandler
     */
    public void deleteOrder(String orderId,String accountId ,NetMessageResponseHandler netMessageResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("accountId", accountId);
        // Deletion sends both the order id and the account id.
        AsyncHttpClientUtils.post("/orderController/deleteBookerOrderRecord", params, netMessageResponseHandler);
    }

    /**
     * 发布订单，有音频文件时一并上传
     * @param order
     */
    public void publishOrder(Order order,File audioFile, NetMessageResponseHandler handler){
        RequestParams params=new RequestParams();
        // The whole Order is serialized with a fresh Gson instance and sent as the single
        // orderJson field in both branches below.
        params.put("orderJson",new Gson().toJson(order));
        // The audio endpoint is chosen only for a non-null file that exists on disk. A null file,
        // or a path with no file behind it, goes to publishOrderWithoutAudio with the same
        // orderJson field.
        if(audioFile!=null&&audioFile.exists()){
            try {
                params.put("audioFile",audioFile);
                AsyncHttpClientUtils.post("/orderController/publishOrder",params,handler);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            // This branch sends the same request that publishOrderWithoutAudio(order, handler)
            // sends.
            AsyncHttpClientUtils.post("/orderController/publishOrderWithoutAudio",params,handler);
        }
    }

    /**
     * 取消订单
     *
     * @param orderId
     * @param accountId
     * @param netMessageResponseHandler
     */
    public void cancelOrder(String orderId, String accountId, NetMessageResponseHandler netMessageResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("accountId", accountId);
        // Cancelling sends only the order id and the account id; no reason or other field goes
        // with them.
        AsyncHttpClientUtils.post("/orderController/cancelOrder", params, netMessageResponseHandler);
    }

    /**
     * 重新发布订单
     *
     * @param accountId
     * @param orderId
     * @param handler
     */
    public void rePublishOrder(String accountId, String orderId, NetMessageResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("accountId", accountId);
        // Republishing sends only the two ids, so the order content is not sent again.
        AsyncHttpClientUtils.post("/orderController/rePublishOrder", params, handler);
    }

    /**
     * 发布订单(无音频)
     *
     * @param order
     * @param handler
     */
    public void publishOrderWithoutAudio(Order order, NetMessageResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Same key and serialization as publishOrder, so the server gets the order in the same
        // form on either path.
        params.put("orderJson", new Gson().toJson(order));
        AsyncHttpClientUtils.post("/orderController/publishOrderWithoutAudio", params, handler);
    }

    /**
     * 打包订单(无音频)
     *
     * @param orderJsonString
     * @param handler
     */
    public void packageOrderWithoutAudio(String orderJsonString, NetMessageResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The caller supplies the JSON string ready-made, under orderJsonString rather than the
        // orderJson key that the publish methods use.
        params.put("orderJsonString", orderJsonString);
        AsyncHttpClientUtils.post("/orderController/packageOrderWithoutAudio", params, handler);
    }

    /**
     * 打包订单(带音频)
     *
     * @param orderJsonString
     * @param audioFile
     * @param handler
     */
    public void packageOrder(String orderJsonString, File audioFile, NetMessageResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("orderJsonString", orderJsonString);
        try {
            params.put("audioFile", audioFile);
        } catch (FileNotFoundException e) {
            // A null or unreadable audio file fails the call instead of posting without audio.
            e.printStackTrace();
            // Status 1 and the user-facing message go straight to the handler. Nothing checks the
            // handler for null, so it must be non-null on this path.
            handler.sendFailureMessage(1, null, "音频文件有问题请重录".getBytes(), e);
            // Returning here keeps the request from being posted with only the JSON and no audio.
            return;
        }
        AsyncHttpClientUtils.post("/orderController/packageOrder", params, handler);
    }


    /**
     * 提交评价
     *
     * @param accountId 货主Id
     * @param grade     评分<br>
     *                  <em>orderId</em> 订单Id<br>
     *                  <em>describe</em> 描述
     * @param handler
     */
    public void addEvaluate(String accountId, double grade, String orderId, String describe, NetMessageResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        // grade is sent as a double, so a score such as 4.5 keeps its fraction.
        params.put("grade", grade);
        params.put("orderId", orderId);
        // describe is added without any check on its content.
        params.put("describe", describe);
        AsyncHttpClientUtils.post("/evaluateController/addEvaluate", params, handler);
    }

    /**
     * 获取订单评价
     *
     * @param orderId 订单ID
     * @param handler
     */
    public void getOrderEvaluate(String orderId, NetMessageResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        // The evaluation is looked up by order id only.
        AsyncHttpClientUtils.get("/evaluateController/getOrderEvaluate", params, handler);
    }

    /**
     * 获取接单司机
     *
     * @param orderId
     * @param handler
     */
    public void getOrderReceiver(String orderId, NetMessageResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        // The receiver of an order is looked up by order id only, with no account id.
        AsyncHttpClientUtils.get("/orderController/getOrderReceiver", params, handler);
    }

    /**
     *
     * 获取订单权益
     * @param orderId   订单id
     * @param accountId
     * @param handler
     */
    public void orderRights(String orderId, String accountId, NetMessageResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("accountId", accountId);
        // Both the order id and the account id go into the query.
        AsyncHttpClientUtils.get("/orderController/orderRights", params, handler);
    }


    /**
     *
     * 获取进行中的订单
     * @param accountId
     * @param handler
     * @param currentPage    分页当前页
     */
    public void shipperGetOngoingOrder(String accountId,String currentPage,NetMessageResponseHandler handler){
        RequestParams params = new RequestParams();
        // currentPage is a String here, unlike the int page numbers elsewhere, so callers pass its
        // text form, such as "1".
        params.put("currentPage",currentPage);
        params.put("accountId",accountId);
        AsyncHttpClientUtils.get("/orderController/shipperGetOngoingOrder",params,handler);
    }

    /**
     * 获取物流地图
     * @param orderId
     */
    public void getLogisticsInfo(String orderId,NetMessageResponseHandler responseHandler){
        RequestParams params=new RequestParams();
        params.put("orderId",orderId);
        // Logistics data is fetched by order id alone.
        AsyncHttpClientUtils.get("/logisticsInfo/getLogisticsInfo",params,responseHandler);
    }

    /**
     *
     *获取已接单订单
     * @param accountId
     * @param currentPage      分页当前页
     */
    public void shipperGetDoneOrder(String accountId,String currentPage,NetMessageResponseHandler handler){
        RequestParams params = new RequestParams();
        // Same shape as shipperGetOngoingOrder; only the endpoint path differs.
        params.put("currentPage",currentPage);
        params.put("accountId",accountId);
        AsyncHttpClientUtils.get("/orderController/shipperGetDoneOrder",params,handler);
    }

    /**
     * 选择司机接单
     * @param orderId
     * @param accountId
     * @param receiverId
     * @param handler
     */
    public void choiceReceiver(String orderId,String accountId,String receiverId,NetMessageResponseHandler handler){
        RequestParams params = new RequestParams();
        params.put("orderId",orderId);
        params.put("accountId",accountId);
        // receiverId is the chosen driver, sent together with the order and account ids in one
        // POST.
        params.put("receiverId",receiverId);
        AsyncHttpClientUtils.post("/orderController/choiceReceiver",params,handler);
    }
}
