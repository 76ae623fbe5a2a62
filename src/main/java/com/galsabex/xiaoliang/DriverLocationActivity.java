/*
 * Shows the user's own stored position and the driver's current position for the order in the
 * intent extra "order" on a map, along with the driver's name and account and a call button. Two
 * requests run in parallel: the driver profile fills the text views, and the current location is
 * kept in location. Markers need both the loaded map and the location, which can arrive in either
 * order, so each callback checks for the other and whichever comes second draws. addStaffToMap
 * clears the map first, so drawing again replaces the markers.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Driver;
import com.galsabex.xiaoliang.bean.LocationDriver;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.constant.MapConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.util.PhoneUtils;

/**
 * 查看驾驶员(员工)位置
 *
 */
public class DriverLocationActivity extends Activity {

	private ImageView ivReturn;// 返回键

	private TextView tvDriver;// 驾驶员
	private TextView tvNowarriver;// 驾驶员账号
	private Button btnCall;// 打电话

	private MapView mapView;
	private BaiduMap baiduMap;
	private MyClickListener myclick;
	private MapStatusUpdate mapStatusUpdate;
	/**
	 * Set only by the map-loaded callback; the location reply draws only when this is true.
	 */
	private boolean isLoadedMap = false;
	private AccountServer accountServer = null;
	private Order order;// 订单信息
	private Driver driver;// 员工
	/**
	 * Null until the location reply arrives; onMapLoaded draws only when it is set.
	 */
	private LocationDriver location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_location);

		initData();
		initView();
		initListener();
	}
	
	private void initData() {
		order = (Order) getIntent().getSerializableExtra("order");
		accountServer = new AccountServer();
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvDriver = (TextView) findViewById(R.id.textview_driver);
		tvNowarriver = (TextView) findViewById(R.id.textview_nowarriver);

		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		// Hides the map's built-in zoom buttons by scanning the direct children of the MapView for
		// ZoomControls.
		int count = mapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
			}
		}

		baiduMap.setOnMapLoadedCallback(mapLoadCallBack);

		btnCall = (Button) findViewById(R.id.button_call);
		// On code 0 fills the driver's name and account; other codes and failures leave the views
		// as in the layout.
		accountServer.getDriver(order.receiver.id, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				if(netMessage.getCode() == 0){
					driver = new Gson().fromJson(netMessage.getData(), Driver.class);
					tvDriver.setText(driver.driverName);
					tvNowarriver.setText(driver.account.account);
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
			}
		});
		
		// The location is looked up by order id, unlike the profile, which uses the receiver id.
		accountServer.getDriverCurrentLocation(order.id, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				if(netMessage.getCode() == 0){
					location = new Gson().fromJson(netMessage.getData(), LocationDriver.class);
					if(isLoadedMap){
						addStaffToMap(location);
					}
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
			}
		});

	}

	private void initListener() {
		myclick = new MyClickListener();
		ivReturn.setOnClickListener(myclick);
		btnCall.setOnClickListener(myclick);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is told of the activity's destruction so it can release its resources.
		mapView.onDestroy();
	}
	
	private BaiduMap.OnMapLoadedCallback mapLoadCallBack = new BaiduMap.OnMapLoadedCallback() {
		
		@Override
		public void onMapLoaded() {
			isLoadedMap = true;
			if(location != null){
				addStaffToMap(location);
			}
		}
	};
	
	private void addStaffToMap(LocationDriver location){
		// Clearing first removes earlier markers, so repeated calls do not stack them.
		baiduMap.clear();
		Log.i("DriverLocationActivity", "latitude="+location.getLocation().latitude+";longitude="+location.getLocation().longitude);
		// The camera centres on the user's stored coordinates from UserData at
		// MapConstants.zoomLevel, not on the driver; the driver gets a second marker below.
		double latitude = UserData.getAccountData(getApplicationContext()).getLatitude();
		double longitude= UserData.getAccountData(getApplicationContext()).getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);
		mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, MapConstants.zoomLevel);
		baiduMap.animateMapStatus(mapStatusUpdate);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.my_location);
		OverlayOptions option = new MarkerOptions().position(latLng)
				.icon(bitmap);
		baiduMap.addOverlay(option);
		
		BitmapDescriptor bitmap2 = BitmapDescriptorFactory.fromResource(R.drawable.ic_service);
		LatLng latLng2 = new LatLng(location.getLocation().latitude, location.getLocation().longitude);
		OverlayOptions option2 = new MarkerOptions().position(latLng2).icon(bitmap2);
		baiduMap.addOverlay(option2);
		
	}

	private final class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == ivReturn) {
				finish();
			} else if (v == btnCall) {
				// Dials order.receiver.account, not the account from the fetched driver profile.
				PhoneUtils.call(DriverLocationActivity.this, order.receiver.account);
			}
		}
	}

}
