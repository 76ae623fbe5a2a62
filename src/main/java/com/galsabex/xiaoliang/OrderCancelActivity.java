/*
 * Shows the details of an order passed in through the launching Intent and can play the voice
 * recording attached to it. onCreate reads the extras and account, binds views and sets click
 * listeners. It fills the views last, since setData needs both the order and the views. A
 * recording is played from a local cache file, which is downloaded first when missing. The voice
 * icon animates until playback ends or fails. The player is created on first play, reused, and
 * released in onDestroy.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsabex.common.media.Audioplayer;
import com.galsabex.common.media.AudioplayerListener;
import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.xiaoliang.bean.GrabBean;
import com.galsabex.xiaoliang.bean.LocationBean;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.StringUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

public class OrderCancelActivity extends Activity {

	private TextView tvArriveTime;
	private TextView tvChooseGetGoods;
	private TextView tvChooseSendGoods;
	private TextView tvDeparture;
	private TextView tvDestination;
	private TextView tvGoodsName;
	private TextView tvNumber;

	private TextView tvOrderNumber;

	private TextView tvReceiveName;
	private TextView tvReceivePhone;

	private TextView tvRemarkInfor;
	private TextView tvSentName;
	private TextView tvSentPhone;
	private TextView tvSentTime;
	private TextView tvVolume;
	private TextView tvWeight;
	private ImageView ivReturn;

	private LinearLayout llPayInfo;
	private LinearLayout llPayWay;
	private LinearLayout llVoice;

	private ImageView voiceImageView;

	// 全局数据

	private OrderServer orderServer;
	private String accountId;
	private AlertDialog dialog;

	private List<LocationBean> locationLists;

	private Order order;
	private GrabBean grabBean;

	private View.OnClickListener clickListener;

	private AnimationDrawable animationDrawable;
	private Audioplayer audioplayer;

	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_details);
		initData();
		initView();
		initListener();
		setData();
	}

	private void initData() {
		// setData and the voice handler read this order's fields directly, so the screen requires
		// this extra.
		order = (Order) getIntent().getSerializableExtra("order");
		// grabBean is optional and stays null when the extra is absent.
		if(getIntent().hasExtra("grabBean")){
			grabBean = (GrabBean) getIntent().getSerializableExtra("grabBean");
		}
		
		
		accountId = UserData.getAccountData(this).getAccountId();
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvOrderNumber = (TextView) findViewById(R.id.textView_orderNumber);
		tvDeparture = (TextView) findViewById(R.id.textView_departure);
		tvSentName = (TextView) findViewById(R.id.textView_sentName);
		tvSentPhone = (TextView) findViewById(R.id.textView_sentPhone);
		tvDestination = (TextView) findViewById(R.id.textView_destination);
		tvReceiveName = (TextView) findViewById(R.id.textView_receiveName);
		tvReceivePhone = (TextView) findViewById(R.id.textView_receivePhone);
		tvGoodsName = (TextView) findViewById(R.id.textView_goodsName);
		tvRemarkInfor = (TextView) findViewById(R.id.textView_remark_infor);
		tvSentTime = (TextView) findViewById(R.id.textView_sentTime);
		tvArriveTime = (TextView) findViewById(R.id.textView_arriveTime);
		tvWeight = (TextView) findViewById(R.id.textView_Weight);
		tvNumber = (TextView) findViewById(R.id.textView_Number);
		tvVolume = (TextView) findViewById(R.id.textView_Volume);
		tvChooseSendGoods = (TextView) findViewById(R.id.textView_choose_sendgoods);
		tvChooseGetGoods = (TextView) findViewById(R.id.textView_choose_getgoods);
		llPayInfo = (LinearLayout) findViewById(R.id.linearLayout_pay_info);
		llPayWay = (LinearLayout) findViewById(R.id.linearLayout_pay_way);
		llVoice = (LinearLayout) findViewById(R.id.linearLayout_voice);
		voiceImageView = (ImageView)findViewById(R.id.imageView_voice);
		animationDrawable = (AnimationDrawable) voiceImageView.getDrawable();
		// Stopped at start so the voice icon shows idle until playback begins.
		animationDrawable.stop();
	}

	private void setData() {
		tvOrderNumber. setText(order.id);
		// Province, city and detail are joined with no separator; for example, "A", "B" and "C"
		// give "ABC".
		tvDeparture.setText(order.startPointProvince+order.startPointCity+order.startPointDetail);
		tvSentName. setText(order.bookerName);
		tvSentPhone. setText(order.bookerContactTel);
		tvDestination.setText( order.destinationProvince+ order.destinationCity+ order.destinationDetail);
		tvReceiveName.setText(order.receiverName);
		tvReceivePhone. setText(order.receiverContactTel);
		tvGoodsName.setText(order.goodsName);
		tvRemarkInfor.setText(order.remark);
		// Numeric fields are converted to text before setText, since setText(int) would look up a
		// string resource instead.
		tvWeight.setText( String.valueOf(order.weight));
		tvNumber. setText(order.number+"");
		tvVolume.setText( String.valueOf(order.volume));
		tvArriveTime.setText(order.dateOfArrival);
		// The appointment date goes through DateUtils.getDate, while the arrival date is shown as
		// stored.
		tvSentTime. setText(DateUtils.getDate(order.appointmentDate));
		
		// Boolean service flags are shown as 是 (yes) or 否 (no).
		if (order.needPickUp) {
			tvChooseSendGoods.setText("是");
		} else {
			tvChooseSendGoods.setText("否");
		}
		if (order.needHomeDelivery) {
			tvChooseGetGoods.setText("是");
		} else {
			tvChooseGetGoods.setText("否");
		}
	}

	private void initListener() {
		clickListener = new MyClickListener();

		ivReturn.setOnClickListener(clickListener);
		llVoice.setOnClickListener(clickListener);
	}

	/**
	 * 点击播放语音
	 */
	private void clickPlay() {
		// The cache path is AUDIO_PATH plus whatever StringUtils.getFileName returns for the URL,
		// so the same URL maps to the same local file on every tap.
		final String filename = FilePathConstants.AUDIO_PATH
				+ StringUtils.getFileName(order.fileURL);
		final File file = new File(filename);
		// An existing file counts as cached and is played without a network request.
		if (file.exists()) {
			playVoice(filename);
		} else {
			// The folder is created first so the download handler has a place to write the file.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			AsyncHttpClientUtils.download(order.fileURL,new FileAsyncHttpResponseHandler(file) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,	File file) {
					// Plays from the path of the file the handler wrote, which is the cache file
					// set up above.
					String filename = file.getAbsolutePath();
					playVoice(filename);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, File file) {
					showToast("语音下载失败");
					// Deleting the failed download keeps the exists check from treating a broken
					// file as cached on the next tap.
					file.delete();
				}
			});
		}
	}

	private void playVoice(String filename) {
		// Created once and reused for later plays; onDestroy releases it.
		if (audioplayer == null) {
			audioplayer = new Audioplayer(null);
		}
		audioplayer.setPath(filename);
		// A new listener replaces the previous one on each play.
		audioplayer.setAudioplayerListener(new AudioplayerListener() {

			@Override
			public void onPrepared(int duration) {

			}

			@Override
			public void onException(Exception e) {
				// Both ends of playback, error and finish, stop the icon animation started below.
				animationDrawable.stop();
				showToast("语音播放失败");
			}

			@Override
			public void finished() {
				animationDrawable.stop();
			}
		});
		audioplayer.play(0);
		// The animation starts right after play is requested, not when onPrepared reports.
		animationDrawable.start();
	}

	@Override
	protected void onDestroy() {
		// Releases the player and clears the field so nothing refers to a released player.
		if (audioplayer != null) {
			audioplayer.release();
			audioplayer = null;
		}
		super.onDestroy();
	}

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == ivReturn) {
				finish();
			} else if (v == llVoice) {
				// Without a recording URL nothing is downloaded or played; only a toast appears.
				if(TextUtils.isEmpty(order.fileURL)){
					Toast.makeText(getApplicationContext(), "没有录音", Toast.LENGTH_SHORT).show();
					return;
				}
				clickPlay();
				
			}
		}
	}
}
