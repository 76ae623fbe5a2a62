/*
 * Shows the home map: each Baidu location fix recentres the map, stores the coordinates in
 * UserData and triggers a nearby-driver request, whose reply redraws the own-position marker plus
 * one marker per driver. A long press moves the own marker to the pressed point and
 * reverse-geocodes it into userLocation's address. The buttons open the side menu or the order
 * lists. onCreateView must run initData, initView and initListener in that order, and onDestroy
 * stops location updates and nulls mapView so that late callbacks are ignored.
 */
package com.galsabex.xiaoliang.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.MainActivity;
import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.Advertisement;
import com.galsabex.xiaoliang.bean.Location;
import com.galsabex.xiaoliang.constant.MapConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.util.UISkip;

import java.util.List;

/**
 * 主页
 */
public class MainFragment extends Fragment {

	private MainActivity mainActivity = null;
	private View view;
	private ImageView ivMenu;
	private MapView mapView;// 地图
	private BaiduMap baiduMap;
	private UiSettings uiSettings;
	private LinearLayout llSpecialTrain, llLTL;
	private GeoCoder mSearch = null;
	/**
	 * Last reverse-geocoded address, built by concatenating city, district, street and street
	 * number.
	 */
	private String address;
	private MapStatusUpdate mapStatusUpdate;// 地图状态更新
	private LocationClient locationClient;
	/**
	 * Replaced by each location fix and moved by long presses; it is created in initData so it is
	 * non-null before any listener is registered.
	 */
	private BDLocation userLocation = null;
	/**
	 * Drivers from the latest successful reply; addOverlay reads it to draw the driver markers.
	 */
	private List<Location> locationLists;
	/**
	 * Screen density read in initData; getDensityDpiImageURL picks an ad image size by it.
	 */
	private int densityDpi;
	private View.OnClickListener mainClickListener;

	private AnimationDrawable animationDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_main, container, false);

		// initData comes first because initView's listeners use userLocation; initView comes
		// before initListener because the click listener is attached to views found there.
		initData();
		initView();
		initListener();

		return view;
	}

	private void initData() {
		userLocation = new BDLocation();
		mainActivity = (MainActivity) getActivity();
		DisplayMetrics metric = new DisplayMetrics();
		// Fills metric from the default display; densityDpi then holds, for example, 320 on an
		// xhdpi screen.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		densityDpi = metric.densityDpi;
	}

	private void initView() {
		ivMenu = (ImageView) view.findViewById(R.id.imageView_menu);

		llSpecialTrain = (LinearLayout) view.findViewById(R.id.linearLayout_special_train);
		llLTL = (LinearLayout) view.findViewById(R.id.linearLayout_ltl);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);// 绑定监听事件

		mapView = (MapView) view.findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setOnMapLongClickListener(longClickListener);
		// The MapView's built-in zoom buttons are found among its children and made invisible,
		// leaving gestures for zooming.
		int count = mapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		uiSettings = baiduMap.getUiSettings();
		uiSettings.setRotateGesturesEnabled(false);// 禁用手势旋转
		uiSettings.setOverlookingGesturesEnabled(false);// 禁用俯视角
		uiSettings.setCompassEnabled(false);// 禁用指南针
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		locationClient = new LocationClient(getActivity());
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);// 设置是否需要地址信息
		// bd09ll asks for fixes in Baidu's latitude/longitude system, the one the map's LatLng
		// positions are drawn in.
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationClient.setLocOption(option);
		// start begins the client and requestLocation asks for a fix; each result arrives in
		// locationListener.
		locationClient.start();
		locationClient.requestLocation();
	}

	private void initListener() {
		mainClickListener = new MainClickListener();
		ivMenu.setOnClickListener(mainClickListener);
		llSpecialTrain.setOnClickListener(mainClickListener);
		llLTL.setOnClickListener(mainClickListener);
	}

	/**
	 * 广告界面跳转
	 * @param advertisement
	 */
	private void clickAd(Advertisement advertisement) {
		Uri content_url = null;

		if (advertisement != null) {
			content_url = Uri.parse(advertisement.getClickURL());
		} else {
			content_url = Uri.parse("http://www.adhost.example");
		}

		if (!content_url.toString().startsWith("http://")) {
			Toast.makeText(mainActivity, "广告地址错误", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(content_url);
			startActivity(intent);
		}
	}

	/**
	 * 获取附近司机
	 */
	private void getAroundDrivers() {
		// Uses the coordinates locationListener last stored in UserData, not userLocation, so a
		// long-pressed point does not change the search centre.
		double latitude = UserData.getAccountData(getActivity()).getLatitude();
		double longitude = UserData.getAccountData(getActivity()).getLongitude();
		new AccountServer().getAroundDrivers(latitude, longitude, new NetMessageResponseHandler() {

			@Override
			public void onSuccess(NetMessage netMessage) {
				// Code 0 means success, and only then is data parsed. A null or empty list leaves
				// the map unchanged, and so does a reply after onDestroy has nulled mapView.
				if (netMessage.getCode() == 0) {
					Gson gson = new Gson();
					locationLists = gson.fromJson(netMessage.getData(), new TypeToken<List<Location>>() {
					}.getType());
					if (locationLists != null && locationLists.size() > 0 && mapView != null) {
						addOverlay();
					}
				} else {
					// getActivity is null once the fragment is detached, so the toast is skipped
					// then.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "获取附近司机信息失败," + netMessage.getMsg(), Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取附近司机信息失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 获取当前设备的广告数据
	 * @param advertisement
	 * @return
	 */
	private String getDensityDpiImageURL(Advertisement advertisement) {
		String imageURL = null;
		// Maps screen density to an image size: 160 gives the min image, 240 middle, 320 big, 480
		// super big; any other value, such as 213 or 640, falls back to the min image.
		// advertisement must not be null.
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:// 160
			imageURL = advertisement.getMinImageURL();
			break;
		case DisplayMetrics.DENSITY_HIGH:// 240
			imageURL = advertisement.getMiddleImageURL();
			break;
		case DisplayMetrics.DENSITY_XHIGH:// 320
			imageURL = advertisement.getBigImageURL();
			break;
		case DisplayMetrics.DENSITY_XXHIGH:// 480
			imageURL = advertisement.getSuperBigImageURL();
			break;
		default:// 其他分辨率暂选160
			imageURL = advertisement.getMinImageURL();
		}
		return imageURL;
	}

	/**
	 * 添加多个图标
	 */
	public void addOverlay() {
		// Recentres on the UserData position, then clears all overlays and redraws the own marker
		// before adding one service marker per driver, so repeated replies replace the markers
		// rather than accumulate them.
		double latitude = UserData.getAccountData(getActivity()).getLatitude();
		double longitude = UserData.getAccountData(getActivity()).getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);
		mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, MapConstants.zoomLevel);
		baiduMap.animateMapStatus(mapStatusUpdate);

		baiduMap.clear();// 清除覆盖物
		// 自己位置
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.my_location);
		OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
		baiduMap.addOverlay(option);

		if (locationLists != null && locationLists.size() > 0) {
			// One descriptor is shared by all driver markers.
			BitmapDescriptor bitmapService = BitmapDescriptorFactory.fromResource(R.drawable.ic_service);
			for (Location location : locationLists) {
				LatLng shopLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				OverlayOptions shopOption = new MarkerOptions().position(shopLatLng).icon(bitmapService);
				baiduMap.addOverlay(shopOption);
			}
		}
	}

	private BaiduMap.OnMapLoadedCallback mapLoadCallBack = new BaiduMap.OnMapLoadedCallback() {

		@Override
		public void onMapLoaded() {
		}
	};

	/**
	 * 定位回调
	 */
	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// A null mapView means onDestroy has run, so the fix is dropped.
			if (bdLocation == null || mapView == null) {
				return;
			}

			userLocation = bdLocation;

			LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			// Stored before getAroundDrivers, which reads these UserData coordinates as the search
			// centre.
			UserData.getAccountData(getActivity()).setLatitude(latLng.latitude);
			UserData.getAccountData(getActivity()).setLongitude(latLng.longitude);
			mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, MapConstants.zoomLevel);
			baiduMap.animateMapStatus(mapStatusUpdate);

			// Exceptions from clearing are printed and ignored so that the own marker is still
			// drawn.
			try {
				baiduMap.clear();// 清除覆盖物
			} catch (Exception e) {
				e.printStackTrace();
			}

			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.my_location);
			OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
			baiduMap.addOverlay(option);

			// Every fix issues a new drivers request; its reply redraws the map through
			// addOverlay.
			getAroundDrivers();
		}
	};
	/**
	 * 地图长按事件
	 */
	private BaiduMap.OnMapLongClickListener longClickListener = new BaiduMap.OnMapLongClickListener() {

		@Override
		public void onMapLongClick(LatLng latLng) {
			// Only the own marker is redrawn, so driver markers disappear until the next
			// successful drivers reply.
			baiduMap.clear();// 清除覆盖物

			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.my_location);
			OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
			baiduMap.addOverlay(option);

			mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
			baiduMap.animateMapStatus(mapStatusUpdate);

			// The result arrives asynchronously in onGetReverseGeoCodeResult, which writes the
			// address into userLocation.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));

			// Only userLocation moves; UserData keeps the last fix, so addOverlay and
			// getAroundDrivers still centre on that fix.
			userLocation.setLatitude(latLng.latitude);
			userLocation.setLongitude(latLng.longitude);
		}
	};

	/**
	 * 地理编码监听
	 */
	private OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {

		/**
		 * 地址转换经纬度
		 */
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		/**
		 * 经纬度转换地址
		 */
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A failed lookup only prints a message and leaves the previous address in place.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				System.out.println("抱歉，未能找到结果");
				return;
			} else {
				ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
				// Parts are joined with no separator, so city, district, street and number run
				// together in one string.
				address = addressComponent.city + addressComponent.district + addressComponent.street + addressComponent.streetNumber;
				userLocation.setAddrStr(address);
			}
		}
	};

	private final class MainClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// ivMenu toggles MainActivity's menu; the two rows open order lists typed WHOLE and
			// BULKLOAD.
			if (v == ivMenu) { // 菜单(我)
				mainActivity.toggle();
			} else if (v == llSpecialTrain) { // 专车
				UISkip.skipToCarSourceListActivity(getActivity(), OrderType.WHOLE);
			} else if (v == llLTL) { // 拼货
				UISkip.skipToLogisticsListActivity(getActivity(), OrderType.BULKLOAD);
			}
		}

	}

	@Override
	public void onPause() {
		// The MapView's own lifecycle is forwarded from each matching fragment callback.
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
		// Location updates stop and the listener is unregistered before the map is torn down;
		// nulling mapView afterwards is what the null checks in locationListener and
		// getAroundDrivers rely on.
		locationClient.stop();
		if (mSearch != null) {
			mSearch.destroy();
		}
		locationClient.unRegisterLocationListener(locationListener);
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;

		super.onDestroy();
	}
}
