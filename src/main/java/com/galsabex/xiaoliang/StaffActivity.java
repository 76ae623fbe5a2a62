/*
 * Driver profile screen showing the driver's name, avatar, overall rating and a paged list of
 * reviews. Everything reads the Driver passed under the "driver" intent extra, whose account id
 * keys each request. On create it fetches the summary (review count and grade) once, then puts the
 * list into refreshing so the first page loads. pageIndex is the next page to request: pull-down
 * resets it to 1 and replaces the list, pull-up appends. Both advance it only when a non-empty
 * page arrives.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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
import com.galsabex.xiaoliang.netserver.EvaluateServer;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshBase;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshListView;
import com.galsabex.xiaoliang.ui.adapter.EvaluateAdapter;
import com.galsabex.xiaoliang.util.ImageLoadOptions;
import com.galsabex.xiaoliang.util.PhoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class StaffActivity extends Activity {
	
	private ImageView ivReturn,ivCall,ivHeadImg;
	private TextView tvCommentTimes,staffName;
	private RatingBar rbComment;
	private PullToRefreshListView lvEvaluate;
	
	/**司机信息*/
	private Driver driver;
	/**职员评价服务业务类*/
	private EvaluateServer evaluateServer;
	private EvaluateAdapter evaluateAdapter;
	private List<Evaluate> evaluates;
	
	private int pageIndex = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff);
		initData();
		initView();
		initListener();
		// This runs after initListener so the refresh listener is already attached when the list
		// enters its refreshing state.
		lvEvaluate.setRefreshing(false);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Every label and request below reads this Driver, so the caller must supply it under the
		// "driver" key.
		driver = (Driver) getIntent().getSerializableExtra("driver");
		evaluateServer = new EvaluateServer();
		// The same list instance is given to the adapter. Callbacks change it in place and call
		// notifyDataSetChanged instead of replacing it.
		evaluates = new LinkedList<Evaluate>();
		evaluateAdapter = new EvaluateAdapter(this, evaluates);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvCommentTimes = (TextView) findViewById(R.id.textView_comment_times);
		rbComment = (RatingBar) findViewById(R.id.ratingBar_appraisal);
		staffName = (TextView) findViewById(R.id.textView_name);
		staffName.setText(driver.driverName);
		ivCall = (ImageView) findViewById(R.id.imageView_call);
		ivHeadImg = (ImageView) findViewById(R.id.imageView_head_img);
		ImageLoader.getInstance().displayImage(driver.headImg, ivHeadImg,ImageLoadOptions.getOptions(R.drawable.ic_picture));
		lvEvaluate = (PullToRefreshListView) findViewById(R.id.listView_evaluate);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		lvEvaluate.setMode(PullToRefreshBase.Mode.BOTH);
		lvEvaluate.setAdapter(evaluateAdapter);
		// This summary request is separate from the paged list and only fills the count label and
		// the rating bar.
		evaluateServer.getStaffEvaluateRecord(driver.account.id, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				if (netMessage.getCode() == 0) {
					DriverEvaluateRecord evaluateRecord = new Gson().fromJson(netMessage.getData(), DriverEvaluateRecord.class);
					// A null record and a non-zero code both show a count of 0 and leave the
					// rating bar at its layout value.
					if (evaluateRecord == null) {
						tvCommentTimes.setText("评价人数：0人");
					}else {
						tvCommentTimes.setText("评价人数："+evaluateRecord.getTotalEvaluateCount()+"人");
						rbComment.setRating((float)evaluateRecord.getGrade());
					}
				}else {
					tvCommentTimes.setText("评价人数：0人");
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				showToast(message);
			}
		});
	}
	
	/**
	 * 初始化监听事件
	 */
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
				// PhoneUtils is given the driver's account name as the number to call.
				PhoneUtils.call(StaffActivity.this, driver.account.account);
				
			}
		});
		lvEvaluate.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新，初始化 evaluates
				initEvaluateRecords();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉加载更多
				getMoreEvaluateRecords();
			}
		});
	}
	
	/**
	 * 初始化evaluates
	 */
	private void initEvaluateRecords() {
		// Worked case: the reset asks for page 1, and if ten reviews come back pageIndex becomes
		// 2. The next pull-up then asks for page 2.
		pageIndex = 1;
		evaluateServer.getStaffEvaluateRecords(driver.account.id, pageIndex, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				// Each callback ends the refresh indicator before looking at the result, so it
				// stops on success, error code and failure alike.
				lvEvaluate.onRefreshComplete();
				if(netMessage.getCode() == 0){
					List<Evaluate> list = new Gson().fromJson(netMessage.getData(), new TypeToken<List<Evaluate>>(){}.getType());		
					if (list != null && list.size() > 0) {
						pageIndex++;
						// The clear only happens after a non-empty page, so an empty reply keeps
						// the old rows and shows the no-reviews toast.
						evaluates.clear();
						evaluates.addAll(list);
						evaluateAdapter.notifyDataSetChanged();										
					}else{
						Toast.makeText(getApplicationContext(), "暂时还没有评论", Toast.LENGTH_LONG).show();
					}
				}else {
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
	 * 加载更多
	 */
	private void getMoreEvaluateRecords() {
		// The current pageIndex is used without a reset. An empty page leaves it unchanged, so the
		// next pull-up asks for the same page again and no toast is shown.
		evaluateServer.getStaffEvaluateRecords(driver.account.id, pageIndex, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				lvEvaluate.onRefreshComplete();
				if(netMessage.getCode() == 0){
					List<Evaluate> list = new Gson().fromJson(netMessage.getData(), new TypeToken<List<Evaluate>>(){}.getType());		
					if (list != null && list.size() > 0) {
						pageIndex++;
						evaluates.addAll(list);
						evaluateAdapter.notifyDataSetChanged();
					}
				}else {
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
	 * This short toast is used by the summary failure and both list callbacks.
	 */
	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
