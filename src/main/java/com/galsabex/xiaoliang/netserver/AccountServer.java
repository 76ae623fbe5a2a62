package com.galsabex.xiaoliang.netserver;

import android.text.TextUtils;
import android.util.Log;

import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.AsyncHttpPushUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.enums.OrderType;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 账号相关
 *
 */
public class AccountServer {

    /**
     * 货主登录
     *
     * @param account      账号
     * @param password     用户登录密码
     * @param responseHandler
     */
    public void login(String account, String password, NetMessageResponseHandler responseHandler) {
        // The outcome arrives only through responseHandler; this method returns nothing.
        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("password", password);
        AsyncHttpClientUtils.post("/accountController/userLogin", params, responseHandler);
    }

    /**
     * 注册
     *
     * @param mobile       账号（手机号）
     * @param password     用户登录密码
     * @param captcha      验证码
     * @param responseHandler
     */
    public void register(String mobile, String password, String captcha, String promotionPersonnel, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("captcha", captcha);
        // A null or empty referrer is left out of the request instead of being sent as a blank
        // value.
        if (!TextUtils.isEmpty(promotionPersonnel)) {
            params.put("promotionPersonnel", promotionPersonnel);
        }
        // The device tag is fixed to ANDROID here, while staffSetPayPassword takes it from the
        // caller.
        params.put("device", "ANDROID");
        AsyncHttpClientUtils.post("/accountController/registerUser", params, responseHandler);
    }

    /**
     * 重置密码
     *
     * @param mobile       账号（手机号）
     * @param password     新的用户登录密码
     * @param captcha      验证码
     * @param responseHandler
     */
    public void resetPassword(String mobile, String password, String captcha, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("captcha", captcha);
        params.put("device", "ANDROID");
        AsyncHttpClientUtils.post("/accountController/resetPassword", params, responseHandler);
    }

    /**
     * 设置支付密码
     *
     * @param captcha      验证码
     * @param accountId    货主Id<br>
     * @param payPassword  支付密码
     * @param responseHandler
     */
    public void setPayPassword(String accountId, String captcha, String payPassword, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        params.put("captcha", captcha);
        params.put("payPassword", payPassword);
        params.put("device", "ANDROID");
        AsyncHttpClientUtils.post("/accountController/userSetPayPassword", params, responseHandler);
    }

    /**
     * 获取周边司机<br>
     *     必传：<em>latitude</em>、<em>longitude</em>
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param responseHandler
     */
    public void getAroundDrivers(double latitude, double longitude, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Both coordinates are always sent; there is no default location.
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        AsyncHttpClientUtils.get("/locationController/getAroundDrivers", params, responseHandler);
    }

    /**
     * 修改密码
     *
     * @param accountId     货主Id
     * @param oldPassword   旧的密码
     * @param newPassword   新的密码
     * @param responseHandler
     */
    public void modifyPassword(String accountId, String oldPassword, String newPassword, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);

        AsyncHttpClientUtils.post("/accountController/modifyPassword", params, responseHandler);
    }

    /**
     * 获取货主邀请码
     *
     * @param accountId     货主Id
     * @param responseHandler
     */
    public void getInvitationCode(String accountId, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);

        AsyncHttpClientUtils.get("/invitationCodeController/getInvitationCode", params, responseHandler);
    }

    /**
     * 填写邀请码
     *
     * @param accountId     货主Id
     * @param code          邀请码
     * @param responseHandler
     */
    public void acceptInvite(String accountId, String code, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        params.put("code", code);

        AsyncHttpClientUtils.post("/invitationCodeController/acceptInvite", params, responseHandler);
    }

    /**
     *货主上传头像图片
     *
     *  @param responseHandler
     *  @param accountId  用户id
     *  @param headImg    头像图片
     */
    public void userUploadHeadImg(String accountId, File headImg, NetMessageResponseHandler responseHandler) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("accountId",accountId);
        // Putting a File throws FileNotFoundException if it can't be opened; this method passes
        // that to the caller instead of catching it.
        params.put("headImg",headImg);
        AsyncHttpClientUtils.post("/accountController/userUploadHeadImg",params,responseHandler);
    }

    /**
     *个人/物流公司上传身份证
     *
     * @param responseHandler
     *  @param userName   姓名
     *  @param accountId  用户id
     *  @param idCard     身份证照片
     *  @param license    执照
     */
    public void userUploadImages(String accountId, File idCard, File license,String userName, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("accountId",accountId);
        try {
            // If the ID photo can't be opened, the handler gets a failure with status 1 and a
            // message for the user, and nothing is posted.
            params.put("idCard",idCard);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if(responseHandler!=null){
                responseHandler.sendFailureMessage(1,null,"图片文件有问题请重选".getBytes(),e);
            }
            return;
        }
        // The license photo is optional. A null file is skipped, and one that can't be opened
        // fails the same way as the ID photo.
        if(license!=null) {
            try {
                params.put("license", license);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if(responseHandler!=null){
                    responseHandler.sendFailureMessage(1,null,"图片文件有问题请重选".getBytes(),e);
                }
                return;
            }
        }
        params.put("userName",userName);
        AsyncHttpClientUtils.post("/accountController/userUploadImages",params,responseHandler);
    }

    /**
     * 查找线路
     *@param startPointProvince
     *@param destinationProvince
     *@param reputation
     *@param startPointCity
     *@param destinationCity
     *@param responseHandler
     */
    public void getLine(String startPointProvince,String startPointCity, String destinationProvince,String destinationCity,
                        Double reputation,int currentPage,NetMessageResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        // Each location filter is sent only when it is non-null and non-empty, so a blank field
        // means no filter on that side.
        if (!TextUtils.isEmpty(startPointProvince)) {
            params.put("startPointProvince",startPointProvince);
        }
        if(!TextUtils.isEmpty(startPointCity)){
            params.put("startPointCity",startPointCity);
        }
        if(!TextUtils.isEmpty(destinationProvince)){
            params.put("destinationProvince",destinationProvince);
        }
        if(!TextUtils.isEmpty(destinationCity)){
            params.put("destinationCity",destinationCity);
        }
        // Reputation is sent only when it is above zero; 0, negative values and NaN all leave it
        // out.
        if(reputation>0d){
            params.put("reputation",reputation);
        }
        // The page number is always sent, even when every other filter is left out.
        params.put("currentPage",currentPage);
        AsyncHttpClientUtils.get("/listenLineController/shipperGetLine",params,responseHandler);
    }


    /**
     * 获取司机信息
     * <em>accountId</em>:司机AccountId
     *
     *
     * @param responseHandler
     *
     */
    public void getDriver(String accountId, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        // This logs the full path with the id, but the request still carries accountId as a
        // parameter.
        Log.i("AccountServer","/driver/getDriver?accountId="+accountId);
        AsyncHttpClientUtils.get("/driver/getDriver", params, responseHandler);
    }

    /**
     * 获取司机服务次数
     *
     * @param responseHandler
     *
     */
    public void getStaffServiceTimes(long accountId, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // This endpoint takes the id as a long, unlike the String ids used elsewhere in this
        // class.
        params.put("accountId", accountId);
        AsyncHttpClientUtils.get("/orderController/getStaffServiceTimes", params, responseHandler);
    }


    /**
     * 设置支付密码
     *
     * @param captcha      验证码
     * @param accountId    司机Id<br>
     * @param payPassword  支付密码
     * @param responseHandler
     */
    public void staffSetPayPassword(String accountId, String captcha, String device,String payPassword, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        params.put("captcha", captcha);
        // Unlike setPayPassword, the device value comes from the caller and is sent exactly as
        // given.
        params.put("device", device);
        params.put("payPassword", payPassword);
        AsyncHttpClientUtils.post("/accountController/staffSetPayPassword", params, responseHandler);
    }

    /**
     * 根据类型获取司机
     *
     * @param responseHandler
     * @param type    订单类型
     */
    public void getDrivers(OrderType type, int currentPage, NetMessageResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // type must not be null, because toString() is called on it. Its string form is what goes
        // out as orderType.
        params.put("orderType", type.toString());
        params.put("currentPage", currentPage);
        AsyncHttpClientUtils.get("/driver/getListenLineDrivers", params, responseHandler);
    }

    /**
     * This goes through the push helper instead of the regular HTTP client, and looks the driver
     * up by order id instead of by alias.
     */
    public void getDriverCurrentLocation(String orderId, NetMessageResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        AsyncHttpPushUtils.get("/locationController/getDriverCurrentLocation", params, handler);
    }
}
