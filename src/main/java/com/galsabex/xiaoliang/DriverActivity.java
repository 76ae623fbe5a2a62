/*
 * Shows a driver's profile, overall grade and paged evaluation list for the order passed as the
 * intent extra "order", and lets the user call the driver or open the comment screen. onCreate
 * builds the shared list and adapter, binds views, then fires three independent requests keyed on
 * order.receiver.id: driver profile, aggregate grade and page 1 of evaluations. Pull-down reloads
 * from page 1 and replaces the list, while pull-up appends the page at pageIndex. A comment
 * returned by the comment screen with result code 200 is inserted locally at the top instead of
 * reloading.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Driver;
import com.galsabex.xiaoliang.bean.DriverEvaluateRecord;
import com.galsabex.xiaoliang.bean.Evaluate;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.enums.ShipperOrderStatus;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.netserver.EvaluateServer;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshBase;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshListView;
import com.galsabex.xiaoliang.ui.adapter.EvaluateAdapter;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.ImageLoadOptions;
import com.galsabex.xiaoliang.util.PhoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

/**
 * APP-驾驶员界面
 *
 */
public class DriverActivity extends Activity {

	private ImageView ivReturn;// 返回键
	private TextView tvOrderName;
	private TextView tvOrderTime;
	private RatingBar rbComment;
	private TextView staffName;// 驾驶员名字
	private ImageView ivHeadImg;// 驾驶员头像
	private ImageView ivCall;// 电话按钮
	private PullToRefreshListView lvEvaluate;// 评价记录
	private Button commentButton;// 评价按钮

	private Driver driver;// 驾驶员
	private Order order;// 订单
	/**
	 * Next page to request: initEvaluateRecords resets it to 1, and it advances only after a
	 * non-empty page arrives, so an empty or failed load-more asks for the same page again next
	 * time.
	 */
	private int pageIndex = 1;
	/**
	 * The same list instance is handed to the adapter, and every update mutates it in place and
	 * then calls notifyDataSetChanged.
	 */
	private List<Evaluate> evaluates;// 评价记录
	private EvaluateAdapter evaluateAdapter;// 评价记录adapter
	private EvaluateServer evaluateServer;
	private AccountServer accountServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver);

		// initData must run first: initView reads order and attaches evaluateAdapter, and both are
		// created there. It also sends the first page request, whose reply handler uses lvEvaluate,
		// which initView assigns.
		initData();
		initView();
		initListener();
		// Puts the list into its refreshing state; the page handlers end it with
		// onRefreshComplete.
		lvEvaluate.setRefreshing(false);

	}

	private void initData() {
		// Everything below dereferences order and order.receiver, so this screen requires the
		// extra to be present.
		order = (Order) getIntent().getSerializableExtra("order");
		evaluateServer = new EvaluateServer();
		accountServer = new AccountServer();
		evaluates = new LinkedList<>();
		evaluateAdapter = new EvaluateAdapter(this, evaluates);
		initEvaluateRecords();
	}

	private void initView() {
		commentButton = (Button) findViewById(R.id.button_comment);
		// The comment button stays visible only for an order that is not yet evaluated and whose
		// status is none of these four.
		if (order.evaluated
				|| order.shipperOrderStatus == ShipperOrderStatus.WAIT_FOR_GRAB
				|| order.shipperOrderStatus == ShipperOrderStatus.CANCELED
				|| order.shipperOrderStatus == ShipperOrderStatus.ON_GOING
				|| order.shipperOrderStatus == ShipperOrderStatus.WAIT_FOR_CHOICE) {
			commentButton.setVisibility(View.GONE);
		}
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvOrderName = (TextView) findViewById(R.id.textView_order_name);
		tvOrderTime = (TextView) findViewById(R.id.textView_order_time);
		rbComment = (RatingBar) findViewById(R.id.ratingBar_appraisal);
		staffName = (TextView) findViewById(R.id.textView_name);
		ivHeadImg = (ImageView) findViewById(R.id.imageView_head_img);
		ivCall = (ImageView) findViewById(R.id.imageView_call);
		lvEvaluate = (PullToRefreshListView) findViewById(R.id.listView_evaluate);
		lvEvaluate.setMode(PullToRefreshBase.Mode.BOTH);
		lvEvaluate.setAdapter(evaluateAdapter);
		tvOrderName.setText("货物名称：" + order.goodsName);
		tvOrderTime.setText("发货时间："
				+ DateUtils.getShortDate(order.appointmentDate));

		// Profile request: on code 0 the name and avatar are filled, a null parse leaves the
		// layout defaults, another code shows the server message, and a failure is silent.
		accountServer.getDriver(order.receiver.id,
				new NetMessageResponseHandler() {
					@Override
					public void onSuccess(NetMessage netMessage) {
						if (netMessage.getCode() == 0) {
							driver = new Gson().fromJson(netMessage.getData(),
									Driver.class);
							if (driver != null) {
								staffName.setText(driver.driverName);
								ImageLoader.getInstance().displayImage(
										driver.headImg,
										ivHeadImg,
										ImageLoadOptions
												.getOptions(R.drawable.ic_picture));
							}
						} else {
							showToast(netMessage.getMsg());
						}
					}

					@Override
					public void onFailure(String error, String message) {
					}
				});

		// Aggregate grade request: the integer-like grade is cast to float for the bar, e.g. 4
		// becomes 4.0 stars, and a non-zero code is ignored while a failure shows its message.
		evaluateServer.getStaffEvaluateRecord(order.receiver.id,
				new NetMessageResponseHandler() {
					@Override
					public void onSuccess(NetMessage netMessage) {
						if (netMessage.getCode() == 0) {

							DriverEvaluateRecord evaluateRecord = new Gson()
									.fromJson(netMessage.getData(),
											DriverEvaluateRecord.class);
							if (evaluateRecord != null) {
								rbComment.setRating((float) evaluateRecord.grade);
							}
						}
					}

					@Override
					public void onFailure(String error, String message) {
						showToast(message);
					}
				});
	}

	private void initListener() {
		ivReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials order.receiver.account, not the account of the driver fetched above.
				PhoneUtils.call(DriverActivity.this, order.receiver.account);
			}
		});
		lvEvaluate
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initEvaluateRecords();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getMoreEvaluateRecords();
					}

				});
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DriverActivity.this,
						CommentActivity.class);
				intent.putExtra("order", order);
				// onActivityResult does not check this request code; it reacts only to result code
				// 200.
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On result 200 the returned evaluation is placed at index 0 so it shows first without a
		// reload, and the button is hidden so another comment cannot be started here.
		if (200 == resultCode) {
			Evaluate evaluate = (Evaluate) data.getSerializableExtra("evaluate");
			evaluates.add(0, evaluate);
			evaluateAdapter.notifyDataSetChanged();
			commentButton.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取评价记录信息
	 */
	private void initEvaluateRecords() {
		// Reset before the request so it asks for page 1; if page 1 returns records, pageIndex
		// becomes 2 and the next pull-up asks for page 2.
		pageIndex = 1;
		evaluateServer.getStaffEvaluateRecords(order.receiver.id, pageIndex,
				new NetMessageResponseHandler() {

					@Override
					public void onSuccess(NetMessage netMessage) {
						// Ends the refresh indicator before any branch, so it stops on every
						// reply, including error codes.
						lvEvaluate.onRefreshComplete();
						if (netMessage.getCode() == 0) {
							List<Evaluate> list = new Gson().fromJson(
									netMessage.getData(),
									new TypeToken<List<Evaluate>>() {
									}.getType());
							// An empty first page keeps the current list and pageIndex at 1 and
							// only shows a "no comments yet" toast.
							if (list != null && list.size() > 0) {
								pageIndex++;
								// Clearing before addAll replaces the contents, so pull-down never
								// duplicates records already shown.
								evaluates.clear();
								evaluates.addAll(list);
								evaluateAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(),
										"暂时还没有评论", Toast.LENGTH_LONG).show();
							}
						} else {
							showToast(netMessage.getMsg());
						}
					}

					@Override
					public void onFailure(String error, String message) {
						lvEvaluate.onRefreshComplete();
						showToast(message);
					}
				});
	}

	/**
	 * 加载更多评价记录
	 */
	private void getMoreEvaluateRecords() {
		// Uses pageIndex as left by the last successful page, with no reset.
		evaluateServer.getStaffEvaluateRecords(order.receiver.id, pageIndex,
				new NetMessageResponseHandler() {

					@Override
					public void onSuccess(NetMessage netMessage) {
						lvEvaluate.onRefreshComplete();
						if (netMessage.getCode() == 0) {
							List<Evaluate> list = new Gson().fromJson(
									netMessage.getData(),
									new TypeToken<List<Evaluate>>() {
									}.getType());
							// An empty page changes nothing and shows no message, leaving
							// pageIndex for the next attempt.
							if (list != null && list.size() > 0) {
								pageIndex++;
								evaluates.addAll(list);
								evaluateAdapter.notifyDataSetChanged();
							}
						} else {
							showToast(netMessage.getMsg());
						}
					}

					@Override
					public void onFailure(String error, String message) {
						lvEvaluate.onRefreshComplete();
						showToast(message);
					}
				});
	}

	/**
	 * Uses the application context with a short duration; a null server message is passed through
	 * as is.
	 */
	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
