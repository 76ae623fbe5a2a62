/*
 * Collects a whole-vehicle freight order and submits it with an optional voice note. The order's
 * fields come from the departure, destination, goods, weight, volume, count, arrival date,
 * delivery time, vehicle type, vehicle length and remark inputs. onCreate calls initData,
 * initView, initListener and setData in that order, and initView has to run before the other two
 * because they use the views it looks up. The shared order object gets its address fields from
 * setData and the address dialogs, and publishOrder fills in the rest after validating the inputs,
 * then sends everything through OrderServer. Recording is driven by a hold-to-talk touch listener
 * that starts RecordUtil and a timer thread, and UI updates are passed to mRecordHandler and
 * mRecordLightHandler through the shared fields isRecorder, mRecord_Time and mRecord_Volume.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Address;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.AppointmentType;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.media.MediaPlayerUtil;
import com.galsabex.xiaoliang.media.RecordUtil;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.ui.dialog.AddressDialog;
import com.galsabex.xiaoliang.util.Arith;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.DisplayUtil;
import com.galsabex.xiaoliang.util.UISkip;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class VehicleActivity extends Activity {

	private TextView tvDeparture;
	private TextView tvDestination;
	private EditText etGoodsName;
	private EditText etWeight;
	private EditText etVolume;
	private EditText etNumber;
	private RelativeLayout rlArrivalDate;
	private TextView tvArrivalDate;
	private RelativeLayout rlCarType;
	private TextView tvCarType;
	private RelativeLayout rlCarLength;
	private TextView tvCarLength;
	private EditText etRemark;
	private Button btnRecording;
	private Button btnBroadcast;
	private Button btnCancel;
	private Button btnSubmit;
	/**
	 * True while a recording is active. The timer thread and both handlers read it, and it is
	 * cleared on release, by handler message 0, or when the recorder fails to start.
	 */
	private boolean isRecorder = false;
	private RecordUtil mRecordUtil;
	/**
	 * Elapsed recording time in seconds, advanced by 0.2 every 200 ms by the timer thread and
	 * compared against voiceMaxLen and voiceMinLen.
	 */
	private double mRecord_Time;
	/**
	 * The last amplitude read from RecordUtil.getAmplitude, which message 1 maps to a height for
	 * the volume bar.
	 */
	private double mRecord_Volume;
	/**
	 * Maximum recording length in seconds. It is also the progress bar's max, so the progress
	 * value counts whole seconds from 0 to 15.
	 */
	private final int voiceMaxLen = 15;
	/**
	 * Recordings shorter than this many seconds are deleted on release.
	 */
	private final float voiceMinLen = 1.0f;
	/**
	 * A null or empty value means there is no voice note. It is set when recording starts and
	 * cleared when a recording is cancelled, too short, deleted by the cancel button, or fails to
	 * start; publishOrder uploads the file when it is set.
	 */
	private String audioPath;
	/**
	 * Created on first playback and released in onDestroy.
	 */
	private MediaPlayerUtil mediaplayer;
	
	private RelativeLayout recordRelativeLayout;
	private ImageView mRecordLight_1;
	private ImageView mRecordLight_2;
	private ImageView mRecordLight_3;
	private TextView mRecordTime;
	private ProgressBar mRecordProgressBar;
	private ImageView mRecordVolume;
	private RadioButton rbImmediately;
	private RadioButton rbAppointment;
	/**
	 * Both address dialogs are created on first use and then reused, and they are kept in fields
	 * so onActivityResult can hand a picked contact back to the matching one.
	 */
	private AddressDialog addressDepartureDialog;
	private AddressDialog addressDestinationDialog;
	private TextView tvAppointmentTime;
	/**
	 * Holds the appointment date as year-month-day with a 1-based, unpadded month and day, or null
	 * when delivery is immediate.
	 */
	private String appointmentDate;
	private RadioGroup rgDeliveryTime;
	/**
	 * Shared between setData, the address dialog callbacks and publishOrder, which each fill
	 * different fields.
	 */
	private Order order = new Order();
	/**
	 * These request codes go to AddressDialog through setContactCode and are matched again in
	 * onActivityResult to route a contact result.
	 */
	private final int CODE_START_CONTACT = 101;//始发地联系人
	private final int CODE_END_CONTACT = 202;//目的地联系人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle);
		// Pixel sizes for the volume bar are computed first. The views must then be looked up
		// before initListener and setData touch them.
		initData();
		initView();
		initListener();
		setData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player exists only if a recording was ever played back.
		if (mediaplayer != null) {
			mediaplayer.onDestroy();
		}
	}

	private int mMINVolume;
	private int mMAXVolume;

	private void initData() {
		// Converts 4.5 dp to pixels as one step of the volume bar, and 65 dp as its cap. At a
		// density of 2.0 this gives 9 px and 130 px, so band 13 is 117 px tall.
		mMINVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (4.5), getResources().getDisplayMetrics());
		mMAXVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 65, getResources().getDisplayMetrics());
	}

	private void setData() {
		// 设置出发地
		Address sendAddress = UserData.getAccountData(getApplicationContext()).getSendAddress();
		// Either stored address may be missing. The matching text then stays empty and
		// publishOrder refuses to submit until an address is picked.
		if (sendAddress != null) {
			order.startPointProvince = sendAddress.province;
			order.startPointCity = sendAddress.city;
			order.startPointDetail = sendAddress.detail;
			order.bookerName = sendAddress.contactUser;
			order.bookerContactTel = sendAddress.contactTel;
			// publishOrder only checks this displayed text, so it has to be set together with the
			// order fields.
			tvDeparture.setText(sendAddress.province + " " + sendAddress.city + " " + sendAddress.detail + " " + sendAddress.contactUser + " " + sendAddress.contactTel);
		}
		//设置目的地址
		Address receiverAddress = UserData.getAccountData(getApplicationContext()).getReceiverAddress();
		if (receiverAddress != null) {
			order.destinationProvince = receiverAddress.province;
			order.destinationCity = receiverAddress.city;
			order.destinationDetail = receiverAddress.detail;
			order.receiverName = receiverAddress.contactUser;
			order.receiverContactTel = receiverAddress.contactTel;
			tvDestination.setText(receiverAddress.province + " " + receiverAddress.city + " " + receiverAddress.detail + " " + receiverAddress.contactUser + " " + receiverAddress.contactTel);
		}
		//设置车型车长
		tvCarLength.setText("不限");
		tvCarType.setText("不限");
	}

	private void initView() {
		tvDeparture = (TextView) findViewById(R.id.textView_chooseDeparture);
		tvDestination = (TextView) findViewById(R.id.textView_chooseDestination);
		etGoodsName = (EditText) findViewById(R.id.textView_goodsName);
		etWeight = (EditText) findViewById(R.id.editText_weight);
		etVolume = (EditText) findViewById(R.id.editText_volume);
		etNumber = (EditText) findViewById(R.id.editText_number);
		rlArrivalDate = (RelativeLayout) findViewById(R.id.relativeLayout_arivalDate);
		tvArrivalDate = (TextView) findViewById(R.id.textView_arivalDate);
		rlCarType = (RelativeLayout) findViewById(R.id.relativeLayout_car_type);
		tvCarType = (TextView) findViewById(R.id.textView_car_type);
		rlCarLength = (RelativeLayout) findViewById(R.id.relativeLayout_car_lenth);
		tvCarLength = (TextView) findViewById(R.id.textView_car_lenth);
		etRemark = (EditText) findViewById(R.id.editText_remark);
		btnRecording = (Button) findViewById(R.id.button_recording);
		btnBroadcast = (Button) findViewById(R.id.button_broadcast);
		btnCancel = (Button) findViewById(R.id.button_cancel);
		btnSubmit = (Button) findViewById(R.id.button_submit);
		rgDeliveryTime = (RadioGroup) findViewById(R.id.radioGroup_delivery_time);
		rbImmediately = (RadioButton) findViewById(R.id.radioButton_immediately);
		rbAppointment = (RadioButton) findViewById(R.id.radioButton_appointment);

		// 录音view的初始化
		recordRelativeLayout = (RelativeLayout) findViewById(R.id.voice_record_layout);
		mRecordLight_1 = (ImageView) findViewById(R.id.voice_recordinglight_1);
		mRecordLight_2 = (ImageView) findViewById(R.id.voice_recordinglight_2);
		mRecordLight_3 = (ImageView) findViewById(R.id.voice_recordinglight_3);
		mRecordTime = (TextView) findViewById(R.id.voice_record_time);
		mRecordProgressBar = (ProgressBar) findViewById(R.id.voice_record_progressbar);
		// Because the max is voiceMaxLen, setProgress can be given the elapsed seconds directly.
		mRecordProgressBar.setMax(voiceMaxLen);
		mRecordVolume = (ImageView) findViewById(R.id.voice_recording_volume);
		tvAppointmentTime = (TextView) findViewById(R.id.textview_order_appointment_time);
	}

	private void initListener() {
		findViewById(R.id.imageView_return).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A single listener serves several views and tells them apart by reference.
		clickListener = new MyClickListener();
		tvDeparture.setOnClickListener(clickListener);
		tvDestination.setOnClickListener(clickListener);
		rlArrivalDate.setOnClickListener(clickListener);
		btnSubmit.setOnClickListener(clickListener);
		btnBroadcast.setOnClickListener(clickListener);
		btnCancel.setOnClickListener(clickListener);
		// 选择发货时间
		rgDeliveryTime.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final RadioGroup group, int checkedId) {
				// Choosing immediate delivery clears appointmentDate, which makes publishOrder
				// send IMMEDIATELY.
				if (checkedId == rbImmediately.getId()) {//立即发货
					appointmentDate = null;
					tvAppointmentTime.setVisibility(View.GONE);
				} else if (checkedId == rbAppointment.getId()) {//预约时间
					// appointmentDate is only set when a date is confirmed in the picker.
					OnDateSetListener dateListener = new OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// monthOfYear is 0-based, so 0 becomes 1. Nothing is zero-padded,
							// which matches the "yyyy-M-d" pattern that publishOrder parses.
							appointmentDate = new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString();
							tvAppointmentTime.setText(appointmentDate);
							tvAppointmentTime.setVisibility(View.VISIBLE);
						}
					};
					Calendar calendar=Calendar.getInstance();
					// The picker opens on today's date.
					DatePickerDialog datePickerDialog=new DatePickerDialog(VehicleActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();
				}
			}
		});
		// 录音触摸事件
		btnRecording.setOnTouchListener(new OnTouchListenerImpl());
		rlCarType.setOnClickListener(new OnClickListener() {//选择车型
			
			@Override
			public void onClick(View v) {
				dlgChooseCarType();
			}
		});
		//车长
		rlCarLength.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgChooseCarLength();
			}
		});
	}
	/**
	 * 选择车型
	 */
	private void dlgChooseCarType(){
		// The chosen entry's text is both shown and later sent as carType. Cancelling keeps the
		// previous text.
		final String[] carTypes = getResources().getStringArray(R.array.car_type);
		new AlertDialog.Builder(VehicleActivity.this).setTitle("选择车型").setItems(carTypes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvCarType.setText(carTypes[which]);
				// Picking a type goes straight on to the length dialog.
				dlgChooseCarLength();
			}
		}).setNegativeButton(R.string.content_cancel, null).show();
	}
	/**
	 * 选择车长
	 */
	private void dlgChooseCarLength(){
		final String[] carLengths = getResources().getStringArray(R.array.car_lenth);
		new AlertDialog.Builder(VehicleActivity.this).setTitle("选择车长").setItems(carLengths, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvCarLength.setText(carLengths[which]);
			}
		}).setNegativeButton(R.string.content_cancel, null).show();
	}
	/**
	 * 选择到达日期
	 */
	private void showDateDlg() {
		OnDateSetListener dateListener = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The arrival date is kept only as text. publishOrder reads it back from this
				// TextView and sends the string unchanged.
				tvArrivalDate.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString());
			}
		};
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(VehicleActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}
	/**
	 * 发布订单
	 */
	private void publishOrder(){
		// Each check runs in order and the first one that fails shows a toast and returns. Fields
		// set before that point, such as goodsName, stay written to order.
		String tempStr = tvDeparture.getText().toString();
		if (TextUtils.isEmpty(tempStr)) {
			Toast.makeText(getApplicationContext(), "请选择出发地", Toast.LENGTH_SHORT).show();
			return;
		}
		tempStr = tvDestination.getText().toString();
		if (TextUtils.isEmpty(tempStr)) {
			Toast.makeText(getApplicationContext(), "请选择目的地", Toast.LENGTH_SHORT).show();
			return;
		}
		tempStr = etGoodsName.getText().toString();
		if (TextUtils.isEmpty(tempStr)) {
			Toast.makeText(getApplicationContext(), "货物名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		order.goodsName = tempStr;
		tempStr = etWeight.getText().toString();
		if (TextUtils.isEmpty(tempStr)) {
			Toast.makeText(getApplicationContext(), "重量不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Double.valueOf accepts forms such as "12.5" or "1e3". Input like "abc" throws
			// NumberFormatException, which is turned into a format toast.
			order.weight = Double.valueOf(tempStr);
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "重量格式错误", Toast.LENGTH_SHORT).show();
			return;
		}
		tempStr = etVolume.getText().toString();
		if (TextUtils.isEmpty(tempStr)) {
			Toast.makeText(getApplicationContext(), "体积不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			order.volume = Double.valueOf(tempStr);
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "体积格式错误", Toast.LENGTH_SHORT).show();
			return;
		}
		tempStr = etNumber.getText().toString();
		if (TextUtils.isEmpty(tempStr)) {
			Toast.makeText(getApplicationContext(), "件数不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Integer.valueOf rejects decimals, so "2.5" ends up in the format-error branch.
			order.number = Integer.valueOf(tempStr);
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "件数格式错误", Toast.LENGTH_SHORT).show();
			return;
		}
		tempStr = tvArrivalDate.getText().toString();
		if (TextUtils.isEmpty(tempStr)) {
			Toast.makeText(getApplicationContext(), "请选择到达日期", Toast.LENGTH_SHORT).show();
			return;
		}
		order.dateOfArrival = tempStr;
		tempStr = etRemark.getText().toString();
		// The remark is optional and may be sent as an empty string.
		order.remark = tempStr;

		//发布者
		order.booker = UserData.getAccountData(getApplicationContext()).getAccount();
		//整车
		order.orderType = OrderType.WHOLE;
		//立即发货
		order.appointmentType = AppointmentType.IMMEDIATELY;
		// 预约发货日期
		if (!TextUtils.isEmpty(appointmentDate)) {
			order.appointmentType = AppointmentType.APPOINTMENT;
			// Parses the date with the same unpadded pattern the appointment picker produces.
			order.appointmentDate = DateUtils.getLongTime(appointmentDate, "yyyy-M-d");
		}
		//经度和纬度
		order.latitude = UserData.getAccountData(getApplicationContext()).getLatitude();
		order.longitude = UserData.getAccountData(getApplicationContext()).getLongitude();
		//车型车长
		order.carType = tvCarType.getText().toString();
		order.carSize = tvCarLength.getText().toString();
		// 联网接口
		File audioFile = null;
		// The voice note is optional, but if a path is set and the file is gone, submission stops
		// before any request is made.
		if (!TextUtils.isEmpty(audioPath)) {
			audioFile = new File(audioPath);
			if (!audioFile.exists()) {
				Toast.makeText(VehicleActivity.this, "语音文件错误", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The progress dialog is dismissed in both callbacks.
		final ProgressDialog progressDialog = ProgressDialog.show(VehicleActivity.this, null, null);
		OrderServer server = new OrderServer();
		server.publishOrder(order, audioFile, new NetMessageResponseHandler() {

			@Override
			public void onSuccess(NetMessage netMessage) {
				progressDialog.dismiss();
				// A code of 0 means success. Any other code shows the server's message and leaves
				// the form as it is.
				if (netMessage.getCode() == 0) {
					Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
					String jsonLocation = netMessage.getData("location");
					TextUtils.isEmpty(jsonLocation);
					String orderStr = netMessage.getData("order");
					// The "order" data is parsed with Gson into an Order and passed to the next
					// screen along with 0, and this screen then closes.
					UISkip.skipToOrderWaitHistoryActivity(VehicleActivity.this, new Gson().fromJson(orderStr,Order.class), 0);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), netMessage.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_LONG).show();
			}
		});

	}
	private OnClickListener clickListener;

	// 事件监听类
	private final class MyClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == tvDeparture) {
				// The dialog is built once, but its listener is replaced on every open.
				if (addressDepartureDialog == null) {
					addressDepartureDialog = new AddressDialog(VehicleActivity.this);
					addressDepartureDialog.setTitle("出发地");
					addressDepartureDialog.setContactCode(CODE_START_CONTACT);
				}
				// Confirming a choice writes the departure fields and contact into order and
				// updates the text that publishOrder checks.
				addressDepartureDialog.setAddressClickListener(new AddressDialog.AddressClickListener() {

					@Override
					public void sure(String province, String city, String detailAddress, String contacts, String phone) {
						order.startPointProvince = province;
						order.startPointCity = city;
						order.startPointDetail = detailAddress;
						order.bookerName = contacts;
						order.bookerContactTel = phone;
						tvDeparture.setText(province + " " + city + " " + detailAddress + " " + contacts + " " + phone);
					}
				});
				addressDepartureDialog.show();
			} else if (v == tvDestination) {
				if (addressDestinationDialog == null) {
					addressDestinationDialog = new AddressDialog(VehicleActivity.this);
					addressDestinationDialog.setTitle("目的地");
					addressDestinationDialog.setContactCode(CODE_END_CONTACT);
				}
				addressDestinationDialog.setAddressClickListener(new AddressDialog.AddressClickListener() {

					@Override
					public void sure(String province, String city, String detailAddress, String contacts, String phone) {
						order.destinationProvince = province;
						order.destinationCity = city;
						order.destinationDetail = detailAddress;
						order.receiverName = contacts;
						order.receiverContactTel = phone;
						tvDestination.setText(province + " " + city + " " + detailAddress + " " + contacts + " " + phone);
					}
				});
				addressDestinationDialog.show();
			} else if (v == rlArrivalDate) {
				showDateDlg();
			} else if (v == btnSubmit) {
				publishOrder();
			} else if (v == btnBroadcast) {
				// Playback only happens when a note exists. stopPlay runs first so that repeated
				// taps restart from the beginning.
				if (!TextUtils.isEmpty(audioPath)) {
					if (mediaplayer == null) {
						mediaplayer = new MediaPlayerUtil(VehicleActivity.this);
					}
					mediaplayer.stopPlay();
					mediaplayer.setPath(audioPath);
					mediaplayer.startPlay();
				}
			} else if (v == btnCancel) {
				// Deleting the file and clearing the path means the order is submitted without a
				// voice note.
				if (!TextUtils.isEmpty(audioPath)) {
					File file = new File(audioPath);
					if (file.exists()) {
						file.delete();
					}
					audioPath = null;
					Toast.makeText(getApplicationContext(), "语音取消成功", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	// 录音的触摸事件
	private class OnTouchListenerImpl implements View.OnTouchListener {

		/**
		 * y holds the Y position of the press. isCancel is updated on each move and read on
		 * release.
		 */
		private float y;
		private boolean isCancel = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press while a recording is already active is ignored.
				if (!isRecorder) {
					isRecorder = true;
					btnRecording.setText("松开发送");
					// 展示录音动画
					recordRelativeLayout.setVisibility(View.VISIBLE);
					startRecordLightAnimation();
					// The file is named with the current time in milliseconds and placed in the
					// app's file directory.
					audioPath = FilePathConstants.getFilePath(getApplicationContext()) + File.separator + System.currentTimeMillis() + ".mp3";
					mRecordUtil = new RecordUtil(audioPath);
					// If start fails, the state is rolled back so that release and submit see no
					// recording.
					try {
						mRecordUtil.start();
					} catch (Exception e1) {
						e1.printStackTrace();
						// Nothing is recorded: the overlay goes and no path is kept.
						isRecorder = false;
						audioPath = null;
						stopRecordLightAnimation();
						Toast.makeText(VehicleActivity.this, "录音失败", Toast.LENGTH_LONG).show();
					}
					// 开始录音计时线程
					final RecordUtil recorder = mRecordUtil;
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Each new recording starts counting again from 0.
							mRecord_Time = 0;
							while (isRecorder && recorder == mRecordUtil) {
								// Once 15 seconds are reached, message 0 asks the UI thread to
								// stop, and the loop ends when that handler clears isRecorder.
								if (mRecord_Time >= voiceMaxLen) {
									mRecordHandler.sendEmptyMessage(0);
								} else {
									try {
										Thread.sleep(200);
										// Arith.add is used to add the 0.2 steps, so five ticks
										// give 1.0.
										mRecord_Time = Arith.add(mRecord_Time, 0.2);
										if (isRecorder == true) {
											// 获取当前的音量振幅值，来控制话筒跳动的幅度
											mRecord_Volume = mRecordUtil.getAmplitude();
											mRecordHandler.sendEmptyMessage(1);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}).start();
					// Stores the press position as the reference point for the drag-to-cancel
					// distance.
					y = event.getY();
					isCancel = false;
				}
				break;
			// On release there are three outcomes. If the finger was dragged up, or the recording
			// is under voiceMinLen, the file is deleted and audioPath is cleared. Otherwise
			// audioPath is kept and sent with the order. If no recording is active, for example
			// because the timer already stopped it at the maximum length, message 0 only resets
			// the button text.
			case MotionEvent.ACTION_UP:
				if (isRecorder) {
					btnRecording.setText("按住说话");
					recordRelativeLayout.setVisibility(View.GONE);
					if (isCancel) {
						try {
							isRecorder = false;
							mRecordUtil.stop();
							File file = new File(audioPath);
							if (file.exists()) {
								file.delete();
							}
							audioPath = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Releasing after four ticks gives 0.8, which is below 1.0, so the file is
						// deleted and the overlay widgets are reset; five ticks give 1.0 and the
						// recording is kept.
						if (mRecord_Time < voiceMinLen) {
							Toast.makeText(VehicleActivity.this, "录音时间太短", Toast.LENGTH_LONG).show();
							try {
								isRecorder = false;
								mRecordUtil.stop();
								mRecordTime.setText("0″");
								mRecordProgressBar.setProgress(0);
								ViewGroup.LayoutParams layoutParams = mRecordVolume.getLayoutParams();
								layoutParams.height = 0;
								mRecordVolume.setLayoutParams(layoutParams);
								File file = new File(audioPath);
								if (file.exists()) {
									file.delete();
								}
								audioPath = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								isRecorder = false;
								// The recording is kept, and audioPath stays set for playback and
								// submission.
								mRecordUtil.stop();
							} catch (Exception e) {
								Toast.makeText(VehicleActivity.this, "录音停止失败", Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
					}
				} else {
					mRecordHandler.sendEmptyMessage(0);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging more than 100 dp above the press point marks the recording for cancel,
				// and moving back clears the mark. With a density of 2.0 and a press at 800 px, a
				// move to 590 px is 210 px up, which is past the 200 px threshold.
				if ((y - event.getY()) > DisplayUtil.dip2px(VehicleActivity.this, 100)) {
					isCancel = true;
					btnRecording.setText("松开取消录音");
				} else {
					isCancel = false;
					btnRecording.setText("松开发送");
				}
				break;
			default:
				break;
			}
			// Every event is consumed so that the move and release events keep arriving at this
			// listener.
			return true;
		}
	}

	// 控制录音状态的Handler
	Handler mRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 停止录音，恢复初始状态
			case 0:
				// Message 0 comes either from the timer at maximum length or from a release when
				// no recording is active. Only the first case has a recording to stop.
				btnRecording.setText("按住说话");
				if (isRecorder) {
					// Message 3 on the light handler hides the overlay and cancels the light
					// animations.
					stopRecordLightAnimation();
					isRecorder = false;
					try {
						mRecordUtil.stop();
						mRecord_Volume = 0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					recordRelativeLayout.setVisibility(View.GONE);
				}
				break;
			// 正常录音，刷新时间和音量
			case 1:
				// The time is truncated to whole seconds, so 3.8 is shown as 3.
				mRecordProgressBar.setProgress((int) mRecord_Time);
				mRecordTime.setText((int) mRecord_Time + "″");
				ViewGroup.LayoutParams layoutParams = mRecordVolume.getLayoutParams();
				// 设置阈值对应音量大小
				if (mRecord_Volume < 200.0) {
					layoutParams.height = mMINVolume;
				} else if (mRecord_Volume > 200.0 && mRecord_Volume < 400) {
					layoutParams.height = mMINVolume * 2;
				} else if (mRecord_Volume > 400.0 && mRecord_Volume < 800) {
					layoutParams.height = mMINVolume * 3;
				} else if (mRecord_Volume > 800.0 && mRecord_Volume < 1600) {
					layoutParams.height = mMINVolume * 4;
				} else if (mRecord_Volume > 1600.0 && mRecord_Volume < 3200) {
					layoutParams.height = mMINVolume * 5;
				} else if (mRecord_Volume > 3200.0 && mRecord_Volume < 5000) {
					layoutParams.height = mMINVolume * 6;
				} else if (mRecord_Volume > 5000.0 && mRecord_Volume < 7000) {
					layoutParams.height = mMINVolume * 7;
				} else if (mRecord_Volume > 7000.0 && mRecord_Volume < 10000) {
					layoutParams.height = mMINVolume * 8;
				} else if (mRecord_Volume > 10000.0 && mRecord_Volume < 14000) {
					layoutParams.height = mMINVolume * 9;
				} else if (mRecord_Volume > 14000.0 && mRecord_Volume < 17000) {
					layoutParams.height = mMINVolume * 10;
				} else if (mRecord_Volume > 17000.0 && mRecord_Volume < 20000) {
					layoutParams.height = mMINVolume * 11;
				} else if (mRecord_Volume > 20000.0 && mRecord_Volume < 24000) {
					layoutParams.height = mMINVolume * 12;
				} else if (mRecord_Volume > 24000.0 && mRecord_Volume < 28000) {
					layoutParams.height = mMINVolume * 13;
				} else if (mRecord_Volume > 28000.0) {
					layoutParams.height = mMAXVolume;
				}
				mRecordVolume.setLayoutParams(layoutParams);
				break;
			default:
				break;
			}
		}
	};

	// 控制录音灯光动画的Handler
	Handler mRecordLightHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 每秒改变灯光
			case 0:
				// Each light starts its animation only if recording is still active when its
				// delayed message arrives.
				if (isRecorder) {
					mRecordLight_1_Animation = AnimationUtils.loadAnimation(VehicleActivity.this, R.anim.voice_anim);
					mRecordLight_1.setAnimation(mRecordLight_1_Animation);
					mRecordLight_1_Animation.startNow();
				}
				break;
			case 1:
				if (isRecorder) {
					mRecordLight_2_Animation = AnimationUtils.loadAnimation(VehicleActivity.this, R.anim.voice_anim);
					mRecordLight_2.setAnimation(mRecordLight_2_Animation);
					mRecordLight_2_Animation.startNow();
				}
				break;
			case 2:
				if (isRecorder) {
					mRecordLight_3_Animation = AnimationUtils.loadAnimation(VehicleActivity.this, R.anim.voice_anim);
					mRecordLight_3.setAnimation(mRecordLight_3_Animation);
					mRecordLight_3_Animation.startNow();
				}
				break;
			case 3:
				// The null checks cover lights whose animation has not started yet, such as when
				// recording stops within the first second.
				recordRelativeLayout.setVisibility(View.GONE);
				if (mRecordLight_1_Animation != null) {
					mRecordLight_1.clearAnimation();
					mRecordLight_1_Animation.cancel();
				}
				if (mRecordLight_2_Animation != null) {
					mRecordLight_2.clearAnimation();
					mRecordLight_2_Animation.cancel();
				}
				if (mRecordLight_3_Animation != null) {
					mRecordLight_3.clearAnimation();
					mRecordLight_3_Animation.cancel();
				}
				break;
			default:
				break;
			}
		}
	};

	// 录音动画1
	private Animation mRecordLight_1_Animation;
	// 录音动画2
	private Animation mRecordLight_2_Animation;
	// 录音动画3
	private Animation mRecordLight_3_Animation;

	private void startRecordLightAnimation() {
		recordRelativeLayout.setVisibility(View.VISIBLE);
		// The three lights start 0, 1 and 2 seconds after recording begins.
		mRecordLightHandler.sendEmptyMessageDelayed(0, 0);
		mRecordLightHandler.sendEmptyMessageDelayed(1, 1000);
		mRecordLightHandler.sendEmptyMessageDelayed(2, 2000);
	}

	private void stopRecordLightAnimation() {
		// Sent without delay so the overlay and animations are cleared on the next loop pass.
		mRecordLightHandler.sendEmptyMessage(3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are forwarded, and the request code selects the dialog. A dialog
		// that was never opened is null and the result is dropped.
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
			case CODE_START_CONTACT://出发地联系人
				if (addressDepartureDialog != null) {
					addressDepartureDialog.getData(data.getData());
				}
				break;
			case CODE_END_CONTACT://目的地联系人
				if (addressDestinationDialog != null) {
					addressDestinationDialog.getData(data.getData());
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
