/*
 * Shows a paged, pull-to-refresh list of car sources and lets the user filter it by departure,
 * destination, car length, and a second dialog of load date, car type and grade. The filter values
 * live in fields that every request passes to CarSourceServer.getCarSource. Each filter change
 * calls initCarSources, which restarts at page 1 and replaces the list, while pulling up calls
 * getMoreCarSources to append the page held in pageIndex. Both paths write into carSources, the
 * same list the adapter displays, and then notify the adapter. The intent extra "orderType" picks
 * the title and the screen that the order button opens.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.CarSource;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.listener.OnSelectAreaListener;
import com.galsabex.xiaoliang.netserver.CarSourceServer;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshBase;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshListView;
import com.galsabex.xiaoliang.ui.adapter.CarSourceAdapter;
import com.galsabex.xiaoliang.ui.dialog.CarScoureMoreDialog;
import com.galsabex.xiaoliang.ui.dialog.SelectCityDialog;
import com.galsabex.xiaoliang.util.UISkip;

import java.util.LinkedList;
import java.util.List;

public class CarSourceListActivity extends Activity {

	private ImageView ivReturn, ivDriverGo;
	private PullToRefreshListView lvDriver;
	private RelativeLayout rlDriverDeparture, rlDriverDestination,
			rlDriverSize;
	private TextView tvDriverProvince, tvDriverDestination, tvDriverSize,
			tvTitle, tvOrder;

	private OrderType orderType;

	private List<CarSource> carSources;
	private CarSourceAdapter carSourceAdapter;

	private CarSourceListener carSourceListener;
	private CarSourceServer carSourceServer;

	private SelectCityDialog selectCityDialog;
	private CarScoureMoreDialog carSourceMoreDialog;

	/**
	 * Next page to request. It is reset to 1 before a first-page load and advanced only after a
	 * reply with at least one item, so after a non-empty first page it is 2 and the next pull-up
	 * asks for page 2.
	 */
	private int pageIndex = 1;

	/**
	 * Filter values sent with every request; each stays null until a dialog sets it.
	 */
	private String startPointProvince = null;
	private String startPointCity = null;
	private String destinationProvince = null;
	private String destinationCity = null;
	private String carType = null;
	private String carSize = null;
	private String carLoadDate = null;
	/**
	 * Grade filter passed as reputation; starts at 1 and is replaced by the grade from the
	 * more-filters dialog.
	 */
	private double reputation = 1;

	/**
	 * Only carSize is written to this object in this class, from the car length dialog.
	 */
	private Order order = new Order();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_source_list);
		initData();
		initView();
		initListener();
		// Shows the refreshing indicator and loads the first page through the pull-down listener.
		// onRefreshComplete in the load callbacks clears it.
		lvDriver.setRefreshing(false);
	}

	private void initData() {
		// May be null if the extra is missing, and then neither the title branch nor the order
		// button branch applies.
		orderType = (OrderType) getIntent().getSerializableExtra("orderType");

		carSourceServer = new CarSourceServer();
		carSources = new LinkedList<CarSource>();
		// The adapter holds this same list instance, so later clear and addAll calls followed by
		// notifyDataSetChanged update the view without handing it a new list.
		carSourceAdapter = new CarSourceAdapter(this, carSources);
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		ivDriverGo = (ImageView) findViewById(R.id.imageView_driver_go);

		rlDriverDeparture = (RelativeLayout) findViewById(R.id.relativeLayout_driver_departure);
		rlDriverDestination = (RelativeLayout) findViewById(R.id.relativeLayout_driver_destination);
		rlDriverSize = (RelativeLayout) findViewById(R.id.relativeLayout_driver_size);

		tvDriverProvince = (TextView) findViewById(R.id.textView_driver_departure);
		tvDriverDestination = (TextView) findViewById(R.id.textView_driver_destination);
		tvDriverSize = (TextView) findViewById(R.id.textView_driver_size);
		tvTitle = (TextView) findViewById(R.id.textView_driver_list_title);
		tvOrder = (TextView) findViewById(R.id.textView_order);

		lvDriver = (PullToRefreshListView) findViewById(R.id.listView_car_source);
		// BOTH enables pull-down and pull-up, which drive the two methods of the
		// OnRefreshListener2 below.
		lvDriver.setMode(PullToRefreshBase.Mode.BOTH);
		lvDriver.setAdapter(carSourceAdapter);

		if (orderType == OrderType.BULKLOAD) {
			tvTitle.setText("零担司机列表");
		} else if (orderType == OrderType.WHOLE) {
			tvTitle.setText("整车司机列表");
		}
	}

	private void initListener() {
		carSourceListener = new CarSourceListener();
		rlDriverDeparture.setOnClickListener(carSourceListener);
		rlDriverDestination.setOnClickListener(carSourceListener);
		rlDriverSize.setOnClickListener(carSourceListener);
		ivDriverGo.setOnClickListener(carSourceListener);

		ivReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvDriver.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initCarSources();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMoreCarSources();
			}

		});
		lvDriver.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions reported here are one ahead of carSources, so a tap at position 1
				// opens carSources.get(0).
				UISkip.skipToCarSourceActivity(CarSourceListActivity.this, carSources.get(position-1));
			}
		});
		tvOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any other orderType, including null, makes the tap do nothing.
				if (orderType == OrderType.BULKLOAD) {
					UISkip.skip(false, CarSourceListActivity.this,
							LTLActivity.class);
				} else if (orderType == OrderType.WHOLE) {
					UISkip.skip(false, CarSourceListActivity.this,
							VehicleActivity.class);
				}
			}
		});
	}

	private void dlgChooseCarLength() {
		final String[] carLengths = getResources().getStringArray(
				R.array.car_lenth);
		new AlertDialog.Builder(this).setTitle("选择车长")
				.setItems(carLengths, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// which is the tapped row's index into the same array, so the label and
						// the filter get the same string.
						tvDriverSize.setText(carLengths[which]);
						carSize = carLengths[which];
						order.carSize = carSize;
						// Changing the length reloads from page 1 with the new filter.
						initCarSources();
					}
				}).setNegativeButton(R.string.content_cancel, null).show();
	}

	private void initCarSources() {
		Log.i("DriverListActivity", "startPointProvince=" + startPointProvince);
		Log.i("DriverListActivity", "startPointCity=" + startPointCity);
		Log.i("DriverListActivity", "destinationProvice=" + destinationProvince);
		Log.i("DriverListActivity", "destinationCity=" + destinationCity);
		Log.i("DriverListActivity", "carLoadDate=" + carLoadDate);

		// Reset before the request so the first page is asked for. If the reply is empty, it stays
		// 1 and a later pull-up requests page 1 again.
		pageIndex = 1;
		carSourceServer.getCarSource(startPointProvince, startPointCity,
				destinationProvince, destinationCity, carType, carSize,
				carLoadDate, reputation, pageIndex,
				new NetMessageResponseHandler() {

					@Override
					public void onSuccess(NetMessage netMessage) {
						// Only code 0 replaces the list. Any other code shows the server message
						// and leaves the earlier entries in carSources as they were.
						if (netMessage.getCode() == 0) {
							// Clearing only after a code-0 reply keeps the old results visible
							// while the request is in flight and when it returns an error.
							carSources.clear();
							List<CarSource> tempCarSources = new Gson()
									.fromJson(
											netMessage.getData(),
											new TypeToken<List<CarSource>>() {
											}.getType());
							if (tempCarSources != null
									&& tempCarSources.size() > 0) {
								carSources.addAll(tempCarSources);
								pageIndex++;
							} else {
								Toast.makeText(getApplicationContext(),
										"暂时还没有车源信息", Toast.LENGTH_LONG).show();
							}
						} else {
							showToast(netMessage.getMsg());
						}
						carSourceAdapter.notifyDataSetChanged();
						// Ends the refresh indicator that setRefreshing or the pull gesture
						// started; onFailure does the same, so the indicator also clears when the
						// request fails.
						lvDriver.onRefreshComplete();
					}

					@Override
					public void onFailure(String error, String message) {
						lvDriver.onRefreshComplete();
						showToast(message);
					}
				});
	}

	private void getMoreCarSources() {
		// Uses the current filters and pageIndex unchanged, so it continues the listing that
		// initCarSources started.
		carSourceServer.getCarSource(startPointProvince, startPointCity,
				destinationProvince, destinationCity, carType, carSize,
				carLoadDate, reputation, pageIndex,
				new NetMessageResponseHandler() {

					@Override
					public void onSuccess(NetMessage netMessage) {
						lvDriver.onRefreshComplete();
						if (netMessage.getCode() == 0) {
							List<CarSource> moreCarSources = new Gson()
									.fromJson(
											netMessage.getData(),
											new TypeToken<List<CarSource>>() {
											}.getType());
							if (moreCarSources != null
									&& moreCarSources.size() > 0) {
								// Advanced only when items arrive, so an empty page leaves
								// pageIndex where it was and the next pull-up asks for the same
								// page.
								pageIndex++;
								carSources.addAll(moreCarSources);
								carSourceAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(),
										"车源信息已加载完", Toast.LENGTH_LONG).show();
							}
						} else {
							showToast(netMessage.getMsg());
						}
					}

					@Override
					public void onFailure(String error, String message) {
						lvDriver.onRefreshComplete();
						showToast(message);
					}
				});
	}

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles taps on the three filter rows and the more-filters icon by comparing the clicked
	 * view against the fields set in initView.
	 */
	private final class CarSourceListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == rlDriverDeparture) {
				if (selectCityDialog == null) {
					selectCityDialog = new SelectCityDialog(CarSourceListActivity.this);
				}
				// One SelectCityDialog serves both departure and destination, so its listener is
				// replaced on each tap to route the result to the fields of the row that was
				// tapped.
				selectCityDialog.setOnSelectAreaListener(new OnSelectAreaListener() {

							@Override
							public void onSelectedArea(String province,
									String city) {
								startPointProvince = province;
								startPointCity = city;
								// For 全部 the city filter is cleared to null and the province name
								// is shown; otherwise the city is shown. Choosing a province with
								// 全部 therefore sends that province with a null city.
								if (city.equals("全部")) {
									startPointCity = null;
									tvDriverProvince.setText(province);
								} else {
									tvDriverProvince.setText(city);
								}
								initCarSources();
							}

						});
				selectCityDialog.show();
			} else if (v == rlDriverDestination) {
				if (selectCityDialog == null) {
					selectCityDialog = new SelectCityDialog(CarSourceListActivity.this);
				}
				selectCityDialog.setOnSelectAreaListener(new OnSelectAreaListener() {

							@Override
							public void onSelectedArea(String province,
									String city) {
								destinationProvince = province;
								destinationCity = city;

								// Same rule as for departure: 全部 clears the city filter and shows
								// the province.
								if (city.equals("全部")) {
									destinationCity = null;
									tvDriverDestination.setText(province);
								} else {
									tvDriverDestination.setText(city);
								}
								initCarSources();
							}

						});
				selectCityDialog.show();
			} else if (v == rlDriverSize) {
				dlgChooseCarLength();
			} else if (v == ivDriverGo) {
				if (carSourceMoreDialog == null) {
					carSourceMoreDialog = new CarScoureMoreDialog(
							CarSourceListActivity.this);
				}
				carSourceMoreDialog
						.setOnMoreSelectListener(new CarScoureMoreDialog.OnMoreSelectListener() {

							@Override
							public void onMoreSelect(String date, String type,
									float grade) {
								carLoadDate = date;
								carType = type;
								// The float grade widens to the double reputation field.
								reputation = grade;
								// Date, type and grade are applied together, and the list reloads
								// from page 1.
								initCarSources();
							}

						});
				carSourceMoreDialog.show();
			}
		}

	}
}
