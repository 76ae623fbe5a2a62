/*
 * Lists the account's recharge and consumption records, filtered by the consumptionType extra, in
 * a pull-to-refresh list that loads page by page. Pulling down reloads page 1 and replaces the
 * list, and pulling up appends the next page; both share the page counter and the arrayList that
 * the adapter reads. A long press asks for confirmation and deletes the record on the server,
 * removing it locally only after a success reply.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.TradeRecord;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.ConsumptionType;
import com.galsabex.xiaoliang.netserver.TradeServer;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshBase;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshListView;
import com.galsabex.xiaoliang.ui.adapter.RechargeRecordsAdapter;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordActivity extends Activity {
	
	private ImageView ivReturn;
	private PullToRefreshListView pullRefreshListView;
	private ListView lvRechargeRecords;
	
	private RechargeRecordsAdapter rechargeRecordsAdapter;
	/**
	 * Backing list given to the adapter once in initView. It is cleared and refilled in place,
	 * never replaced, so the adapter always reads the same list.
	 */
	private ArrayList<TradeRecord> arrayList;
	/**
	 * Next page to request. For example, initRecords resets it to 1 and sets it to 2 after a
	 * non-empty reply; the next pull-up then requests page 2 and moves it to 3.
	 */
	private int page = 1;
	private String accountId;
	private TradeServer tradeServer = new TradeServer();
	
	/**
	 * Null when the launching intent lacks the extra; it is passed unchanged to getTradeRecords.
	 */
	private ConsumptionType consumptionType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_record);
		
		initData();
		initView();
		initListener();
		
		getData();
	}

	private void getData() {
		
		initRecords();
	}

	private void initData() {
		arrayList = new ArrayList<TradeRecord>();
		accountId = UserData.getAccountData(this).getAccountId();
		consumptionType = (ConsumptionType) getIntent().getSerializableExtra("consumptionType");
	}

	private void initView() {
		ivReturn = (ImageView)findViewById(R.id.imageView_return);
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Mode BOTH enables both pull directions, so one OnRefreshListener2 handles both reloading
        // and loading more.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        lvRechargeRecords = pullRefreshListView.getRefreshableView();
        rechargeRecordsAdapter = new RechargeRecordsAdapter(this, arrayList);
		lvRechargeRecords.setAdapter(rechargeRecordsAdapter);
	}

	private void initListener() {
		ivReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		// 设置刷新事件
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(), System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// 显示最后更新的时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// 初始化获取数据
						initRecords();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(), System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// 显示最后更新的时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// 加载更多列表数据
						getMoreRecords();
					}
				});
		
		lvRechargeRecords.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				
				final AlertDialog dialog = new AlertDialog(RechargeRecordActivity.this);
				dialog.setAlert("确认是否删除？");
				dialog.setAlertClickListener(new AlertDialog.AlertClickListener() {
					
					@Override
					public void sure() {
						// Subtracting one turns the ListView position into an index in arrayList,
						// which assumes one row sits before the first record; the index is used
						// only once the user confirms.
						deleteTradeRecord(position - 1);
					}
				});
				dialog.show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
	}
	
	/**
	 * 初始化充值消费明细
	 */
	private void initRecords() {
		// A non-empty reply replaces all records, while an empty one returns early and leaves the
		// shown list and the page counter unchanged.
		page = 1;
		tradeServer.getTradeRecords(page, accountId, consumptionType,
				new NetMessageResponseHandler() {
					@Override
					public void onSuccess(NetMessage netMessage) {
						// onRefreshComplete runs first in every callback so the pull indicator
						// stops whatever the outcome.
						pullRefreshListView.onRefreshComplete();
						if (netMessage.getCode() == 0) {
							List<TradeRecord> resultList = getTradeRecord(netMessage
									.getData());
							if (resultList == null || resultList.size() <= 0) { // 空数据
								return;
							}
							// 记住当前页数
							page++;
							arrayList.clear();
							arrayList.addAll(resultList);
							// 刷新消息数据
							rechargeRecordsAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getApplicationContext(), netMessage.getMsg(),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						pullRefreshListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "网络异常，请重试！",
								Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * 加载更多 充值消费明细
	 */
	private void getMoreRecords() {
		// Requests the current page without changing it first. page advances only when that page
		// comes back non-empty, so an empty or failed load is retried with the same number.
		tradeServer.getTradeRecords(page, accountId, consumptionType,
				new NetMessageResponseHandler() {
					@Override
					public void onSuccess(NetMessage netMessage) {
						pullRefreshListView.onRefreshComplete();
						if (netMessage.getCode() == 0) {
							List<TradeRecord> resultList = getTradeRecord(netMessage
									.getData());
							if (resultList == null || resultList.size() <= 0) { // 空数据
								return;
							}
							page++;
							arrayList.addAll(resultList);
							rechargeRecordsAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getApplicationContext(), netMessage.getMsg(), Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						pullRefreshListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_LONG)
								.show();
					}
				});
	}
	
	/**
	 * 获取充值消费明细
	 */
	private List<TradeRecord> getTradeRecord(String json) {
		// The TypeToken carries the generic type so Gson builds a List<TradeRecord>; null JSON
		// yields null, which both callers treat as no data.
		return new Gson().fromJson(json,
				new TypeToken<List<TradeRecord>>() {
				}.getType());
	}
	
	/**
	 * 删除充值/消费记录
	 * @param position 选择删除的项
	 */
	private void deleteTradeRecord(int position) {
		// Keeps the record object rather than the index, so the removal after the reply targets
		// this record even if the list was reloaded in the meantime.
		final TradeRecord record = arrayList.get(position);
		tradeServer.deleteTradeRecord(record.id, accountId, new NetMessageResponseHandler() {
			@Override
			public void onSuccess(NetMessage netMessage) {
				if (netMessage.getCode() == 0) {
					arrayList.remove(record);
					rechargeRecordsAdapter.notifyDataSetChanged();
				} else {
					showToast(netMessage.getMsg());
				}
			}

			@Override
			public void onFailure(String error, String message) {
				showToast("网络异常，请重试！");
			}
		});
	}

	private void showToast(String msg)
	{
		// Short toast using the activity context, unlike the long toasts in the load callbacks.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
