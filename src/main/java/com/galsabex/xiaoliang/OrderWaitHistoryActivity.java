/*
 * Shows the details of one order passed in the launching intent, and lets the user replay the
 * order's voice note, resend the order or cancel it. onCreate runs initData, initView,
 * initListener and setData in that order: setData needs both the order read from the intent and
 * the views looked up in initView. A permission-protected broadcast receiver is registered in
 * initData and unregistered in onDestroy. When a grab-order broadcast arrives, the screen opens
 * the chosen-order screen and closes itself. Resend and cancel go through OrderServer, and a
 * cancel reports back to the caller through setResult.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.media.Audioplayer;
import com.galsabex.common.media.AudioplayerListener;
import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.GrabBean;
import com.galsabex.xiaoliang.bean.LocationBean;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.bean.OrderReceiver;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.constant.PushActionConstant;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.ShipperOrderStatus;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.StringUtils;
import com.galsabex.xiaoliang.util.UISkip;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * 待接收订单
 */
public class OrderWaitHistoryActivity extends Activity {

	private ImageView ivReturn;
	private TextView tvOrderNumber;
	private TextView tvDeparture;
	private TextView tvSentName;
	private TextView tvSentPhone;
	private TextView tvDestination;
	private TextView tvReceiveName;
	private TextView tvReceivePhone;
	private TextView tvGoodsName;
	private TextView tvRemarkInfor;
	private TextView tvSentTime;
	private TextView tvArriveTime;
	private TextView tvWeight;
	private TextView tvNumber;
	private TextView tvVolume;
	private ImageView voiceImageView;
	private TextView tvChooseSendGoods;
	private TextView tvChooseGetGoods;

	/**
	 * Taken from the voice icon's drawable; playVoice starts it, and the player listener stops it
	 * when playback finishes or fails.
	 */
	private AnimationDrawable animationDrawable;
	private Button btnResendOrder;
	private Button btnCancelOrder;
	private LinearLayout llPayInfo;
	private LinearLayout llPayWay;
	private LinearLayout llVoice;
	private View.OnClickListener clickListener;
	/**
	 * Read from the intent in initData, and replaced by the server's copy after a successful
	 * resend.
	 */
	private Order order;
	private OrderServer orderServer;
	private String accountId;
	/**
	 * Stays -1 when the launching intent has no "position" extra; results are only set when it is
	 * greater than zero.
	 */
	private int position = -1;
	private GrabBean grabBean;
	/**
	 * Created lazily by playVoice, reused across clicks, and released in onDestroy.
	 */
	private Audioplayer audioplayer;
	/**
	 * The confirmation dialog is built on the first cancel click and reused after that.
	 */
	private AlertDialog dialog;
	/**
	 * Filled from the resend response, only when that response carries a non-empty "location"
	 * value.
	 */
	private List<LocationBean> locationLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_historydetails);

		// initData must come first, because setData dereferences order and the listeners need the
		// views that initView finds.
		initData();
		initView();
		initListener();
		setData();
	}

	private void initData() {
		orderServer = new OrderServer();

		// Every action and setData dereference order, so the caller has to supply this extra.
		order = (Order) getIntent().getSerializableExtra("order");
		position = getIntent().getIntExtra("position", -1);
		if (getIntent().hasExtra("grabBean")) {
			grabBean = (GrabBean) getIntent().getSerializableExtra("grabBean");
		}
		// This account id is sent with both the resend and the cancel requests.
		accountId = UserData.getAccountData(this).getAccountId();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PushActionConstant.ACTION_STAFF_GRAB_ORDER);
		// Passing a permission means only senders that hold ORDER_BROADCAST can deliver to this
		// receiver; onDestroy unregisters it.
		registerReceiver(orderReceived, intentFilter, Manifest.permission.ORDER_BROADCAST, null);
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
		voiceImageView = (ImageView) findViewById(R.id.imageView_voice);
		// The cast requires the voice icon's drawable to be an AnimationDrawable; stopping it
		// keeps the icon still until playback starts.
		animationDrawable = (AnimationDrawable) voiceImageView.getDrawable();
		animationDrawable.stop();
		tvChooseSendGoods = (TextView) findViewById(R.id.textView_choose_sendgoods);
		tvChooseGetGoods = (TextView) findViewById(R.id.textView_choose_getgoods);
		llPayInfo = (LinearLayout) findViewById(R.id.linearLayout_pay_info);
		llPayWay = (LinearLayout) findViewById(R.id.linearLayout_pay_way);
		btnResendOrder = (Button) findViewById(R.id.button_resend_order);
		btnCancelOrder = (Button) findViewById(R.id.button_cancel_order);
		llVoice = (LinearLayout) findViewById(R.id.linearLayout_voice);
	}

	private void setData() {
		tvOrderNumber.setText(order.id);
		// The address parts are joined with no separator, so "A" + "B" + "C" shows as "ABC".
		tvDeparture.setText(order.startPointProvince + order.startPointCity+ order.startPointDetail);
		tvSentName.setText(order.bookerName);
		tvSentPhone.setText(order.bookerContactTel);
		tvDestination.setText(order.destinationProvince + order.destinationCity + order.destinationDetail);
		tvReceiveName.setText(order.receiverName);
		tvReceivePhone.setText(order.receiverContactTel);
		tvGoodsName.setText(order.goodsName);
		tvRemarkInfor.setText(order.remark);
		tvWeight.setText(String.valueOf(order.weight) );
		// Appending "" picks setText(CharSequence); setText(int) would treat the count as a
		// resource id. String.valueOf does the same for weight and volume.
		tvNumber.setText(order.number + "");
		tvVolume.setText(String.valueOf(order.volume));
		tvArriveTime.setText(order.dateOfArrival);
		tvSentTime.setText(DateUtils.getDate(order.appointmentDate));
		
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
		
		// The voice row only appears when the order has a recording URL.
		if (TextUtils.isEmpty(order.fileURL)) {
			llVoice.setVisibility(View.GONE);
		} else {
			llVoice.setVisibility(View.VISIBLE);
		}

	}

	private void initListener() {
		clickListener = new MyClickListener();

		ivReturn.setOnClickListener(clickListener);
		llVoice.setOnClickListener(clickListener);
		btnResendOrder.setOnClickListener(clickListener);
		btnCancelOrder.setOnClickListener(clickListener);

	}

	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks are routed by comparing the view's identity with the stored fields.
			if (v == ivReturn) {
				finish();
			} else if (v == llVoice) {
				// The voice row is hidden when there is no URL, but the check is repeated here so
				// that playback is never attempted without a file.
				if (TextUtils.isEmpty(order.fileURL)) {
					Toast.makeText(getApplicationContext(), "没有录音",
							Toast.LENGTH_SHORT).show();
				} else {
					Log.i("tag", "order.fileURL = " + order.fileURL);
					// 点击开始播放
					clickPlay();
				}

			} else if (v == btnResendOrder) {
				rePublishOrder();
			} else if (v == btnCancelOrder) {
				cancelOrder();
			}
		}
	}

	private BroadcastReceiver orderReceived = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra holds JSON that Gson maps onto OrderReceiver; the embedded order opens the
			// chosen-order screen, with 0 passed as its third argument.
			String orderStr = intent
					.getStringExtra("order_receiver");
			OrderReceiver orderReceiver = new Gson().fromJson(orderStr,
					OrderReceiver.class);
			// 打开抢到订单页面
			UISkip.skipToOrderChooseHistoryActivity(
					OrderWaitHistoryActivity.this, orderReceiver.getOrder(),
					0);

			// A position of 0 or the default -1 finishes without setting a result.
			if (position > 0) {
				Intent data = new Intent();
				data.putExtra("position", position);
				OrderWaitHistoryActivity.this.setResult(RESULT_OK, data);
			}

			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// This pairs with the registration in initData; the player is released so that its
		// resources do not outlive the activity.
		unregisterReceiver(orderReceived);
		if (audioplayer != null) {
			audioplayer.release();
			audioplayer = null;
		}
		super.onDestroy();
	}

	// 重发订单
	private void rePublishOrder() {
		// The progress dialog is dismissed in both onSuccess and onFailure, so it never stays on
		// screen after a reply.
		final ProgressDialog dialog = ProgressDialog.show(this, null, null);
		orderServer.rePublishOrder(accountId, order.id,
				new NetMessageResponseHandler() {

					@Override
					public void onSuccess(NetMessage netMessage) {
						dialog.dismiss();
						if (netMessage.getCode() == 0) {
							Toast.makeText(getApplicationContext(), "重发订单成功！",
									Toast.LENGTH_LONG).show();
							Gson gson = new Gson();
							// The order is replaced with the server's version, but setData is not
							// called again, so the visible fields keep their earlier values.
							order = gson.fromJson(netMessage.getData("order"),
									Order.class);
							 String location = netMessage.getData("location");
							 if(!TextUtils.isEmpty(location)){
								 // A TypeToken is needed because a List's element type is erased
								 // at runtime, and without it Gson could not build LocationBean
								 // items.
								 locationLists = gson.fromJson(location, new
								 TypeToken<List<LocationBean>>() {}.getType());
							 }
						} else {
							Toast.makeText(getApplicationContext(),
									netMessage.getMsg(), Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFailure(String statusCode, String message) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	// 取消订单
	private void cancelOrder() {
		if (dialog == null) {
			dialog = new AlertDialog(this);
		}
		dialog.setAlert("取消订单？");
		// Each click installs a fresh listener on the reused dialog, so sure() always acts on the
		// current order.
		dialog.setAlertClickListener(new AlertDialog.AlertClickListener() {

			@Override
			public void sure() {
				// This local ProgressDialog hides the AlertDialog field of the same name inside
				// sure().
				final ProgressDialog dialog = ProgressDialog.show(
						OrderWaitHistoryActivity.this, null, null);
				orderServer.cancelOrder(order.id, accountId,
						new NetMessageResponseHandler() {

							@Override
							public void onSuccess(NetMessage netMessage) {

								dialog.dismiss();
								if (netMessage.getCode() == 0) {
									Toast.makeText(getApplicationContext(),
											"取消订单成功！", Toast.LENGTH_LONG)
											.show();
									// For a positive position, the caller gets the order back
									// marked CANCELED; the activity finishes whether or not a
									// result was set.
									if (position > 0) {
										order.shipperOrderStatus = ShipperOrderStatus.CANCELED;
										Intent data = new Intent();
										data.putExtra("order",
												order);
										setResult(Activity.RESULT_OK, data);
									}
									finish();
								} else {
									Toast.makeText(getApplicationContext(),
											netMessage.getMsg(),
											Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFailure(String statusCode,
									String message) {
								dialog.dismiss();
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_LONG).show();
							}
						});
			}
		});
		dialog.show();
	}

	// 点击开始播放
	private void clickPlay() {
		// The recording is cached under AUDIO_PATH, using the name that StringUtils.getFileName
		// takes from the URL, so later clicks play the local copy without downloading again.
		final String path = FilePathConstants.AUDIO_PATH
				+ StringUtils.getFileName(order.fileURL);
		File file = new File(path);
		if (file.exists()) {
			playVoice(path);
		} else {
			// The parent directories are created first so the download handler can write into the
			// target file.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			AsyncHttpClientUtils.download(order.fileURL,
					new FileAsyncHttpResponseHandler(file) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File file) {
							String filename = file.getAbsolutePath();
							playVoice(filename);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File file) {
							showToast("语音下载失败");
							// Deleting the failed file stops the exists() check from finding it
							// later and playing an incomplete recording.
							file.delete();
						}
					});
		}
	}

	private void playVoice(String path) {
		// One player is reused, and each call sets a new path and listener before playing.
		if (audioplayer == null) {
			audioplayer = new Audioplayer(null);
		}
		audioplayer.setPath(path);
		audioplayer.setAudioplayerListener(new AudioplayerListener() {

			@Override
			public void onPrepared(int duration) {
			}

			@Override
			public void onException(Exception e) {
				animationDrawable.stop();
				showToast("语音播放失败");
			}

			@Override
			public void finished() {
				animationDrawable.stop();
			}
		});

		audioplayer.play(0);

		// The animation starts only after play is called, and the listener's finished and
		// onException callbacks stop it again.
		animationDrawable.start();
	}

	/**
	 * Uses the application context, so the toast does not depend on this activity still being
	 * alive.
	 */
	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
