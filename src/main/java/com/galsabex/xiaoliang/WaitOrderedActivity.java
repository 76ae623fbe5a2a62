/*
 * Shows a published order while it waits for a service provider. The map centres on the order's
 * coordinates, with a marker for the order and one for each provider location, and a text view
 * shows how many providers were notified. A broadcast receiver registered in initData and
 * unregistered in onDestroy listens for a staff member grabbing the order. When that broadcast
 * arrives it opens OrderedActivity, passes the order back to the caller if a list position was
 * given, and closes. Cancel asks for confirmation before calling the server; republish fetches a
 * new order and locations and redraws the map.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.LocationBean;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.bean.OrderReceiver;
import com.galsabex.xiaoliang.constant.PushActionConstant;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.util.UISkip;

import java.util.List;

public class WaitOrderedActivity extends Activity {

	private View.OnClickListener waitOrderedClickListener;		//点击事件
	
	private ImageView ivReturn;									//返回
	private TextView tvCancel;									//取消订单
	private TextView tvGoodsMoney;								//货物名称及金额
	private TextView tvShopNumber;								//服务商数量
	private Button btnRepublish;								//重新派单
	
	private AlertDialog dialog;									//提示框
	/**
	 * Account id read once in initData and sent with both the cancel and the republish request.
	 */
	private String accountId;
	
	private MapView mapView;
	private BaiduMap baiduMap;
	private UiSettings uiSettings;
	private MapStatusUpdate mapStatusUpdate;
	
	/**
	 * Taken from the launching intent and required: initView reads its goods name and notify
	 * count, and addOverlay reads its coordinates.
	 */
	private Order order = null;								//要显示的订单
	private OrderServer orderServer = null;						//访问服务器的类
	
	/**
	 * Null when the intent carries no location extra; addOverlay then draws only the order marker.
	 */
	private List<LocationBean> locationLists;				//服务商位置集合
	//广播接收者
	private BroadcastReceiver orderReceived = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Parses the pushed JSON into an OrderReceiver and forwards its order, plus its staff
			// list re-serialised to JSON, to OrderedActivity.
			String orderStr = intent.getStringExtra("order_receiver");
			Intent orderReceivedIntent = new Intent(WaitOrderedActivity.this, OrderedActivity.class);
			OrderReceiver orderReceiver = new Gson().fromJson(orderStr, OrderReceiver.class);
			orderReceivedIntent.putExtra("order", orderReceiver.getOrder());
			orderReceivedIntent.putExtra("Staff", new Gson().toJson(orderReceiver.getStaffs()));
			startActivity(orderReceivedIntent);
			// position stays -1 unless the caller supplied one, so a result is set only for
			// callers that passed a list position; calling setResult before finish lets it reach
			// the caller.
			if (position >= 0) {
				Intent data = new Intent();
				data.putExtra("order", orderReceiver.getOrder());
				data.putExtra("position", position);
				WaitOrderedActivity.this.setResult(Activity.RESULT_OK, data);
			}
			finish();
		}
	};
	private int position = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_ordered);
		
		initData();
		initView();
		initListener();
	}

	
	private void initData() {
		orderServer = new OrderServer();
		accountId = UserData.getAccountData(getApplicationContext()).getAccountId();
		order = (Order) getIntent().getSerializableExtra("order");
		
		if (getIntent().hasExtra("location")) {
			String locationJson = getIntent().getStringExtra("location");
			// A TypeToken is needed because a plain List class would lose the LocationBean element
			// type, and Gson could not build the beans.
			locationLists = new Gson().fromJson(locationJson, new TypeToken<List<LocationBean>>(){}.getType());
		}
		if (getIntent().hasExtra("position")) {
			position = getIntent().getIntExtra("position", -1);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PushActionConstant.ACTION_STAFF_GRAB_ORDER);
		// Only senders holding the ORDER_BROADCAST permission can deliver this action; this
		// registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(orderReceived, intentFilter, Manifest.permission.ORDER_BROADCAST, null);
	}


	private void initView() {
		ivReturn = (ImageView)findViewById(R.id.imageView_return);
		tvCancel = (TextView)findViewById(R.id.textView_cancel);
		tvGoodsMoney = (TextView)findViewById(R.id.textView_commodityMoney);
		tvGoodsMoney.setText(order.getGoodsName());
		tvShopNumber = (TextView)findViewById(R.id.textView_shopNumber);
		btnRepublish = (Button)findViewById(R.id.button_republish);
		
		mapView = (MapView)findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		
		// Hides any ZoomControls children of the MapView; INVISIBLE keeps their space in the
		// layout.
		int count = mapView.getChildCount(); // 获取childView数量
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) { // 类型为缩放控制器的都是隐藏的
				child.setVisibility(View.INVISIBLE);
			}
		}
		// The first addOverlay runs from this callback once the map has loaded, not directly from
		// onCreate.
		baiduMap.setOnMapLoadedCallback(mapLoadCallBack);
		uiSettings = baiduMap.getUiSettings();
		uiSettings.setRotateGesturesEnabled(false); // 禁用地图旋转手势操作
		uiSettings.setOverlookingGesturesEnabled(false);
		uiSettings.setCompassEnabled(false);

		// Appending an empty string makes the argument a String, so setText's CharSequence
		// overload is used and never the one taking a resource id.
		tvShopNumber.setText(order.notifyNum+"");
	}
	

	private void initListener() {
		waitOrderedClickListener = new WaitOrderedClickListener();
		
		ivReturn.setOnClickListener(waitOrderedClickListener);
		tvCancel.setOnClickListener(waitOrderedClickListener);
		btnRepublish.setOnClickListener(waitOrderedClickListener);
		tvGoodsMoney.setOnClickListener(waitOrderedClickListener);
	}
	
	private final class WaitOrderedClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v == ivReturn) {
				finish();
			} else if(v == tvCancel) {
				cancelOrder();
			} else if(v == btnRepublish) {
				rePublishOrder();
			} else if(v == tvGoodsMoney) {
				// Forwards the order and the caller's list position, which is -1 when none was
				// given.
				UISkip.skipToOrderDetailsActivity(WaitOrderedActivity.this, order, WaitOrderedActivity.this.position);
			}
		}
		
	}
	
	private void cancelOrder() {
		// The confirmation dialog is created on first use and reused on later taps.
		if (dialog == null) {
			dialog = new AlertDialog(this);
		}
		dialog.setAlert("取消订单？");
		dialog.setAlertClickListener(new AlertDialog.AlertClickListener() {
			
			@Override
			public void sure() {
				// This local shadows the dialog field, so dismiss() in the handlers closes the
				// progress dialog, not the confirmation.
				final ProgressDialog dialog = ProgressDialog.show(WaitOrderedActivity.this, null, null);
				orderServer.cancelOrder(WaitOrderedActivity.this.order.id, WaitOrderedActivity.this.accountId, new NetMessageResponseHandler() {

					@Override
					public void onSuccess(NetMessage netMessage) {
						dialog.dismiss();
						// Code 0 means the server cancelled the order, and the screen then closes;
						// any other code keeps it open and shows the server's message.
						if (netMessage.getCode() == 0) {
							Toast.makeText(getApplicationContext(), "取消订单成功！", Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), netMessage.getMsg(), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		dialog.show();
	}
	
	private void rePublishOrder() {
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null);
		orderServer.rePublishOrder(accountId, order.id, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				progressDialog.dismiss();
				if (netMessage.getCode() == 0) {
					Toast.makeText(getApplicationContext(), "重发订单成功！", Toast.LENGTH_LONG).show();
					// The server's order replaces the local one, so the notify count and the map
					// centre now come from the republished order.
					order = new Gson().fromJson(netMessage.getData("order"), Order.class);
					tvShopNumber.setText(order.notifyNum + "");
					String locationJson = netMessage.getData("location");
					// An empty location payload keeps the previous provider list rather than
					// clearing it.
					if (!TextUtils.isEmpty(locationJson)) {
						locationLists = new Gson().fromJson(locationJson, new TypeToken<List<LocationBean>>(){}.getType());
					}
					addOverlay();
				} else {
					Toast.makeText(getApplicationContext(), netMessage.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
		
		
	}

	private BaiduMap.OnMapLoadedCallback mapLoadCallBack = new BaiduMap.OnMapLoadedCallback() {

		@Override
		public void onMapLoaded() {
			addOverlay();
		}
	};
	
	public void addOverlay() {
		// Centres on the order at zoom level 15, then clears all overlays so that repeated calls
		// after republishing do not pile up markers.
		LatLng latLng = new LatLng(order.latitude, order.longitude);
		mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 15.0F);
		baiduMap.animateMapStatus(mapStatusUpdate);
		baiduMap.clear();
		// Provider markers are added first, and the order's own marker is added last.
		if (locationLists != null && locationLists.size() > 0) {
			BitmapDescriptor bitmapService = BitmapDescriptorFactory.fromResource(R.drawable.ic_service);
			for (LocationBean locationBean : locationLists) {
				LatLng shopLatLng = new LatLng(locationBean.getLocation().getLatitude(), locationBean.getLocation().getLongitude());
				OverlayOptions shopOption = new MarkerOptions().position(shopLatLng).icon(bitmapService);
				baiduMap.addOverlay(shopOption);
			}
		}
		//构建Marker图标    
		BitmapDescriptor bitmap = BitmapDescriptorFactory    
		    .fromResource(R.drawable.my_location);  
		//构建MarkerOption，用于在地图上添加Marker 
		OverlayOptions option = new MarkerOptions()    
		    .position(latLng)    
		    .icon(bitmap);  
		//在地图上添加Marker，并显示  
		baiduMap.addOverlay(option);
	}
	
	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// MapView is told of each lifecycle step; here it is destroyed, and the receiver from
		// initData is unregistered before the field is dropped.
		mapView.onDestroy();
		unregisterReceiver(orderReceived);
		mapView = null;
		super.onDestroy();
	}
}
