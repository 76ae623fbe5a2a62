/*
 * Shows the tracking steps for an order passed in the intent under "order", the driver's company
 * name, and a button to call that driver. initData asks OrderServer for logistics records by order
 * id and appends each descriptionStr to the list given to the adapter. initView attaches that
 * adapter and requests the driver by the order receiver's id. The call button can dial only after
 * that driver request has succeeded.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Driver;
import com.galsabex.xiaoliang.bean.LogisticsInfo;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.ui.adapter.WayInfoAdapter;
import com.galsabex.xiaoliang.util.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public class InputWayInfoActivity extends Activity {

	private ImageView ivReturn;
	private TextView tvCompanyName;
	private ListView lvTracking;
	private Button btnCall;
	private ArrayList<String> arrayList;
	private View.OnClickListener clickListener;
	private WayInfoAdapter wayInfoAdapter;
	private OrderServer orderServer;
	private AccountServer accountServer;
	private Order order;
	private Driver driver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_way_info);
		// initData must run first, because initView sets the adapter and uses accountServer, and
		// both are created there.
		initData();
		initView();
		initListener();
		setData();
	}

	private void initData() {
		orderServer = new OrderServer();
		order = (Order) getIntent().getSerializableExtra("order");
		arrayList = new ArrayList<String>();
		// arrayList is passed to the adapter here and later filled in place, followed by
		// notifyDataSetChanged, rather than being replaced.
		wayInfoAdapter = new WayInfoAdapter(this, arrayList);
		accountServer = new AccountServer();
		orderServer.getLogisticsInfo(order.id, new NetMessageResponseHandler() {
			@Override
			public void onSuccess(NetMessage netMessage) {
				if (netMessage.getCode() == 0) {
					String data = netMessage.getData();
					List<LogisticsInfo> list = new Gson().fromJson(data,
							new TypeToken<List<LogisticsInfo>>() {
							}.getType());
					// An empty or null reply list leaves the tracking list blank without any
					// message; a non-zero code shows the server's message instead.
					if (list != null && list.size() > 0) {
						for (LogisticsInfo logisticsInfo : list) {
							arrayList.add(logisticsInfo.descriptionStr);
						}
						wayInfoAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(getApplicationContext(), netMessage.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvCompanyName = (TextView) findViewById(R.id.textview_company_name);
		lvTracking = (ListView) findViewById(R.id.listview_tracking);
		lvTracking.setAdapter(wayInfoAdapter);
		btnCall = (Button) findViewById(R.id.button_call);

		// A failed or non-zero reply leaves driver null, and the call button answers that with a
		// toast.
		accountServer.getDriver(order.receiver.id,
				new NetMessageResponseHandler() {

					@Override
					public void onSuccess(NetMessage netMessage) {
						if (netMessage.getCode() == 0) {
							driver = new Gson().fromJson(netMessage.getData(),
									Driver.class);
							tvCompanyName.setText(driver.companyName);

						}
					}

					@Override
					public void onFailure(String error, String message) {
					}
				});
	}

	private void initListener() {
		clickListener = new MyClickListener();
		ivReturn.setOnClickListener(clickListener);
		btnCall.setOnClickListener(clickListener);

	}

	private void setData() {
	}

	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == ivReturn) {
				finish();
			} else if (v == btnCall) {

				// Dials only when the driver has loaded with a non-empty phone number; otherwise
				// it shows the empty-number toast.
				if (driver != null && !TextUtils.isEmpty(driver.contactTel)) {
					PhoneUtils.call(InputWayInfoActivity.this, driver.contactTel);
				} else {
					Toast.makeText(getApplicationContext(), "对不起，你所拨打的电话是空号",
							Toast.LENGTH_SHORT).show();

				}

			}

		}

	}

}
