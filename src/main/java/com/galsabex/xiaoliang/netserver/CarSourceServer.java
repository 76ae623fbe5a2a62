/*
 * Searches car sources with a paged GET request built only from the filters the caller actually
 * set. Blank text filters and a non-positive reputation are left out of the request, while the
 * page number always goes in.
 */
package com.galsabex.xiaoliang.netserver;

import android.text.TextUtils;

import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.loopj.android.http.RequestParams;

public class CarSourceServer {
    /**
     * 根据条件查找车源
     *@param startPointProvince
     *@param destinationProvince
     *@param carType
     *@param carSize
     *@param canLoadDate
     *@param reputation
     *@param currentPage
     *@param responseHandler
     */
    public void getCarSource (String startPointProvince,String startPointCity,String destinationProvince,String destinationCity,String carType,String carSize,
                              String canLoadDate,double reputation,int currentPage,NetMessageResponseHandler responseHandler){
        RequestParams params =new RequestParams();
        // Each text filter is added only when TextUtils.isEmpty is false, so both null and "" mean
        // no filter on that field.
        if(!TextUtils.isEmpty(startPointProvince)){
            params.put("startPointProvince",startPointProvince);
        }
        if(!TextUtils.isEmpty(destinationProvince)){
            params.put("destinationProvince",destinationProvince);
        }
        if(!TextUtils.isEmpty(startPointCity)){
            params.put("startPointCity",startPointCity);
        }
        if(!TextUtils.isEmpty(destinationCity)){
            params.put("destinationCity",destinationCity);
        }
        if(!TextUtils.isEmpty(carType)){
            params.put("carType",carType);
        }
        if(!TextUtils.isEmpty(carSize)){
            params.put("carSize",carSize);
        }
        if(!TextUtils.isEmpty(canLoadDate)){
            params.put("canLoadDate",canLoadDate);
        }
        // Reputation is sent only when strictly positive: 0 or -1 leave it out, while 4.5 sends
        // reputation=4.5.
        if(reputation>0d){
            params.put("reputation",reputation);
        }
        // currentPage is always sent, and its range is not checked.
        params.put("currentPage",currentPage);
        AsyncHttpClientUtils.get("/carSource/shipperGetCarSource",params,responseHandler);
    }
}
