/*
 * Lists the user's coupons in a pull-to-refresh list, fed page by page from
 * TradeServer.getUserCoupons. Pulling down reloads from page 1 and replaces the items, and pulling
 * up appends the next page. Both paths share the page counter and the list the adapter was built
 * with, so the list is changed in place and the adapter is notified. onCreate puts the list into
 * refreshing state once the refresh listener is registered.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.UserCoupon;
import com.galsabex.xiaoliang.constant.ToastMsgConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.TradeServer;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshBase;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshListView;
import com.galsabex.xiaoliang.ui.adapter.CouponAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表
 * 
 */

public class CouponActivity extends Activity {

	private ImageView ivReturn;
	private PullToRefreshListView pullRefreshListView;
	/**
	 * The same instance is held by couponAdapter, so it must be changed in place, never
	 * reassigned.
	 */
	private List<UserCoupon> list;
	private CouponAdapter couponAdapter;
	private TradeServer tradeServer = new TradeServer();
	String accountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		initData();
		initView();
		initListener();
		// Placed after initListener so the refresh listener is already registered when the list
		// enters refreshing state.
		pullRefreshListView.setRefreshing(false);
	}

	private void initData() {
		list = new ArrayList<UserCoupon>();
		accountId = UserData.getAccountData(this).getAccountId();
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_coupon);
		couponAdapter = new CouponAdapter(this, list);
		pullRefreshListView.setAdapter(couponAdapter);
	}

	private void initListener() {
		ivReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 下拉刷新上拉加载
		pullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initCoupons();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getMoreCoupons();
					}
				});
	}

	/**
	 * Next page to request. It is reset to 1 on pull-down and advanced only when a reply holds at
	 * least one coupon, so after an empty page the same page is asked for again.
	 */
	private int page = 1;

	/**
	 * 下拉刷新加载优惠券
	 */
	private void initCoupons() {
		// With the reset, a pull-down always starts at page 1, and a non-empty reply moves the
		// counter to 2. The old items are cleared only after a non-empty reply, so an empty reply
		// leaves the previous list visible.
		page = 1;
		tradeServer.getUserCoupons(accountId, page,
				new NetMessageResponseHandler() {
					@Override
					public void onSuccess(NetMessage netMessage) {
						// Called first on every outcome so the refresh indicator always stops.
						pullRefreshListView.onRefreshComplete();
						if (netMessage.getCode() == 0) {
							List<UserCoupon> coupons = new Gson().fromJson(netMessage.getData(),new TypeToken<List<UserCoupon>>(){}.getType());
							if (coupons != null && coupons.size() > 0) {
								page++;
								list.clear();
								list.addAll(coupons);
								couponAdapter.notifyDataSetChanged();
							} else {
								showToast("暂无数据");
							}
						} else {
							showToast(netMessage.getMsg());
						}
					}

					@Override
					public void onFailure(String error, String message) {
						pullRefreshListView.onRefreshComplete();
						showToast(ToastMsgConstants.FailureMessage);
					}
				});
	}

	/**
	 * 上拉加载更多
	 */
	private void getMoreCoupons() {
		tradeServer.getUserCoupons(accountId, page,
				new NetMessageResponseHandler() {

					@Override
					public void onSuccess(NetMessage netMessage) {
						pullRefreshListView.onRefreshComplete();
						if (netMessage.getCode() == 0) {
							List<UserCoupon> coupons = new Gson().fromJson(
									netMessage.getData(), new TypeToken<List<UserCoupon>>(){}.getType());
							// An empty page is ignored silently here, whereas pull-down shows a
							// no-data toast.
							if (coupons != null && coupons.size() > 0) {
								page++;
								list.addAll(coupons);
								couponAdapter.notifyDataSetChanged();
							}
						} else {
							showToast(netMessage.getMsg());
						}
					}

					@Override
					public void onFailure(String error, String message) {
						pullRefreshListView.onRefreshComplete();
						showToast(ToastMsgConstants.FailureMessage);
					}
				});
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
