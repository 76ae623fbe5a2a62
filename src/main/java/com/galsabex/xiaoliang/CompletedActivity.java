/*
 * Shows a finished delivery order passed in through the Intent's "order" extra, and lets the user
 * rate it or read the rating it already has. onCreate runs initData, initView and initListener in
 * that order, because each step uses fields set by the one before it. OrderServer fetches or
 * submits the evaluation, and its callbacks switch the rating bar and the text views between edit
 * and read-only modes. The order's voice note is cached under the audio path, downloaded when it
 * is missing, and played through one Audioplayer that is created when first needed and released in
 * onDestroy.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galsabex.common.media.AudioUtil;
import com.galsabex.common.media.Audioplayer;
import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Account;
import com.galsabex.xiaoliang.bean.Evaluate;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.StringUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class CompletedActivity extends Activity {

	private ImageView ivReturn;
	private TextView tvStatus;
	private TextView tvGoods;
	private TextView tvSendTime;
	private TextView tvDeparture;
	private TextView tvDestination;
	private TextView tvRemark;
	private TextView tvTotal;
	private TextView tvCoupon;
	private TextView tvActualPayment;
	private TextView tvSentName;
	private TextView tvSentPhone;
	private TextView tvReceiveName;
	private TextView tvReceivePhone;
	private RatingBar rbAppraisal;
	private TextView tvAppraisal;
	private TextView tvEvaluate;
	private EditText etEvaluate;
	private LinearLayout llVoice;
	private ImageView ivVoice;
	private TextView tvVoiceTime;
	/**
	 * Taken from the voice ImageView's drawable. It runs while audio plays and is stopped on
	 * completion or on a failed download.
	 */
	private AnimationDrawable       animationDrawable;
	private Audioplayer             audioplayer;
	/**
	 * One shared listener for the return button, the voice area and the submit text. It tells them
	 * apart by comparing view references.
	 */
	private OnClickListener         completedClickListener;

	/**
	 * Set once in initData from the Intent. initView reads it without a null check, so the
	 * starting screen must always put an Order under the key "order".
	 */
	private Order                   order                  = null;
	private Account					account                = null;
	/*评价星数*/
	private float                    rating                 = -1;
	/*订单相关的网络服务*/
	private OrderServer               orderServer            = null;
	/**评价*/
	private Evaluate                  evaluate               = null;
	
	
	/**
	 * initView reads order and initListener reads the views, so swapping these calls would fail
	 * with a NullPointerException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completed);
		
        initData();
		initView();
		initListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		orderServer = new OrderServer();
		//实例化账户信息
		account = UserData.getAccountData(this).getAccount();
		//获取上个页面传过来的数据
		Intent intent = this.getIntent();
		//取出订单实体
		order = (Order) intent.getSerializableExtra("order");
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		
		tvStatus = (TextView) findViewById(R.id.textView_status);
		// The status label comes from the shipper-side status object on the order, not from a
		// plain string field.
		tvStatus.setText(order.shipperOrderStatus.getName());
		
		tvGoods = (TextView) findViewById(R.id.textView_goodsName);
		tvGoods.setText(order.getGoodsName());
		
		/**
		 * 设置发货时间
		 */
		tvSendTime = (TextView) findViewById(R.id.textView_sentTime);
		// The appointment timestamp is a long, passed to DateUtils for its short date form.
		long appointmentDate = order.getAppointmentDate();
		String date = DateUtils.getShortDate(appointmentDate);
		tvSendTime.setText(date);
			
		/**
		 * 设置出发地
		 */
		tvDeparture = (TextView) findViewById(R.id.textView_departure);
		// Province, city and detail are joined with no separator, in the order the address reads.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(order.startPointProvince);
		stringBuilder.append(order.startPointCity);
		stringBuilder.append(order.startPointDetail);
		tvDeparture.setText(stringBuilder.toString());
		
		/**
		 * 设置目的地
		 */
		tvDestination = (TextView) findViewById(R.id.textView_destination);
		StringBuilder stringBuilder2 = new StringBuilder();
		stringBuilder2.append(order.destinationProvince);
		stringBuilder2.append(order.destinationCity);
		stringBuilder2.append(order.destinationDetail);
		tvDestination.setText(stringBuilder2.toString());
		
		/**
		 * 设置备注信息
		 */
		tvRemark = (TextView) findViewById(R.id.textView_text);
		tvRemark.setText(order.getRemark());
		
		/**
		 * 设置总费用
		 */
		tvTotal = (TextView) findViewById(R.id.textView_totalOrder);
		// The total is shown through the same two-decimal number format used for the coupon and
		// actual payment below.
		tvTotal.setText(StringUtils.getNumberFormat(2, order.getTradeRecord().getMoney()));
		
		/**
		 * 设置使用的优惠券情况
		 */
		tvCoupon = (TextView) findViewById(R.id.textView_coupon);
		tvActualPayment = (TextView) findViewById(R.id.textView_actualPayment);
		// With a coupon, the actual payment is the total minus the coupon value. For example, a
		// total of 30 and a coupon of 5 show 25. Without a coupon, the coupon view is hidden and
		// the actual payment equals the total.
		if(order.getTradeRecord().getUserCoupon()  != null){
			tvCoupon.setText(StringUtils.getNumberFormat(2,order.tradeRecord.userCoupon.coupon.money));
			tvActualPayment.setText(StringUtils.getNumberFormat(2,order.getTradeRecord().getMoney() - order.tradeRecord.userCoupon.coupon.money));
		}else{
			tvCoupon.setVisibility(View.GONE);
			tvActualPayment.setText(StringUtils.getNumberFormat(2,order.getTradeRecord().getMoney()));
		}
		//设置寄件人姓名
		tvSentName = (TextView) findViewById(R.id.textView_sentName);
		tvSentName.setText(order.getBookerName());
		//设置寄件人电话
		tvSentPhone = (TextView) findViewById(R.id.textView_sentPhone);
		tvSentPhone.setText(order.getBookerContactTel());
		//设置收货人姓名
		tvReceiveName = (TextView) findViewById(R.id.textView_receiveName);
		tvReceiveName.setText(order.getReceiverName());
		//设置收货人电话
		tvReceivePhone = (TextView) findViewById(R.id.textView_receivePhone);
		tvReceivePhone.setText(order.getReceiverContactTel());
		
		/**
		 * 加载评价信息
		 */
		rbAppraisal = (RatingBar) findViewById(R.id.ratingBar_appraisal);
		tvAppraisal = (TextView) findViewById(R.id.textView_appraisal);
		tvEvaluate = (TextView) findViewById(R.id.textView_evaluate);
	    etEvaluate = (EditText) findViewById(R.id.editText_evaluate);
		// An already rated order gets a read-only rating bar and the stored text in place of the
		// input box and submit control. The stored rating and text are then filled in
		// asynchronously by the request below.
		if (order.isEvaluated()) {//表示该订单已经进行评价
		  rbAppraisal.setIsIndicator(true);
		  tvEvaluate.setVisibility(View.VISIBLE);
		  tvAppraisal.setVisibility(View.GONE);
		  etEvaluate.setVisibility(View.GONE);
		  //获取订单的评价记录
		  orderServer.getOrderEvaluate(order.getId(), new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				// Only code 0 is handled. A non-zero code leaves the rating bar and text unfilled,
				// and no message is shown.
				if (netMessage.getCode() == 0) {//表示网络访问回调结果满足回调请求
					Gson gson = new Gson();
					evaluate =  gson.fromJson(netMessage.getData(), Evaluate.class);
					// setRating also fires the change listener from initListener, so the rating
					// field is updated here as well. The submit control is already hidden at this
					// point.
					rbAppraisal.setRating((float) evaluate.getGrade());
					tvEvaluate.setText(evaluate.getDescription());
				}		
			}
			
			@Override
			public void onFailure(String error, String message) {
				showToast(message);
			}
		});
		
		}
				

	   /**
		* 加载语音
		*/
		llVoice = (LinearLayout) findViewById(R.id.linearLayout_voice);
		tvVoiceTime = (TextView) findViewById(R.id.textView_voice);
		ivVoice = (ImageView) findViewById(R.id.imageView_voice);
		// The layout must give imageView_voice an animation drawable, or this cast throws.
		// Stopping it makes the animation start only when playback begins.
		animationDrawable = (AnimationDrawable) ivVoice.getDrawable();
		animationDrawable.stop();
		// A null or empty voice URL hides the voice area. A hidden view gets no clicks, so
		// clickPlay is reached only with a non-empty URL.
		if (!TextUtils.isEmpty(order.fileURL)) {
			// The cache path is built the same way in clickPlay. Both places must agree so that a
			// file downloaded in one is found by the other.
			String path = FilePathConstants.AUDIO_PATH + StringUtils.getFileName(order.fileURL);
			// On a cache hit, only the duration label is filled. On a miss, the file is downloaded
			// first so the label can show its length before the user taps play.
			File file = new File(path);
			if (!file.exists()) {
			    if (!file.getParentFile().exists()) {
				   file.getParentFile().mkdirs();
			    }
			   AsyncHttpClientUtils.download(order.fileURL, new FileAsyncHttpResponseHandler(file) {	    
			     @Override
			      public void onSuccess(int statusCode, Header[] headers, File file) {
				    String voicePath = file.getAbsolutePath();
				    //语音时间展示
				    tvVoiceTime.setText(AudioUtil.getVoiceTime(voicePath) + "'");
				
			   }
		   
		      @Override
		      public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, File file) {
			    showToast("语音下载失败，请重试");
			    // A failed download may leave a partial file. Deleting it makes the next exists()
			    // check fail, so the file is downloaded again instead of a broken file being
			    // played.
			    file.delete();
			    animationDrawable.stop();
		   }
		  });
		  }else{
			 tvVoiceTime.setText(AudioUtil.getVoiceTime(path) + "'");  
		  }
	   }else
	   {//表示语音地址无效
		   llVoice.setVisibility(View.GONE);
	   }
	}
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// Runs after initView, because it attaches listeners to views that initView looks up.
		completedClickListener = new CompletedClickListener();
		ivReturn.setOnClickListener(completedClickListener);
		llVoice.setOnClickListener(completedClickListener);
		tvAppraisal.setOnClickListener(completedClickListener);
		// Records every rating change, whether or not the user made it. The submit branch reads
		// this value.
		rbAppraisal.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				CompletedActivity.this.rating = rating;
			}
		});
	}
	
	private final class CompletedClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == ivReturn) {
				CompletedActivity.this.finish();
			}else if (v == llVoice) {
				clickPlay();
			}//提交评价
			else if (v == tvAppraisal)
			{
				// -1 is the starting value and means no star has been chosen yet, so nothing is
				// sent.
				if (rating == -1)
				{
					Toast.makeText(CompletedActivity.this, "请先选择评价星数", Toast.LENGTH_SHORT).show();
				}else 
				{
					// Captured as final so the success callback shows exactly the text that was
					// submitted.
					final String evaluate = CompletedActivity.this.etEvaluate.getText().toString();
					orderServer.addEvaluate(account.getId(), CompletedActivity.this.rating, CompletedActivity.this.order.getId(), evaluate, new NetMessageResponseHandler() {
						
						@Override
						public void onSuccess(NetMessage netMessage) {
							if (netMessage.getCode() == 0) 
							{
								Gson gson = new Gson();
								gson.fromJson(netMessage.getData(), Order.class);
								// On success the screen switches to the same read-only layout used
								// for an order that was already rated.
								rbAppraisal.setIsIndicator(true);
								tvAppraisal.setVisibility(View.GONE);
								etEvaluate.setVisibility(View.GONE);
								tvEvaluate.setVisibility(View.VISIBLE);
								tvEvaluate.setText(evaluate);
								Toast.makeText(CompletedActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
							}else
							{
								// The server's own message is shown when it rejects the
								// submission. onFailure shows the transport error message instead.
								Toast.makeText(CompletedActivity.this, netMessage.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(String error, String message) {
							Toast.makeText(CompletedActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					});
					
					
				}		
			}	
		}		
	}
	/**
	 * 点击语音按钮的操作
	 */
	private void clickPlay() {
		// The path is built the same way as in initView, so a file cached there is played here
		// without another download.
		String path = FilePathConstants.AUDIO_PATH + StringUtils.getFileName(order.fileURL);
		File file = new File(path);
		if (file.exists()) {
		   playVoice(path);
		}else {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			AsyncHttpClientUtils.download(order.fileURL, new FileAsyncHttpResponseHandler(file) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					String voicePath = file.getAbsolutePath();
					// After a download the duration label is set again, and then playback starts
					// on the new file.
					tvVoiceTime.setText(AudioUtil.getVoiceTime(voicePath) + "`");
					playVoice(voicePath);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						File file) {
					showToast("语音下载失败，请重试");
					file.delete();
					animationDrawable.stop();
				}
			});
			
		}		
	}
	/**
	 * 播放语音文件
	 */
	private void playVoice(String voiceURL) {
		// The animation starts before playback and is stopped by the completion listener below.
		animationDrawable.start();
		// One player for the screen: a new tap restarts it, and onDestroy releases it.
		if (audioplayer == null) {
			// Created only on the first tap. Later taps reuse the same player with a new path and
			// a fresh completion listener.
			audioplayer = new Audioplayer(null);
		}
		audioplayer.setPath(voiceURL);
		audioplayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				animationDrawable.stop();
			}
		});
		// Playback starts from position 0, so each tap restarts the clip from the beginning.
		audioplayer.play(0);
		
	}

	@Override
	protected void onDestroy() {
		// Releasing before super.onDestroy frees the player even when playback is still running.
		// Clearing the field keeps a stale player from being reused.
		if (audioplayer != null) {
			audioplayer.release();
			audioplayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Toast弹框
	 */
	private void showToast(String msg) {
		// Uses the application context, unlike the other toasts here, which use the activity.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}
	
}
