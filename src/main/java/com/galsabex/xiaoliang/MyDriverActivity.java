/*
 * Shows a list of drivers held in memory and lets the user add entries through a dialog.
 * carSources backs the adapter, so appending to it and calling notifyDataSetChanged refreshes the
 * ListView. The return button closes the screen; the go button opens the add dialog.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galsabex.xiaoliang.bean.CarSource;
import com.galsabex.xiaoliang.bean.Driver;
import com.galsabex.xiaoliang.ui.adapter.MyDriverAdapter;
import com.galsabex.xiaoliang.ui.dialog.AddMyDrivder;

import java.util.LinkedList;

public class MyDriverActivity extends Activity{
	private ImageView ivReturn;
	private ImageView ivGo;
	private LinkedList<CarSource> carSources;
	private ListView lvDriverGo;
	private AddMyDrivder addMyDrivder;
	private MyDriverAdapter myDriverAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_driver);
		initData();
		initView();
		initListener();
	}
	private void initData() {
		carSources = new LinkedList<CarSource>();
		// The adapter gets the same list instance that the dialog callback later appends to; the
		// list starts empty on each onCreate.
		myDriverAdapter = new MyDriverAdapter(MyDriverActivity.this, carSources);
	}
	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		ivGo = (ImageView) findViewById(R.id.imageView_driver_go);
		lvDriverGo = (ListView) findViewById(R.id.listView_driver_go);
		lvDriverGo.setAdapter(myDriverAdapter);
	}
	private void initListener() {
		MyDriverListener listener = new MyDriverListener();
		ivReturn.setOnClickListener(listener);
		ivGo.setOnClickListener(listener);
	}
	private final class MyDriverListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v == ivReturn){
				finish();
			}else if(v == ivGo){
				// The dialog and its listener are built on first use, and the same instance is
				// shown on later clicks.
				if(addMyDrivder == null) {
					addMyDrivder = new AddMyDrivder(MyDriverActivity.this);
					addMyDrivder.setAddressClickListener(new AddMyDrivder.AddressClickListener() {
						@Override
						public void sure(String driverName, String driverPlate, String driverType, String driverPathStart1,
								String driverPathEnd1, String driverPathStart2, String driverPathEnd2) {
							// Only the name, the plate (stored as carId) and the type are copied
							// into the new entry.
							CarSource carSource = new CarSource();
							carSource.driver = new Driver();
							carSource.driver.driverName = driverName;
							carSource.driver.carId = driverPlate;
							carSource.carType = driverType;
							carSources.add(carSource);
							// Needed for the ListView to show the appended entry.
							myDriverAdapter.notifyDataSetChanged();
							addMyDrivder.dismiss();
						}
					});
				}
				addMyDrivder.show();
			}
		}
		
	}

}
