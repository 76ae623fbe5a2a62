/*
 * Collects a bulk-load shipment order and a short optional voice note, then publishes them to the
 * server. Address dialogs, date pickers and yes/no dialogs each write straight into the one shared
 * order field, and the label text they set is what calculatePrice later checks for emptiness.
 * Pressing and holding the record button starts a recorder, a polling thread and two main-thread
 * handlers that share isRecorder, mRecord_Time, mRecord_Volume and audioPath. calculatePrice
 * validates the form in order and fills the rest of order, and only then does publishOrder upload
 * it with the audio file, open the order history screen and finish.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.galsabex.xiaoliang.ui.dialog.AddressDialog.AddressClickListener;
import com.galsabex.xiaoliang.ui.dialog.YesNoDialog;
import com.galsabex.xiaoliang.ui.dialog.YesNoDialog.YesNoClickListener;
import com.galsabex.xiaoliang.util.Arith;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.DisplayUtil;
import com.galsabex.xiaoliang.util.UISkip;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class LTLActivity extends Activity {

	/**
	 * One instance of this listener serves every form view registered in initListener, and it
	 * picks the branch by comparing the clicked view's identity with the view fields.
	 */
	private final class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == tvDeparture) {
				// The dialog is built once and reused, so what it holds survives between opens.
				// Its contact code is the request code that onActivityResult switches on to hand a
				// picked contact back to this dialog.
				if (addressDepartureDialog == null) {
					addressDepartureDialog = new AddressDialog(LTLActivity.this);
					addressDepartureDialog.setTitle("出发地");
					addressDepartureDialog.setContactCode(CODE_START_CONTACT);
				}
				addressDepartureDialog.setAddressClickListener(new AddressClickListener() {

					@Override
					public void sure(String province, String city, String detailAddress,
							String contacts, String phone) {
						// These fields are set only here and in setData. calculatePrice checks
						// only the label text, so the label must be updated together with the
						// order fields.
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
					addressDestinationDialog = new AddressDialog(LTLActivity.this);
					addressDestinationDialog.setTitle("目的地");
					addressDestinationDialog.setContactCode(CODE_END_CONTACT);
				}
				addressDestinationDialog.setAddressClickListener(new AddressClickListener() {

					@Override
					public void sure(String province, String city, String detailAddress,
							String contacts, String phone) {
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
			} else if (v == btnCalculatePrice) {
				calculatePrice();
			} else if (v == btnBroadcast) {
				// Playback happens only when a recording has been kept. The player is created
				// lazily, stopped, and then given the current path before it starts.
				if (!TextUtils.isEmpty(audioPath)) {
					if (mediaplayer == null) {
						mediaplayer = new MediaPlayerUtil(LTLActivity.this);
					}
					mediaplayer.stopPlay();
					mediaplayer.setPath(audioPath);
					mediaplayer.startPlay();
				}
			} else if (v == btnCancel) {
				// Deleting the file and clearing audioPath means publishOrder sends no audio. A
				// click with no recording does nothing and shows no toast.
				if (!TextUtils.isEmpty(audioPath)) {
					File file = new File(audioPath);
					if (file.exists()) {
						file.delete();
					}
					audioPath = null;
					Toast.makeText(getApplicationContext(), "语音取消成功", Toast.LENGTH_SHORT).show();
				}
			} else if (v == rlPick) {
				choosePick();
			} else if (v == rlDelivery) {
				chooseDelivery();
			}
		}
	}

	// ================= 初始的数据 =========================
	private boolean isRecorder = false;
	/**
	 * Recordings are capped at 15 seconds, and this cap is also the progress bar maximum.
	 * Releasing before voiceMinLen (1 second) discards the recording.
	 */
	private final int voiceMaxLen = 15;
	private final float voiceMinLen = 1f;
	private RecordUtil mRecordUtil;
	private MediaPlayerUtil mediaplayer;
// 计时器 音量值 长度
	private double mRecord_Time;
	/**
	 * The last amplitude the polling thread read, which mRecordHandler maps to a volume bar
	 * height.
	 */
	private double mRecord_Volume;
	/**
	 * Pixel heights for the volume bar that initData derives from dp. The lowest tier uses
	 * mMINVolume, tiers 2 to 13 use whole multiples of it, and the loudest tier uses mMAXVolume.
	 */
	private int mMINVolume;
	private int mMAXVolume;

	private TextView tvDeparture;// 出发地
	private TextView tvDestination;// 目的地
	private EditText etGoodsName;// 货物名称
	private EditText etWeight;// 重量
	private EditText etVolume;// 体积
	private EditText etNumber;// 件数
	private RelativeLayout rlArrivalDate;// 到达日期
	private TextView tvArrivalDate;
	private EditText etRemark;// 备注

	private Button btnRecording;// 录音
	private Button btnBroadcast;// 播报
	private Button btnCancel;// 取消

	private Button btnCalculatePrice;// 计算价格

	private RadioGroup rgDeliveryTime;// 配送时间
	private RadioButton rbImmediately;// 立即
	private RadioButton rbAppointment;// 预约
	/**
	 * Holds year-month-day with no zero padding, such as a tail of "-1-5". It is null when
	 * delivery is immediate, and calculatePrice parses it with the pattern "yyyy-M-d".
	 */
	private String appointmentDate;// 预约日期
	/**
	 * The path of the current voice note. It is null when no note is kept, and publishOrder then
	 * sends no audio file.
	 */
	private String audioPath;

	private RelativeLayout recordRelativeLayout;
	private ImageView mRecordLight_1;
	private ImageView mRecordLight_2;
	private ImageView mRecordLight_3;
	private Animation mRecordLight_1_Animation;
	private Animation mRecordLight_2_Animation;
	private Animation mRecordLight_3_Animation;
	private TextView mRecordTime;
	private ProgressBar mRecordProgressBar;
	private ImageView mRecordVolume;

	private RelativeLayout rlPick;// 提货
	private TextView tvPick;
	private RelativeLayout rlDelivery;// 送货
	private TextView tvDelivery;
	private TextView tvAppointmentTime;
	/**
	 * A single order object that the dialogs and calculatePrice fill in bit by bit. A failed
	 * validation leaves earlier values in place.
	 */
	private Order order = new Order();
	private OnClickListener clickListener;
	/**
	 * These flags make the date, pick-up and delivery prompts chain into each other only the first
	 * time. Later opens show just the dialog that was tapped.
	 */
	private boolean dateChoosed = false;
	private boolean pickChoosed = false;
	private YesNoDialog pickYesNoDialog;
	private YesNoDialog deliveryYesNoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initListener and setData, because both of them dereference the
		// view fields that it assigns.
		setContentView(R.layout.activity_ltl);
		initData();
		initView();
		initListener();
		setData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player only if a broadcast click ever created it.
		if (mediaplayer != null) {
			mediaplayer.onDestroy();
		}
	}

	private void initData() {
		// The float result is truncated to an int: 4.5 dp at density 2.0 gives 9 px, and 65 dp
		// gives 130 px.
		mMINVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.5f, getResources().getDisplayMetrics());
		mMAXVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
	}
	
	private void setData() {
		// Stored addresses prefill both ends. When one is missing, its label stays empty, and
		// calculatePrice stops there until the user picks one.
		Address sendAddress = UserData.getAccountData(getApplicationContext()).getSendAddress();
		if (sendAddress != null) {
			order.startPointProvince = sendAddress.province;
			order.startPointCity = sendAddress.city;
			order.startPointDetail = sendAddress.detail;
			order.bookerName = sendAddress.contactUser;
			order.bookerContactTel = sendAddress.contactTel;
			tvDeparture.setText(sendAddress.province + " " + sendAddress.city + " " + sendAddress.detail + " " + sendAddress.contactUser + " " + sendAddress.contactTel);
		}
		Address receiverAddress = UserData.getAccountData(getApplicationContext()).getReceiverAddress();
		if (receiverAddress != null) {
			order.destinationProvince = receiverAddress.province;
			order.destinationCity = receiverAddress.city;
			order.destinationDetail = receiverAddress.detail;
			order.receiverName = receiverAddress.contactUser;
			order.receiverContactTel = receiverAddress.contactTel;
			tvDestination.setText(receiverAddress.province + " " + receiverAddress.city + " " + receiverAddress.detail + " " + receiverAddress.contactUser + " " + receiverAddress.contactTel);
		}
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
		etRemark = (EditText) findViewById(R.id.editText_remark);

		btnRecording = (Button) findViewById(R.id.button_recording);
		btnBroadcast = (Button) findViewById(R.id.button_broadcast);
		btnCancel = (Button) findViewById(R.id.button_cancel);

		btnCalculatePrice = (Button) findViewById(R.id.button_calculatePrice);

		rgDeliveryTime = (RadioGroup) findViewById(R.id.radioGroup_delivery_time);
		rbImmediately = (RadioButton) findViewById(R.id.radioButton_immediately);
		rbAppointment = (RadioButton) findViewById(R.id.radioButton_appointment);
		// ================= 录音 =======================
		recordRelativeLayout = (RelativeLayout) findViewById(R.id.voice_record_layout);
		mRecordLight_1 = (ImageView) findViewById(R.id.voice_recordinglight_1);
		mRecordLight_2 = (ImageView) findViewById(R.id.voice_recordinglight_2);
		mRecordLight_3 = (ImageView) findViewById(R.id.voice_recordinglight_3);
		// ================= 录音时间 =======================
		mRecordTime = (TextView) findViewById(R.id.voice_record_time);
		mRecordProgressBar = (ProgressBar) findViewById(R.id.voice_record_progressbar);
		// The progress bar counts whole seconds from 0 to 15, because the handler truncates
		// mRecord_Time before calling setProgress.
		mRecordProgressBar.setMax(voiceMaxLen);
		// ================= 录音音量 =======================
		mRecordVolume = (ImageView) findViewById(R.id.voice_recording_volume);
		
		rlPick = (RelativeLayout) findViewById(R.id.relativeLayout_pick);
		tvPick = (TextView) findViewById(R.id.textView_pick);
		rlDelivery = (RelativeLayout) findViewById(R.id.relativeLayout_delivery);
		tvDelivery = (TextView) findViewById(R.id.textView_delivery);
		tvAppointmentTime = (TextView) findViewById(R.id.textview_order_appointment_time);
	}

	private void initListener() {
		findViewById(R.id.imageView_return).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clickListener = new MyClickListener();
		tvDeparture.setOnClickListener(clickListener);
		tvDestination.setOnClickListener(clickListener);
		rlArrivalDate.setOnClickListener(clickListener);// 时间
		btnCalculatePrice.setOnClickListener(clickListener);// 计算报价
		// Recording needs separate press, drag and release events, so this button gets a touch
		// listener instead of the shared click listener.
		btnRecording.setOnTouchListener(new OnTouchListenerImpl());
		btnBroadcast.setOnClickListener(clickListener);// 播报
		btnCancel.setOnClickListener(clickListener);// 取消
		rlPick.setOnClickListener(clickListener);// 提货
		rlDelivery.setOnClickListener(clickListener);// 送货
		rgDeliveryTime.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing "immediately" clears any appointment. Choosing "appointment" opens a
				// picker, and if that picker is dismissed, appointmentDate keeps its earlier
				// value, so a null value still sends an immediate order.
				if (checkedId == rbImmediately.getId()) {
					// 立即
					appointmentDate = null;
					tvAppointmentTime.setVisibility(View.GONE);
				} else if (checkedId == rbAppointment.getId()) {
					// 预约
					DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// monthOfYear starts at zero, hence the +1: monthOfYear 0 and
							// dayOfMonth 5 give the tail "-1-5".
							appointmentDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
							tvAppointmentTime.setText(appointmentDate);
							tvAppointmentTime.setVisibility(View.VISIBLE);
						}
					};

					// The picker opens on today's date taken from the device calendar.
					Calendar calendar = Calendar.getInstance();
					DatePickerDialog datePickerDialog = new DatePickerDialog(LTLActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();
				}
			}
		});
	}
	
	private void showDateDlg() {
		OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The arrival date uses the same unpadded format. The first date chosen also opens
				// the pick-up prompt, which in turn opens the delivery prompt.
				tvArrivalDate.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString());
				if (!dateChoosed) {
					choosePick();
				}
				dateChoosed = true;
			}
		};
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(LTLActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	private AddressDialog addressDepartureDialog;
	private AddressDialog addressDestinationDialog;
	/**
	 * Request codes for the contact picker, one for each address dialog, so onActivityResult can
	 * tell them apart.
	 */
	private final int CODE_START_CONTACT = 101;
	private final int CODE_END_CONTACT = 202;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. A RESULT_OK for either code is expected to carry a
		// non-null data intent, because getData is called on it directly.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_START_CONTACT:
				if (addressDepartureDialog != null) {
					addressDepartureDialog.getData(data.getData());
				}
				break;
			case CODE_END_CONTACT:
				if (addressDestinationDialog != null) {
					addressDestinationDialog.getData(data.getData());
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 选择提货
	 */
	private void choosePick() {
		// The dialog is reused across opens and is given the label's current text along with its
		// title.
		if (pickYesNoDialog == null) {
			pickYesNoDialog = new YesNoDialog(this);
		}
		pickYesNoDialog.setTitle("提货", tvPick.getText().toString());
		pickYesNoDialog.setYesNoClickListener(new YesNoClickListener() {

			@Override
			public void setValue(String yesNo) {
				tvPick.setText(yesNo);
				// Only the exact string "是" sets needPickUp to true; any other answer sets it to
				// false.
				if (yesNo.equals("是")) {
					order.needPickUp = true;
				} else {
					order.needPickUp = false;
				}
				// The first answer also opens the delivery prompt.
				if (!pickChoosed) {
					chooseDelivery();
				}
				pickChoosed = true;
			}
		});
		pickYesNoDialog.show();
	}
	/**
	 * 选择送货
	 */
	private void chooseDelivery() {
		if (deliveryYesNoDialog == null) {
			deliveryYesNoDialog = new YesNoDialog(this);
		}
		deliveryYesNoDialog.setTitle("送货", tvDelivery.getText().toString());
		deliveryYesNoDialog.setYesNoClickListener(new YesNoClickListener() {

			@Override
			public void setValue(String yesNo) {
				tvDelivery.setText(yesNo);
				if (yesNo.equals("是")) {
					order.needHomeDelivery = true;
				} else {
					order.needHomeDelivery = false;
				}
			}
		});
		deliveryYesNoDialog.show();
	}

	/**
	 * Checks run in form order and stop at the first empty or malformed field with a toast. Fields
	 * that passed are already written into order, and are overwritten on the next attempt.
	 */
	private void calculatePrice() {
		// The two addresses are checked only by their label text, because their order fields were
		// already filled by the address dialogs or setData.
		String departure = tvDeparture.getText().toString();
		if (TextUtils.isEmpty(departure)) {
			Toast.makeText(getApplicationContext(), "请选择出发地", Toast.LENGTH_SHORT).show();
		} else {
			String destination = tvDestination.getText().toString();
			if (TextUtils.isEmpty(destination)) {
				Toast.makeText(getApplicationContext(), "请选择目的地", Toast.LENGTH_SHORT).show();
			} else {
				String goodsName = etGoodsName.getText().toString();
				if (TextUtils.isEmpty(goodsName)) {
					Toast.makeText(getApplicationContext(), "货物名称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					order.goodsName = goodsName;
					String weight = etWeight.getText().toString();
					if (TextUtils.isEmpty(weight)) {
						Toast.makeText(getApplicationContext(), "重量不能为空", Toast.LENGTH_SHORT).show();
					} else {
						try {
							// Double.valueOf accepts "12.5" and "1e3", but "12,5" throws, which
							// shows a toast and stops the method.
							order.weight = Double.valueOf(weight);
						} catch (NumberFormatException e) {
							Toast.makeText(getApplicationContext(), "重量格式错误", Toast.LENGTH_SHORT).show();
							return;
						}
						String volume = etVolume.getText().toString();
						if (TextUtils.isEmpty(volume)) {
							Toast.makeText(getApplicationContext(), "体积不能为空", Toast.LENGTH_SHORT).show();
						} else {
							try {
								order.volume = Double.valueOf(volume);
							} catch (NumberFormatException e) {
								Toast.makeText(getApplicationContext(), "体积格式错误", Toast.LENGTH_SHORT).show();
								return;
							}
							String number = etNumber.getText().toString();
							if (TextUtils.isEmpty(number)) {
								Toast.makeText(getApplicationContext(), "件数不能为空", Toast.LENGTH_SHORT).show();
							} else {
								try {
									// Integer.valueOf rejects decimal text such as "3.0", so the
									// piece count must be whole digits.
									order.number = Integer.valueOf(number);
								} catch (NumberFormatException e) {
									Toast.makeText(getApplicationContext(), "件数格式错误", Toast.LENGTH_SHORT).show();
									return;
								}
								String arrivalDate = tvArrivalDate.getText().toString();
								if (TextUtils.isEmpty(arrivalDate)) {
									Toast.makeText(getApplicationContext(), "请选择到达日期", Toast.LENGTH_SHORT).show();
								} else {
									order.dateOfArrival = arrivalDate;
									String remark = etRemark.getText().toString();
									order.remark = remark;
									order.booker = UserData.getAccountData(getApplicationContext()).getAccount();
									// The type is always bulk load. The appointment type defaults
									// to immediate and changes only when appointmentDate is
									// non-empty.
									order.orderType = OrderType.BULKLOAD;
									order.appointmentType = AppointmentType.IMMEDIATELY;
									if (!TextUtils.isEmpty(appointmentDate)) {
										order.appointmentType = AppointmentType.APPOINTMENT;
										// The pattern matches the unpadded text built in
										// onDateSet, so "2-3" style months and days parse.
										order.appointmentDate = DateUtils.getLongTime(appointmentDate, "yyyy-M-d");
									}
									// Location comes from the stored account data, not from a live
									// fix.
									order.latitude = UserData.getAccountData(getApplicationContext()).getLatitude();
									order.longitude = UserData.getAccountData(getApplicationContext()).getLongitude();
									order.price = 100;
									publishOrder();
								}
							}
						}
					}
				}
			}
		}
	}

	private void publishOrder() {
		// The audio file is optional. If a path is set but the file is gone, the method stops
		// before any network call.
		File audioFile = null;
		if (!TextUtils.isEmpty(audioPath)) {
			audioFile = new File(audioPath);
			if (!audioFile.exists()) {
				Toast.makeText(getApplicationContext(), "语音文件错误", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The progress dialog stays up until one of the two callbacks dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null);
		new OrderServer().publishOrder(order, audioFile, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				progressDialog.dismiss();
				// Any code other than 0 only dismisses the progress dialog, and the form stays
				// open for another try.
				if (netMessage.getCode() == 0) {
					Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
					netMessage.getData("location");
					// The server's "order" JSON is parsed back into an Order and passed to the
					// history screen with 0, and this activity then finishes.
					UISkip.skipToOrderWaitHistoryActivity(LTLActivity.this, new Gson().fromJson(netMessage.getData("order"), Order.class), 0);
					finish();
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Handler created on the main thread, so its messages run on the UI. Messages 0, 1 and 2 start
	 * the animation on lights 1, 2 and 3 only while recording is still on, and message 3 clears
	 * all three.
	 */
	private Handler mRecordLightHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (isRecorder) {
					mRecordLight_1_Animation = AnimationUtils.loadAnimation(LTLActivity.this, R.anim.voice_anim);
					mRecordLight_1.setAnimation(mRecordLight_1_Animation);
					mRecordLight_1_Animation.startNow();
				}
				break;
			case 1:
				if (isRecorder) {
					mRecordLight_2_Animation = AnimationUtils.loadAnimation(LTLActivity.this, R.anim.voice_anim);
					mRecordLight_2.setAnimation(mRecordLight_2_Animation);
					mRecordLight_2_Animation.startNow();
				}
				break;
			case 2:
				if (isRecorder) {
					mRecordLight_3_Animation = AnimationUtils.loadAnimation(LTLActivity.this, R.anim.voice_anim);
					mRecordLight_3.setAnimation(mRecordLight_3_Animation);
					mRecordLight_3_Animation.startNow();
				}
				break;
			case 3:
				// Each animation exists only if its start message arrived while recording, so
				// these null checks skip lights that never started.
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
			}
		}
	};

	// 录音音量和录音时间的处理 一对处理器 //
	private Handler mRecordHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				btnRecording.setText("按住说话");
				// The polling thread can post message 0 again and again until this code clears
				// isRecorder, so only the first one stops the recorder and hides the overlay.
				if (isRecorder) {
					stopRecordLightAnimation();
					// 表示没录音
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
			case 1:
				// The cast truncates, so 3.8 s shows 3″ and sets progress 3.
				mRecordProgressBar.setProgress((int) mRecord_Time);
				mRecordTime.setText((int) mRecord_Time + "″");

				// Tiers use strict comparisons: an amplitude of 1000 falls in 800–1600 and gives 4
				// × mMINVolume, which is 36 px when mMINVolume is 9. A value exactly on a boundary
				// such as 400 matches no branch, so the previous height is kept.
				ViewGroup.LayoutParams params = mRecordVolume.getLayoutParams();
				// 按音量分级设置音量条高度
				if (mRecord_Volume < 200.0)
					params.height = mMINVolume;
				else if (mRecord_Volume > 200.0 && mRecord_Volume < 400)
					params.height = mMINVolume * 2;
				else if (mRecord_Volume > 400.0 && mRecord_Volume < 800)
					params.height = mMINVolume * 3;
				else if (mRecord_Volume > 800.0 && mRecord_Volume < 1600)
					params.height = mMINVolume * 4;
				else if (mRecord_Volume > 1600.0 && mRecord_Volume < 3200)
					params.height = mMINVolume * 5;
				else if (mRecord_Volume > 3200.0 && mRecord_Volume < 5000)
					params.height = mMINVolume * 6;
				else if (mRecord_Volume > 5000.0 && mRecord_Volume < 7000)
					params.height = mMINVolume * 7;
				else if (mRecord_Volume > 7000.0 && mRecord_Volume < 10000)
					params.height = mMINVolume * 8;
				else if (mRecord_Volume > 10000.0 && mRecord_Volume < 14000)
					params.height = mMINVolume * 9;
				else if (mRecord_Volume > 14000.0 && mRecord_Volume < 17000)
					params.height = mMINVolume * 10;
				else if (mRecord_Volume > 17000.0 && mRecord_Volume < 20000)
					params.height = mMINVolume * 11;
				else if (mRecord_Volume > 20000.0 && mRecord_Volume < 24000)
					params.height = mMINVolume * 12;
				else if (mRecord_Volume > 24000.0 && mRecord_Volume < 28000)
					params.height = mMINVolume * 13;
				else if (mRecord_Volume > 28000.0)
					params.height = mMAXVolume;
				mRecordVolume.setLayoutParams(params);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pressing the button starts recording. Dragging up past 100 dp marks the recording for
	 * cancel, and releasing then either deletes it, rejects it as too short, or keeps it.
	 */
	private class OnTouchListenerImpl implements OnTouchListener {
		private boolean isCancel = false;
		private float y;

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press that arrives while already recording is ignored, so a second finger
				// cannot start a second recorder.
				if (!isRecorder) {
					isRecorder = true;
					btnRecording.setText("松开发送");
					startRecordLightAnimation();

					// 录音文件:app存储路径+系统时间
					audioPath = FilePathConstants.getFilePath(getApplicationContext()) + File.separator + System.currentTimeMillis() + ".mp3";
					mRecordUtil = new RecordUtil(audioPath);

					try {
						mRecordUtil.start();
					} catch (Exception e) {
						e.printStackTrace();
						// Nothing is recorded: the overlay goes and no path is kept.
						isRecorder = false;
						audioPath = null;
						stopRecordLightAnimation();
						Toast.makeText(LTLActivity.this, "录音失败", Toast.LENGTH_LONG).show();
					}

					// Polls every 200 ms while isRecorder is true, adding 0.2 s per tick, so 75
					// ticks reach voiceMaxLen (15 s). From then on it posts message 0, which
					// clears isRecorder and ends this loop. Clearing isRecorder anywhere else, or a
					// new press with its own recorder, also ends the loop after the current tick.
					final RecordUtil recorder = mRecordUtil;
					new Thread(new Runnable() {
						public void run() {
							mRecord_Time = 0;
							while (isRecorder && recorder == mRecordUtil) {
								if (mRecord_Time >= voiceMaxLen) { // 时间够了不能继续录
									mRecordHandler.sendEmptyMessage(0);
								} else {
									try {

										Thread.sleep(200);
										mRecord_Time = Arith.add(mRecord_Time, 0.2);
										if (isRecorder) {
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

					// The press height is stored even when the recorder failed to start. In that
					// case isRecorder is false, so ACTION_UP only posts message 0.
					y = event.getY();
					isCancel = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The 100 dp threshold is converted by DisplayUtil.dip2px. Sliding back below it
				// clears the cancel mark and restores the send prompt.
				if (y - event.getY() > DisplayUtil.dip2px(LTLActivity.this, 100)) {
					isCancel = true;
					btnRecording.setText("松开取消录音");
				} else {
					isCancel = false;
					btnRecording.setText("松开发送");
				}
				break;
			case MotionEvent.ACTION_UP:
				// If recording is still on, the release decides the outcome. Otherwise a timeout
				// or failed start already stopped it, and message 0 just resets the button text.
				if (isRecorder) {
					btnRecording.setText("按住说话");
					recordRelativeLayout.setVisibility(View.GONE);
					if (isCancel) {
						try {
							isRecorder = false;
							mRecordUtil.stop();
							final File recordFile = new File(audioPath);
							if (recordFile.exists()) {
								recordFile.delete();
							}
							audioPath = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (mRecord_Time < voiceMinLen) { // 录音时间太短 不发送
						Toast.makeText(LTLActivity.this, "录音时间太短", Toast.LENGTH_LONG).show();
						try {
							isRecorder = false;
							mRecordUtil.stop();
							
							mRecordTime.setText("0″");
							mRecordProgressBar.setProgress(0);
							
							ViewGroup.LayoutParams params = mRecordVolume.getLayoutParams();
							params.height = 0;
							mRecordVolume.setLayoutParams(params);
							
							final File recordFile = new File(audioPath);
							if (recordFile.exists()) {
								recordFile.delete();
							}
							audioPath = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// The recording is kept: audioPath stays set, so the broadcast button and
						// publishOrder both use it.
						try {
							isRecorder = false;
							mRecordUtil.stop();
							
						} catch (Exception e) {
							Toast.makeText(LTLActivity.this, "录音停止失败", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				} else {
					mRecordHandler.sendEmptyMessage(0);
				}

				break;
			}
			return true;
		}
	}

	/**
	 * Shows the overlay and schedules the three lights at 0, 1 and 2 seconds. Any light whose
	 * message arrives after isRecorder is cleared is skipped.
	 */
	private void startRecordLightAnimation() {
		recordRelativeLayout.setVisibility(View.VISIBLE);
		mRecordLightHandler.sendEmptyMessageDelayed(0, 0);
		mRecordLightHandler.sendEmptyMessageDelayed(1, 1000);
		mRecordLightHandler.sendEmptyMessageDelayed(2, 2000);
	}

	/**停止录音指示灯动画*/
	private void stopRecordLightAnimation() {
		// Hides the overlay and posts message 3 to clear the running animations. Delayed start
		// messages that are still pending then find isRecorder false and do nothing.
		recordRelativeLayout.setVisibility(View.GONE);
		mRecordLightHandler.sendEmptyMessage(3);
	}

}
