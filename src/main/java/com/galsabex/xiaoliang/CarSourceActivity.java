/*
 * Shows one vehicle listing passed in the launching Intent under "carSource", and lets the user go
 * back, call the listed number or open VehicleActivity. initData must run before initView, which
 * fills every text field from the listing and its nested driver. initView also requests the
 * driver's evaluation record; on a zero code it shows the grade on the rating bar and as text,
 * replacing the reputation text. The phone number is copied into the tel field during initView,
 * and onClick only calls the number or opens the next screen when tel is non-null.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.CarSource;
import com.galsabex.xiaoliang.bean.DriverEvaluateRecord;
import com.galsabex.xiaoliang.netserver.EvaluateServer;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.PhoneUtils;
import com.galsabex.xiaoliang.util.StringUtils;
import com.galsabex.xiaoliang.util.UISkip;

/**
 * 车源详情
 *
 */
public class CarSourceActivity extends Activity implements View.OnClickListener{

	private ImageView ivReturn;
	private TextView tvCarsourceStart, tvCarsourceDestination,
			tvCarsourceReleasedate, tvCarsourceSize, tvCarsourceType,
			tvCarsourcePlatenumber, tvCarsourceTel, tvCarsourceGrade,
			tvCarsourcePrice, tvCarsourceName,tvCanLoadingDate,tvDriverRemark;
	private ImageView ivCall, ivMessage;
	private RatingBar rbCarAppraisal = null;
	
	private CarSource carSource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_source);
		
		initData();
		initView();
		initListener();
	}
	
	private void initData() {
		// The caller must put a CarSource under "carSource" with driver and driver.account set,
		// because initView reads all of them directly.
		carSource = (CarSource) getIntent().getSerializableExtra("carSource");
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvCarsourceStart = (TextView) findViewById(R.id.textView_carsource_start);
		tvCarsourceDestination = (TextView) findViewById(R.id.textView_carsource_destination);
		tvCarsourceReleasedate = (TextView) findViewById(R.id.textView_carsource_releasedate);
		tvCanLoadingDate =  (TextView) findViewById(R.id.textView_carsource_can_loading_date);
		tvCarsourceSize = (TextView) findViewById(R.id.textView_carsource_size);
		tvCarsourceType = (TextView) findViewById(R.id.textView_carsource_type);
		tvDriverRemark = (TextView) findViewById(R.id.textView_driver_remark);
		tvCarsourcePlatenumber = (TextView) findViewById(R.id.textView_carsource_platenumber);
		tvCarsourceTel = (TextView) findViewById(R.id.textView_carsource_tel);
		tvCarsourceGrade = (TextView) findViewById(R.id.textView_carsource_grade);
		tvCarsourcePrice = (TextView) findViewById(R.id.textView_carsource_price);
		tvCarsourceName = (TextView) findViewById(R.id.textView_carsource_name);
		rbCarAppraisal = (RatingBar) findViewById(R.id.ratingBar_car_appraisal);

		ivCall = (ImageView) findViewById(R.id.imageView_carsource_call);
		ivMessage = (ImageView) findViewById(R.id.imageView_carsource_message);
		
		// Province and city are joined with no separator between them.
		tvCarsourceStart.setText(carSource.startPointProvince+carSource.startPointCity);
		tvCarsourceDestination.setText(carSource.destinationProvince+carSource.destinationCity);
		tvCarsourceReleasedate.setText(DateUtils.getDate(carSource.releaseTime));
		tvCanLoadingDate.setText(carSource.canLoadingDate);
		tvCarsourceSize.setText("车长："+carSource.carSize);
		tvCarsourceType.setText("车型："+carSource.carType);
		tvCarsourcePlatenumber.setText(carSource.driver.carId);
		tvCarsourceTel.setText(carSource.tel);
		tvCarsourcePrice.setText(carSource.hopePrice);
		tvCarsourceName.setText(carSource.driver.driverName);
		tvCarsourceGrade.setText(carSource.reputation);
		
		// When the description is null or empty, the remark keeps the text it has from the layout.
		if (!TextUtils.isEmpty(carSource.descriptionStr)) {
			tvDriverRemark.setText(carSource.descriptionStr);
		}

		// tel is assigned during onCreate, before any click can arrive, so onClick always sees the
		// listing's number or null.
		tel = carSource.tel;
		if (tel != null) {
			Log.i("CarSourceActivity", tel);
		}
		
		//获取司机的评价记录
		EvaluateServer evaluateServer=new EvaluateServer();
		// The lookup is keyed by the driver's account id. A failure or a nonzero code leaves the
		// reputation text and the bar's default rating in place.
		evaluateServer.getStaffEvaluateRecord(carSource.driver.account.id, new NetMessageResponseHandler() {
			@Override
			public void onSuccess(NetMessage netMessage) {
				if(netMessage.getCode()==0){
					DriverEvaluateRecord driverEvaluateRecord=new Gson().fromJson(netMessage.getData(),DriverEvaluateRecord.class);
					// One grade drives both widgets. For example, 4.5 fills four and a half stars,
					// subject to the bar's step size, and is also shown as text through
					// StringUtils.
					rbCarAppraisal.setRating(((float)driverEvaluateRecord.grade));
					tvCarsourceGrade.setText(StringUtils.getNumberFormat(2,driverEvaluateRecord.grade));
				}
			}
			@Override
			public void onFailure(String error, String msg) {
				
			}
		});
	}

	private void initListener() {
		ivReturn.setOnClickListener(this);
		ivCall.setOnClickListener(this);
		ivMessage.setOnClickListener(this);
	}

	/**
	 * Null means the listing has no number. The call button then shows a toast, and the message
	 * button does nothing.
	 */
	String tel=null;
	@Override
	public void onClick(View v) {
		if(v == ivReturn){
			finish();
		}else if(v == ivCall){
			if (tel != null) {
				PhoneUtils.call(this, tel);
			} else {
				Toast.makeText(getApplicationContext(), "对不起，你所拨打的电话是空号",
						Toast.LENGTH_SHORT).show();
			}
		}else if(v == ivMessage){
			if (tel != null) {
				// Nothing about the listing is passed to VehicleActivity; tel only decides whether
				// the jump happens.
				UISkip.skip(false, this, VehicleActivity.class);
			}
		}
	}
}
