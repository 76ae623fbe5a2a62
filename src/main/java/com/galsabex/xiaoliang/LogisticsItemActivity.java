/*
 * Shows one route entry passed in by the starting intent. onCreate reads the ListenLine extra and
 * fills the company, start, destination, address and phone views from it. It then asks
 * EvaluateServer for the driver's evaluation record and shows the grade when the reply arrives.
 * The mobile number is copied into phone so the call button can dial it, and the return image
 * closes the activity. initData has to run before initView, which reads listenLine, and
 * initListener attaches to views that initView looks up.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.DriverEvaluateRecord;
import com.galsabex.xiaoliang.bean.ListenLine;
import com.galsabex.xiaoliang.netserver.EvaluateServer;
import com.galsabex.xiaoliang.util.PhoneUtils;
import com.galsabex.xiaoliang.util.StringUtils;

/**
 * 具体物流托运信息
 */
public class LogisticsItemActivity extends Activity implements View.OnClickListener {

    private ImageView      ivReturn;             //返回
    private TextView       tvLogisticsCompany;   //公司名称
    private TextView       tvLogisticsStarting;
    private TextView       tvLogisticsDestination;
    private TextView       tvLogisticsStartaddress;
    private TextView       tvLogisticsPointaddress;
    private RatingBar      rbLogisticsAppraisal;
    private TextView       tvLogisticsGrade;
    private TextView       tvLogisticsPhone;
    private TextView       tvLogisticsTel;

    private ListenLine listenLine;

    private Button    btnCall;   //拨打电话按钮

    /**
     * Set from listenLine.mobile in initView; onClick dials it only when it is non-null and
     * otherwise shows a toast.
     */
    String phone = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_logistics);
        
        initData();
        initView();
        initListener();
        
    }

    

    private void initData() {
       Intent intent = getIntent();
       // initView dereferences listenLine, listenLine.driver and listenLine.driver.account without
       // checks, so the starting intent must carry a ListenLine under the key listenLine with
       // those fields set.
       listenLine = (ListenLine) intent.getSerializableExtra("listenLine");
    }



    private void initView() {
        ivReturn = (ImageView) findViewById(R.id.imageView_return);
        tvLogisticsCompany = (TextView) findViewById(R.id.textView_logistics_company);
        tvLogisticsStarting = (TextView) findViewById(R.id.textView_logistics_starting);
        tvLogisticsDestination = (TextView) findViewById(R.id.textView_logistics_destination);
        tvLogisticsStartaddress = (TextView) findViewById(R.id.textView_logistics_startaddress);
        tvLogisticsPointaddress = (TextView) findViewById(R.id.textView_logistics_pointaddress);
        rbLogisticsAppraisal = (RatingBar) findViewById(R.id.ratingBar_logistics_appraisal);
        tvLogisticsGrade = (TextView) findViewById(R.id.textView_logistics_grade);
        tvLogisticsPhone = (TextView) findViewById(R.id.textView_logistics_phone);
        tvLogisticsTel = (TextView) findViewById(R.id.textView_logistics_tel);
        
        btnCall = (Button) findViewById(R.id.button_logistics);
        
        tvLogisticsCompany.setText(listenLine.driver.companyName);
        // Province and city are joined with no separator, and Java string concatenation appends a
        // null part as the text null.
        tvLogisticsStarting.setText(listenLine.startPointProvince+listenLine.startPointCity);
        tvLogisticsDestination.setText(listenLine.destinationProvince+listenLine.destinationCity );
        tvLogisticsStartaddress.setText(listenLine.startPointDetailPosition);
        tvLogisticsPointaddress.setText(listenLine.destinationDetailPosition);
        tvLogisticsPhone.setText(listenLine.mobile);
        tvLogisticsTel.setText(listenLine.tel);
        phone = listenLine.mobile;
        
        Log.i("LogisticsItemActivity", "companyName="+listenLine.driver.companyName);
        Log.i("LogisticsItemActivity", "startPointDetailPosition="+listenLine.startPointDetailPosition);
        Log.i("LogisticsItemActivity", "destinationDetailPosition="+listenLine.destinationDetailPosition);
        Log.i("LogisticsItemActivity", "mobile="+listenLine.mobile);
        Log.i("LogisticsItemActivity", "tel="+listenLine.tel);
        Log.i("LogisticsItemActivity", "startPointCity="+listenLine.startPointProvince+listenLine.startPointCity);
        Log.i("LogisticsItemActivity", "destinationCity="+listenLine.destinationProvince+listenLine.destinationCity);
        
        
        EvaluateServer evaluateServer =new EvaluateServer();
        // The request is asynchronous, so the rating bar and grade label keep their layout values
        // until onSuccess runs; the driver's account id selects the record.
        evaluateServer.getStaffEvaluateRecord(listenLine.driver.account.id, new NetMessageResponseHandler() {
            @Override
            public void onSuccess(NetMessage netMessage) {
                // Only a reply code of 0 updates the views; any other code, like onFailure below,
                // leaves them as they were.
                if (netMessage.getCode() == 0) {
                    DriverEvaluateRecord driverEvaluateRecord = new Gson().fromJson(
                            netMessage.getData(), DriverEvaluateRecord.class);
                    // A null record means the driver has no evaluation yet: the rating bar is
                    // cleared and the label shows the no-evaluation text.
                    if (driverEvaluateRecord != null) {
                        Log.i("LogisticsItemActivity", "" + driverEvaluateRecord);
                        // The grade is cast to float for the rating bar, and the same grade goes
                        // through StringUtils.getNumberFormat with the argument 2 for the text
                        // label.
                        rbLogisticsAppraisal.setRating((float) driverEvaluateRecord.grade);
                        tvLogisticsGrade.setText(StringUtils.getNumberFormat(2,
                                driverEvaluateRecord.grade));
                    } else {
                        rbLogisticsAppraisal.setRating(0);
                        tvLogisticsGrade.setText("无评价");
                    }
                }
            }
            @Override
            public void onFailure(String statusCode, String errorMsg) {
            }
        });
    }
    
     private void initListener() {
        ivReturn.setOnClickListener(this);
        btnCall.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
            // Views are matched by reference against the fields stored in initView, so only the
            // return image and call button registered in initListener act; a click from any other
            // view does nothing.
            if(v==ivReturn){
                finish();
            }else if(v==btnCall){
                if(phone != null){
                    PhoneUtils.call(LogisticsItemActivity.this, phone);
                }else{
                    Toast.makeText(getApplicationContext(), "对不起，你所拨打的电话是空号", Toast.LENGTH_SHORT).show();
                }
            }
    }
}
