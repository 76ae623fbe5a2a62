/*
 * Displays a driver's avatar, registration date, name, phone account and car id from the Driver
 * passed as the intent extra "driver". onCreate reads the extra, binds the views, fills them and
 * then wires the back button. setData has to follow initView because it writes to the bound views,
 * and it dereferences driver and driver.getAccount(), so the extra must be present. No network
 * call is made, so the content stays fixed for the activity's life.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsabex.xiaoliang.bean.Driver;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 车主信息页<br>
 * 查看车主的头像、注册日期、姓名、电话以及车牌
 */
public class DriverInfoActivity extends Activity {

	private ImageView ivReturn;

	private ImageView ivDriverHead;// 个人头像
	private TextView tvDriverRegisterDate;// 车主注册日期
	private TextView tvDriverName;// 车主姓名
	private TextView tvDriverTel;// 车主电话
	private TextView tvCarCard;// 车主车牌
	
	private Driver driver; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_info);
		
		initData();
		initView();
		setData();
		initListener();

	}

	private void initData() {
		driver = (Driver) getIntent().getSerializableExtra("driver");
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);

		ivDriverHead = (ImageView) findViewById(R.id.imageView_driver_head);
		tvDriverRegisterDate = (TextView) findViewById(R.id.textView_driver_register_date);
		tvDriverName = (TextView) findViewById(R.id.textView_driver_name);
		tvDriverTel = (TextView) findViewById(R.id.textView_driver_tel);
		tvCarCard = (TextView) findViewById(R.id.textView_driver_car_card);

	}
	
	private void setData() {
		// The avatar loads asynchronously, with ic_avatar supplied as the placeholder through
		// ImageLoadOptions.
		ImageLoader.getInstance().displayImage(driver.getHeadImg(), ivDriverHead, ImageLoadOptions.getOptions(R.drawable.ic_avatar));
		tvDriverRegisterDate.setText(DateUtils.getYYYYMMDD(driver.getRegisterDate()));
		tvDriverName.setText(driver.getDriverName());// 车主姓名
		tvDriverTel.setText(driver.getAccount().getAccount());// 车主电话
		tvCarCard.setText(driver.getCarId());
	}

	private void initListener() {
		ivReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
