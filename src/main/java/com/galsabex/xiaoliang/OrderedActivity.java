/*
 * Shows a placed order to its shipper: the goods name, either how many staff have grabbed it or
 * the driver who accepted it, and a Baidu map with the user's position and nearby drivers. The
 * grabber list can come from the launching intent, from a server fetch or from a pushed broadcast,
 * and each of these overwrites the shared drivers field and the count shown in tvShopName. While
 * the order waits for a choice, tapping that text opens a list dialog, and picking a driver posts
 * the choice, stores the returned order and opens the confirmation screen. Cancelling asks for
 * confirmation and then posts a cancel request.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galsabex.xiaoliang.bean.Driver;
import com.galsabex.xiaoliang.bean.GrabBean;
import com.galsabex.xiaoliang.bean.Location;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.bean.OrderReceiver;
import com.galsabex.xiaoliang.constant.PushActionConstant;
import com.galsabex.xiaoliang.constant.ToastMsgConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.ShipperOrderStatus;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.ui.adapter.StaffAdapter;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.ui.dialog.ListDialog;
import com.galsabex.xiaoliang.util.UISkip;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下单，等待商家回复或已经支付后显示； <br />
 * 执行取消订单等操作。
 */
public class OrderedActivity extends Activity {
	private ImageView ivReturn;
	private TextView tvCancel;
	private TextView tvShopName;
	private TextView tvCommodityMoney;
	private TextView tvReservationTime;
	private LinearLayout llTip;
	private TextView tvTip;

	private View.OnClickListener orderedClickListener;
	/**
	 * Set from the "order" extra in initData and replaced by the server's copy after a driver is
	 * chosen; its status decides which branch initView and clickTvShopName take.
	 */
	private Order order;
	/**
	 * Index of this order in the caller's list. It stays -1 when there is no "position" extra, and
	 * only a value of 0 or more makes a successful cancel hand the order back through setResult.
	 */
	private int position = -1;
	private OrderServer orderServer;
	private AccountServer accountServer;
	private String accountId;
	
	private MapView mapView;
	private BaiduMap baiduMap;
	private MapStatusUpdate mapStatusUpdate;
	private UiSettings uiSettings;
	private List<Location> locationLists;

	/**
	 * Closes the screen when the order-paid push arrives; the intent's contents are not read.
	 */
	private BroadcastReceiver orderPaid = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	/**
	 * Parses the pushed "order_receiver" JSON and replaces both orderReceiver and drivers, so a
	 * later tap on tvShopName lists the newest grabbers; the count text is refreshed the same way
	 * getData does it.
	 */
	private BroadcastReceiver orderGrab = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String orderJson = intent.getStringExtra("order_receiver");
			orderReceiver = new Gson().fromJson(orderJson, OrderReceiver.class);
			drivers = (ArrayList<GrabBean>) orderReceiver.getStaffs();
			tvShopName.setText("有"+orderReceiver.getStaffs().size()+"人 已抢单");
		}
	};
	private OrderReceiver orderReceiver;
	private List<GrabBean> drivers;
	private AlertDialog dialog;
	/**
	 * Driver who accepted the order, filled by getDriver for an ON_GOING order or by a successful
	 * choice; clickTvShopName treats null as no driver chosen yet.
	 */
	private Driver driver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordered);

		// initData must run first because initView reads order and drivers, and initListener
		// attaches to the views that initView looks up.
		initData();
		initView();
		initListener();
	}

	/**
	 * Fetches the grabber list for this order. Code 0 means the data field holds the OrderReceiver
	 * JSON; any other code only shows the server's message.
	 */
	private void getData() {
		orderServer.getOrderReceiver(order.id, new NetMessageResponseHandler() {

			@Override
			public void onSuccess(NetMessage netMessage) {
				if (netMessage.getCode() == 0){
					orderReceiver = new Gson().fromJson(netMessage.getData(), OrderReceiver.class);
					drivers = (ArrayList<GrabBean>) orderReceiver.getStaffs();
					tvShopName.setText("有"+orderReceiver.getStaffs().size()+"人 已抢单");
				}else{
					showToast(netMessage.getMsg());
				}
				
			}

			@Override
			public void onFailure(String error, String message) {
				showToast(message);
			}
		});
	}

	private void initData() {
		order = (Order) getIntent().getSerializableExtra("order");
		if (getIntent().hasExtra("Staff")){
			// The "Staff" extra holds the grabbers as a JSON array; the TypeToken lets Gson build
			// a List<GrabBean> instead of a raw list.
			drivers = new Gson().fromJson(getIntent().getStringExtra("Staff"),
					new TypeToken<List<GrabBean>>(){}.getType());
		} 
		if (getIntent().hasExtra("position")) {
        	position = getIntent().getIntExtra("position", -1);
        }
		orderServer = new OrderServer();
		accountId = UserData.getAccountData(getApplicationContext()).getAccountId();
		accountServer = new AccountServer();
		
		IntentFilter orderPaidIntentFilter = new IntentFilter();
        orderPaidIntentFilter.addAction(PushActionConstant.ACTION_ORDER_PAID);
        // Passing ORDER_BROADCAST as the broadcast permission means only senders holding it can
        // deliver these actions; both receivers are unregistered in onDestroy.
        registerReceiver(orderPaid, orderPaidIntentFilter, Manifest.permission.ORDER_BROADCAST, null);
        
        IntentFilter orderGrabIntentFilter = new IntentFilter();
        orderGrabIntentFilter.addAction(PushActionConstant.ACTION_STAFF_GRAB_ORDER);
        registerReceiver(orderGrab, orderGrabIntentFilter, Manifest.permission.ORDER_BROADCAST, null);
        
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvCancel = (TextView) findViewById(R.id.textView_cancel);
		tvShopName = (TextView) findViewById(R.id.textView_shopName);
		// 若没抢单，显示0人 已抢单；商家抢单，显示XX人 已抢单；若已确认，显示商家名；
		if (drivers != null){
			tvShopName.setText("有"+drivers.size()+"人 已抢单");
		} else {
			tvShopName.setText("有0人 已抢单");
		}
		tvCommodityMoney = (TextView) findViewById(R.id.textView_commodityMoney);
		tvReservationTime = (TextView) findViewById(R.id.textView_reservationTime);
		
		llTip = (LinearLayout) findViewById(R.id.linearLayout_tip);
		// tip显示状态
		tvTip = (TextView) findViewById(R.id.textView_tip);
		
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		// Hides the MapView's built-in zoom buttons by scanning its child views for ZoomControls.
		int count = mapView.getChildCount();
	    for (int i = 0; i < count; i++) {
	        View child = mapView.getChildAt(i);
	        if (child instanceof ZoomControls) {
	            child.setVisibility(View.INVISIBLE);
	        }
	    }
		// Nearby drivers are requested only after the map reports it has loaded, so their markers
		// are drawn on a ready map.
		baiduMap.setOnMapLoadedCallback(mapLoadCallBack);
		uiSettings = baiduMap.getUiSettings();
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setOverlookingGesturesEnabled(false);
		uiSettings.setCompassEnabled(false);
		
		tvCommodityMoney.setText(order.goodsName);
		// Grabbers are fetched only when none came with the intent. An ON_GOING order instead
		// looks up its receiver to show the accepted driver's name, and any other status keeps the
		// count text set above.
		if (order.shipperOrderStatus == ShipperOrderStatus.WAIT_FOR_CHOICE && drivers== null){
			getData();
		} else if (order.shipperOrderStatus == ShipperOrderStatus.ON_GOING){
			accountServer.getDriver(order.receiver.id, new NetMessageResponseHandler() {
				
				@Override
				public void onSuccess(NetMessage netMessage) {
					if (netMessage.getCode() == 0){
						driver = new Gson().fromJson(netMessage.getData(), Driver.class);
						tvShopName.setText(driver.driverName + "答应");
					}
				}
				
				@Override
				public void onFailure(String error, String message) {
					showToast(message);
				}
			});
		}
	}

	private void initListener() {
		// One listener serves all four views and tells them apart by reference in onClick.
		orderedClickListener = new OrderedClickListener();
		ivReturn.setOnClickListener(orderedClickListener);
		tvCancel.setOnClickListener(orderedClickListener);
		tvShopName.setOnClickListener(orderedClickListener);
		tvCommodityMoney.setOnClickListener(orderedClickListener);
	}

	private final class OrderedClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == ivReturn) {
				finish();
			} else if (v == tvCancel) {
				cancelOrder();
			} else if (v == tvShopName) {
				clickTvShopName();
			} else if (v == tvCommodityMoney) {
				UISkip.skipToOrderDetailsActivity(OrderedActivity.this, order, position);
			}
		}
	}

	// 取消订单
	private void cancelOrder() {
		// The AlertDialog is created once and reused; each call sets its text again and replaces
		// its click listener.
		if (dialog == null){
			dialog = new AlertDialog(OrderedActivity.this);
		}
		dialog.setAlert("取消订单？");
		dialog.setAlertClickListener(new AlertDialog.AlertClickListener() {
			
			@Override
			public void sure() {
				// This local ProgressDialog shadows the dialog field, so dismiss in the callbacks
				// closes the spinner, not the alert.
				final ProgressDialog dialog = ProgressDialog
						.show(OrderedActivity.this, null, null);
				orderServer.cancelOrder(order.id, accountId, new NetMessageResponseHandler() {
					
					@Override
					public void onSuccess(NetMessage netMessage) {
						dialog.dismiss();
						if (netMessage.getCode() == 0){
							Toast.makeText(getApplicationContext(), "取消订单成功！", Toast.LENGTH_LONG).show();
							// Only a caller that passed a list position gets the order back, with
							// its status set locally to CANCELED so that list entry can be
							// updated; either way the screen closes after a successful cancel.
							if (position>=0){
								order.shipperOrderStatus = ShipperOrderStatus.CANCELED;
								Intent data = new Intent();
								data.putExtra("order", order);
								setResult(Activity.RESULT_OK, data);
							}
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
	
	// 点击tvShopName
	private void clickTvShopName() {
		// While the order waits for a choice, a tap opens the grabber list. In any other status it
		// only shows a toast when no driver is known, and otherwise does nothing.
		if (order.shipperOrderStatus == ShipperOrderStatus.WAIT_FOR_CHOICE){
			if (drivers == null || drivers.size() == 0){
				showToast("还没有人抢单");
			} else {
				final StaffAdapter adapter = new StaffAdapter(OrderedActivity.this,drivers, order.orderType);
				final ListDialog dialog = new ListDialog(this);
				dialog.setTitle("已抢单司机列表");
				dialog.setMenuItems(adapter);
				
				// Each row's choice goes through choiceReceiver, which closes this list only on
				// success, so the user can pick again after an error.
				adapter.setChoiceListener(new StaffAdapter.ChoiceListener() {
					
					@Override
					public void choice(Driver driver) {
						choiceReceiver(driver, dialog);
					}
				});
				dialog.show();
			}
		} else {
			if (driver == null){
				showToast("还没选择服务人员");
			}
		}
		
	}
	
	private void choiceReceiver(final Driver driver,final ListDialog dialog) {
		// Reads the account id from UserData again; it comes from the same source as the accountId
		// field.
		String accountId = UserData.getAccountData(getApplicationContext()).getAccountId();
		final ProgressDialog progressDialog = ProgressDialog.show(OrderedActivity.this, null, null);
		orderServer.choiceReceiver(order.id, accountId, driver.account.id, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				progressDialog.dismiss();
				// 0,选择成功；其他，选择失败
				if (netMessage.getCode() == 0){
					dialog.dismiss();
					showToast("选择成功");
					// The qualified name is needed because the parameter shadows the field.
					OrderedActivity.this.driver = driver;
					// A successful reply's data is parsed as the updated Order, which is then
					// passed to ConfirmOrderActivity; this screen is not finished.
					order = new Gson().fromJson(netMessage.getData(), Order.class);
					tvShopName.setText(driver.driverName+"答应");
					Intent intent = new Intent(OrderedActivity.this,ConfirmOrderActivity.class);
					intent.putExtra("order", order);
					startActivity(intent);
				} else {
					showToast(netMessage.getMsg());
				}
				
			}
			
			@Override
			public void onFailure(String error, String message) {
				progressDialog.dismiss();
				showToast(ToastMsgConstants.FailureMessage);
			}
		});
	}
	
	// 百度地图加载完毕后，把周边司机坐标添加到图上
		private BaiduMap.OnMapLoadedCallback mapLoadCallBack = new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				getAroundDrivers();
			}

		};

		/**
		 * 获取周边司机
		 */
		private void getAroundDrivers() {
			// The lookup is centred on the location stored in UserData; a failure is ignored and
			// leaves the map untouched.
			double latitude = UserData.getAccountData(getApplicationContext())
					.getLatitude();
			final double longitude = UserData.getAccountData(getApplicationContext())
					.getLongitude();
			AccountServer accountServer = new AccountServer();
			accountServer.getAroundDrivers(latitude, longitude,
					new NetMessageResponseHandler() {
						@Override
						public void onSuccess(NetMessage netMessage) {
							if (netMessage.getCode() == 0) {
								locationLists = new Gson().fromJson(netMessage.getData(),
										new TypeToken<List<Location>>() {
										}.getType());
								if (locationLists != null
										&& locationLists.size() > 0) {
									// addOverlay runs only when at least one driver is returned,
									// so an empty reply neither recentres nor clears the map.
									addOverlay();
								}
							}
						}

						@Override
						public void onFailure(String error, String message) {
						}
					});
		}
		/**
		 * Recentres on the stored location at zoom level 15, clears all overlays, then adds one
		 * marker for the user and one ic_service marker for each entry in locationLists. Clearing
		 * first keeps repeated calls from stacking markers.
		 */
		public void addOverlay() {
			double latitude = UserData.getAccountData(getApplicationContext())
					.getLatitude();
			double longitude = UserData.getAccountData(getApplicationContext())
					.getLongitude();
			LatLng latLng = new LatLng(latitude, longitude);
			// 更新地图
			mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 15f);
			baiduMap.animateMapStatus(mapStatusUpdate);
			baiduMap.clear();

			// 在地图上显示手机定位到的位置
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.my_location);
			OverlayOptions option = new MarkerOptions().position(latLng).icon(
					bitmap);
			baiduMap.addOverlay(option);

			// 在地图上显示周边司机位置
			if (locationLists == null || locationLists.size() <= 0) {
				return;
			}
			// One descriptor is shared by all the driver markers.
			BitmapDescriptor bitmap2 = BitmapDescriptorFactory
					.fromResource(R.drawable.ic_service);
			for (Location location : locationLists) {
				LatLng latLng2 = new LatLng(location.getLatitude(), location
						.getLongitude());
				OverlayOptions option2 = new MarkerOptions().position(latLng2)
						.icon(bitmap2);
				baiduMap.addOverlay(option2);
			}
		}

		@Override
		protected void onDestroy() {
			// Both receivers registered in initData are unregistered here. Each unregister must
			// match an earlier register, or Android throws IllegalArgumentException.
			mapView.onDestroy();
			unregisterReceiver(orderPaid);
			unregisterReceiver(orderGrab);
			super.onDestroy();
		}
		
		/**
		 * Long toast shown through the application context.
		 */
		private void showToast(String msg){
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
}
