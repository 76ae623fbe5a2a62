/*
 * Drives the order-publishing screens end to end under Robolectric: the whole-vehicle and
 * less-than-truckload forms are filled as a user fills them, submitted, and the order is then
 * fetched back through server to check each stored field. Device parts are shadowed: RecordingMic
 * puts AUDIO into every recording, PhoneBook answers contacts queries, and ShadowMediaPlayer and
 * ShadowTelephonyManager drive playback and call state. routeEnd, goods and hold perform the
 * user's steps, and published checks what every successful submit must leave behind. signInAt has
 * to run before the form starts, because wholeVehicleOrder expects the stored addresses to show as
 * soon as the form opens.
 */
package com.galsabex.xiaoliang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galsabex.xiaoliang.bean.Address;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.OrderType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.backend.Model;

public class PublishOrderJobsTest extends JobTestBase {
	/**
	 * Bytes written into each recording file; voiceNoteGoesWithTheOrder compares the file the
	 * backend serves against them byte for byte.
	 */
	static final byte[] AUDIO = "#!AMR\n voice note".getBytes();

	/** The device's recorder: writes the output file once recording starts. */
	@Implements(MediaRecorder.class)
	public static class RecordingMic extends ShadowMediaRecorder {
		/**
		 * Runs the shadow's own start first and then writes AUDIO to the output path the app
		 * chose, so a started recording always leaves a non-empty file; an IOException is rethrown
		 * as an AssertionError so the test fails instead of going on without a file.
		 */
		@Implementation
		protected void start() {
			super.start();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(AUDIO);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The phone book: contact 7 "赵六" with two numbers. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Returning true marks the provider as loaded so that Robolectric.setupContentProvider can
		 * use it.
		 */
		public boolean onCreate() { return true; }
		/**
		 * A phone-number query yields two rows only when the selection filters on CONTACT_ID with
		 * the first argument "7", and an empty cursor otherwise; any other URI, such as the picked
		 * contact's URI, gets one row holding id 7, a display name and a has-phone flag of "1".
		 */
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if (sel.startsWith(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) && "7".equals(args[0])) {
					c.addRow(new Object[] { "010-12345678" });
					// The padded mobile comes after the landline; routeEndDialog expects the
					// dialog to show this number trimmed, not the first row.
					c.addRow(new Object[] { " 13900005555 " });
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			c.addRow(new Object[] { "7", "赵六", "1" });
			return c;
		}
		/**
		 * Writes are not supported: the type is null, inserts return null and deletes and updates
		 * report zero rows.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Signs in account 13800000001 and stores a fixed position and default route ends in UserData;
	 * passing null leaves a route end blank, which lessThanTruckloadOrder checks through an empty
	 * departure text, and the latitude comes back on the stored order in wholeVehicleOrder.
	 */
	private void signInAt(Address send, Address receiver) {
		signIn("13800000001", "secret1");
		UserData data = UserData.getAccountData(RuntimeEnvironment.getApplication());
		data.setLatitude(39.915);
		data.setLongitude(116.404);
		data.setSendAddress(send);
		data.setReceiverAddress(receiver);
	}

	/**
	 * Sets only the five fields that the form's route text shows, in the order it joins them:
	 * province, city, detail, contact name, phone.
	 */
	private static Address address(String province, String city, String detail, String name, String tel) {
		Address a = new Address();
		a.province = province;
		a.city = city;
		a.detail = detail;
		a.contactUser = name;
		a.contactTel = tel;
		return a;
	}

	/** Fills a route end through its AddressDialog as a user does. */
	private static void routeEnd(Activity a, int id, String province, String city, String detail, String name, String tel) {
		// The dialog is read with getLatestDialog right after the click, so no other dialog may
		// open between these two steps.
		click(a, id);
		Dialog d = ShadowDialog.getLatestDialog();
		// The province row opens a picker that is answered twice: first with the province, then
		// with a city of that province.
		click(d.findViewById(R.id.relativeLayout_province));
		pick(province);
		pick(city);
		((TextView) d.findViewById(R.id.editText_detailAddress)).setText(detail);
		((TextView) d.findViewById(R.id.editText_contacts)).setText(name);
		((TextView) d.findViewById(R.id.editText_contact)).setText(tel);
		// The dialog closes only if its input passes the checks, so a rejected entry such as a bad
		// phone number fails here rather than later in the test.
		click(d.findViewById(R.id.button_sure));
		assertFalse(d.isShowing());
	}

	/**
	 * Values are passed as text so that tests can also feed input that cannot be parsed, such as
	 * "." or an eleven-digit count.
	 */
	private static void goods(Activity a, String name, String weight, String volume, String number) {
		type(a, R.id.textView_goodsName, name);
		type(a, R.id.editText_weight, weight);
		type(a, R.id.editText_volume, volume);
		type(a, R.id.editText_number, number);
	}

	/** Waits for the order screen the form opens and returns the order as the backend keeps it. */
	private Model.Order published(Activity a) {
		// A successful submit must open OrderWaitHistoryActivity, show the success toast and
		// finish the form; the order extra carries only enough for its id, which is then used to
		// load the backend's copy.
		Intent next = waitForStarted(a);
		assertEquals(OrderWaitHistoryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		Model.Order o = server.order(((Order) next.getSerializableExtra("order")).id);
		// A new order must be waiting for a grab and booked by account 1001, the id of the account
		// signInAt uses.
		assertEquals("WAIT_FOR_GRAB", o.shipperOrderStatus);
		assertEquals("1001", o.booker.id);
		return o;
	}

	/**
	 * Covers replacing the stored destination through the dialog, the appointment option with its
	 * own date, car type and size picked in two steps, and a voice note that is cancelled, which
	 * leaves fileURL null.
	 */
	@Test
	@Config(shadows = RecordingMic.class)
	public void wholeVehicleOrder() throws Exception { // with a voice note recorded and cancelled
		signInAt(address("北京市", "北京市", "朝阳区建国路1号", "张三", "13900001111"),
				address("上海市", "上海市", "浦东新区世纪大道2号", "李四", "13900002222"));
		VehicleActivity a = start(VehicleActivity.class, new Intent());
		assertEquals("北京市 北京市 朝阳区建国路1号 张三 13900001111", text(a, R.id.textView_chooseDeparture));
		assertEquals("上海市 上海市 浦东新区世纪大道2号 李四 13900002222", text(a, R.id.textView_chooseDestination));
		// The order must carry this dialog's destination and contact, not the receiver address
		// signInAt stored.
		routeEnd(a, R.id.textView_chooseDestination, "广东省", "广州市", "天河区体育西路3号", "王五", "13900003333");
		goods(a, "钢材", "12.5", "30", "40");
		click(a, R.id.relativeLayout_arivalDate);
		// The arrival date is stored as unpadded year-month-day text, as checked against
		// dateOfArrival below.
		pickDate(2025, 7, 20);
		// Choosing the appointment option opens a second date picker; the stored appointmentDate
		// is compared with that day's local midnight in milliseconds, parsed with the same
		// pattern.
		click(a, R.id.radioButton_appointment);
		pickDate(2025, 7, 18);
		click(a, R.id.relativeLayout_car_type);
		pick("高栏");
		pick("9.6米");
		type(a, R.id.editText_remark, "小心轻放");
		// A long press followed by a slide up cancels the recording, so the file made on press
		// must be gone before submitting.
		hold(a, true, true);
		assertEquals(0, recordings(a).length);
		click(a, R.id.button_submit);

		Model.Order o = published(a);
		assertEquals("WHOLE", o.orderType);
		assertEquals(Arrays.asList("北京市", "北京市", "朝阳区建国路1号", "张三", "13900001111"), Arrays.asList(
				o.startPointProvince, o.startPointCity, o.startPointDetail, o.bookerName, o.bookerContactTel));
		assertEquals(Arrays.asList("广东省", "广州市", "天河区体育西路3号", "王五", "13900003333"), Arrays.asList(
				o.destinationProvince, o.destinationCity, o.destinationDetail, o.receiverName, o.receiverContactTel));
		assertEquals("钢材", o.goodsName);
		assertEquals(12.5, o.weight, 0);
		assertEquals(30, o.volume, 0);
		assertEquals(40, o.number);
		assertEquals("2025-7-20", o.dateOfArrival);
		assertEquals("APPOINTMENT", o.appointmentType);
		assertEquals(new SimpleDateFormat("yyyy-M-d").parse("2025-7-18").getTime(), o.appointmentDate);
		assertEquals("高栏", o.carType);
		assertEquals("9.6米", o.carSize);
		assertEquals("小心轻放", o.remark);
		assertEquals(39.915, o.latitude, 0);
		assertNull(o.fileURL);
	}

	@Test
	public void wholeVehicleFormChecksInOrder() {
		VehicleActivity a = start(VehicleActivity.class, new Intent());
		String[] answers = { "请选择出发地", "请选择目的地", "货物名称不能为空", "重量不能为空", "体积不能为空", "件数不能为空", "请选择到达日期" };
		for (int i = 0; i < answers.length; i++) {
			if (i == 1) {
				// An empty detail and an empty contact name are accepted; the phone number is the
				// only contact field given.
				routeEnd(a, R.id.textView_chooseDeparture, "北京市", "北京市", "", "", "13900001111");
			} else if (i == 2) {
				// A destination city of "全部" is accepted by the check.
				routeEnd(a, R.id.textView_chooseDestination, "上海市", "全部", "", "", "13900002222");
			} else if (i > 2) {
				int[] fields = { R.id.textView_goodsName, R.id.editText_weight, R.id.editText_volume, R.id.editText_number };
				// i − 3 maps rounds 3 to 6 onto the four goods fields; after round 6 every goods
				// field is filled and the arrival-date prompt is expected.
				type(a, fields[i - 3], "1");
			}
			click(a, R.id.button_submit);
			assertEquals(answers[i], ShadowToast.getTextOfLatestToast());
		}
		// A lone "." passes the empty check but fails parsing; because the arrival date is still
		// unset, the format error must be reported before the date check.
		type(a, R.id.editText_weight, ".");
		click(a, R.id.button_submit);
		assertEquals("重量格式错误", ShadowToast.getTextOfLatestToast());
		// None of the rejected submits may reach the backend.
		assertTrue(server.orders().isEmpty());
	}

	@Test
	public void lessThanTruckloadOrder() {
		signInAt(null, null);
		// The form is reached from the car-source list opened with the BULKLOAD order type, and
		// LTLActivity is started with the intent the list's order button produced.
		CarSourceListActivity list = start(CarSourceListActivity.class, new Intent().putExtra("orderType", OrderType.BULKLOAD));
		click(list, R.id.textView_order);
		LTLActivity a = start(LTLActivity.class, waitForStarted(list));
		assertEquals("", text(a, R.id.textView_chooseDeparture));
		routeEnd(a, R.id.textView_chooseDeparture, "上海市", "上海市", "闵行区莘庄1号", "周七", "13900006666");
		routeEnd(a, R.id.textView_chooseDestination, "北京市", "北京市", "海淀区中关村5号", "吴八", "13900007777");
		// The eleven-digit count is rejected with the count-format toast when the price button is
		// pressed, and nothing is published.
		goods(a, "服装", "0.8", "2.5", "99999999999");
		click(a, R.id.button_calculatePrice);
		assertEquals("件数格式错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.editText_number, "12");
		click(a, R.id.relativeLayout_arivalDate);
		// Once the arrival date is set, two yes/no dialogs follow in a fixed order, pick-up first
		// and then delivery, and the answers show on the form as 是 and 否.
		pickDate(2025, 8, 3);
		Dialog pickUp = ShadowDialog.getLatestDialog();
		assertEquals("提货", text(pickUp, R.id.textView_title));
		click(pickUp.findViewById(R.id.relativeLayout_yes));
		Dialog delivery = ShadowDialog.getLatestDialog();
		assertEquals("送货", text(delivery, R.id.textView_title));
		click(delivery.findViewById(R.id.relativeLayout_no));
		assertEquals("是", text(a, R.id.textView_pick));
		assertEquals("否", text(a, R.id.textView_delivery));
		// On this form the price button also submits; the stored order is expected to carry a
		// price of 100.
		click(a, R.id.button_calculatePrice);

		Model.Order o = published(a);
		assertEquals("BULKLOAD", o.orderType);
		assertEquals(Arrays.asList("上海市", "上海市", "闵行区莘庄1号", "周七", "13900006666"), Arrays.asList(
				o.startPointProvince, o.startPointCity, o.startPointDetail, o.bookerName, o.bookerContactTel));
		assertEquals(Arrays.asList("北京市", "北京市", "海淀区中关村5号", "吴八", "13900007777"), Arrays.asList(
				o.destinationProvince, o.destinationCity, o.destinationDetail, o.receiverName, o.receiverContactTel));
		assertEquals("服装", o.goodsName);
		assertEquals(12, o.number);
		assertEquals("2025-8-3", o.dateOfArrival);
		assertTrue(o.needPickUp);
		assertFalse(o.needHomeDelivery);
		assertEquals(100, o.price, 0);
		// No appointment was chosen, so the appointment type must be IMMEDIATELY.
		assertEquals("IMMEDIATELY", o.appointmentType);
		assertNull(o.fileURL);
	}

	private static File[] recordings(Activity a) {
		// Counts only files ending in ".mp3" in the app's files directory, which is where the
		// tests expect recordings to appear.
		return a.getFilesDir().listFiles((dir, name) -> name.endsWith(".mp3"));
	}

	/** Presses the record button, holds it for a second when long, slides the finger up to cancel when asked, and lets go. */
	private static void hold(final Activity a, boolean longEnough, boolean slideUp) {
		// ACTION_DOWN at (10, 10) starts recording at once: the button text changes and exactly
		// one file exists.
		View button = a.findViewById(R.id.button_recording);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("松开发送", text(a, R.id.button_recording));
		assertEquals(1, recordings(a).length);
		if (longEnough) {
			// For a long press the timer has to show 0″ and then 1″, so at least one second of
			// recording passes before release.
			waitFor(() -> "0″".equals(text(a, R.id.voice_record_time)));
			waitFor(() -> "1″".equals(text(a, R.id.voice_record_time)));
		}
		// Sliding up moves the finger 150 dp above the press point; at density 2.0 that gives y =
		// 10 − 300 = −290 px, while a release without sliding stays at y = 10.
		float y = slideUp ? 10 - 150 * a.getResources().getDisplayMetrics().density : 10;
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		assertEquals(slideUp ? "松开取消录音" : "松开发送", text(a, R.id.button_recording));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		// Idling the main looper lets work posted on release run before the button text is checked
		// for its reset.
		ShadowLooper.idleMainLooper();
		assertEquals("按住说话", text(a, R.id.button_recording));
	}

	@Test
	@Config(shadows = RecordingMic.class)
	public void voiceNoteGoesWithTheOrder() throws Exception {
		signInAt(address("广东省", "广州市", "白云区机场路8号", "郑九", "13900008888"),
				address("北京市", "北京市", "丰台区南三环9号", "钱十", "13900009999"));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every media source reports a duration of 3000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Each player the app creates is collected, so the test can inspect the first one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		LTLActivity a = start(LTLActivity.class, new Intent());

		hold(a, false, false);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		assertEquals(0, recordings(a).length);
		hold(a, true, false);
		assertEquals(1, recordings(a).length);
		click(a, R.id.button_broadcast);
		assertTrue(players.get(0).isPlaying());
		click(a, R.id.button_cancel);
		assertEquals("语音取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, recordings(a).length);

		hold(a, true, false);
		goods(a, "水果", "3", "6", "20");
		click(a, R.id.relativeLayout_arivalDate);
		pickDate(2025, 9, 1);
		click(a, R.id.button_calculatePrice);
		Model.Order o = published(a);
		assertEquals("水果", o.goodsName);
		assertEquals("广州市", o.startPointCity);
		assertEquals("丰台区南三环9号", o.destinationDetail);
		// The URL is the failure message, so a wrong prefix shows the actual value.
		assertTrue(o.fileURL, o.fileURL.startsWith(server.baseUrl() + "/files/"));
		InputStream in = new URL(o.fileURL).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns −1 at end of stream.
		for (int b; (b = in.read()) >= 0;) {
			served.write(b);
		}
		in.close();
		assertArrayEquals(AUDIO, served.toByteArray());
	}

	@Test
	@Config(shadows = RecordingMic.class)
	public void voiceNotePausesForACallAndGoesOnAfterIt() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		VehicleActivity a = start(VehicleActivity.class, new Intent());
		hold(a, true, false);
		click(a, R.id.button_broadcast);
		MediaPlayer player = players.get(0);
		// from here on the player refuses what a device's player refuses
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Moving the main looper on by 1000 ms advances the shadow player to position 1000, the
		// value that must survive the call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE));
		// The ringing state reaches the app through the shadowed TelephonyManager, and the player
		// must stop at once.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());
		// Resuming must keep the position reached before the call rather than start over.
		assertEquals(1000, player.getCurrentPosition());
	}

	@Test
	public void routeEndDialog() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		VehicleActivity a = start(VehicleActivity.class, new Intent());
		click(a, R.id.textView_chooseDestination);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("目的地", text(d, R.id.textView_title));
		assertEquals("北京市", text(d, R.id.textView_province));
		assertEquals("全部", text(d, R.id.textView_city));
		click(d.findViewById(R.id.relativeLayout_province));
		pick("河北省");
		// Choosing a province resets the city to that province's first city.
		assertEquals("石家庄市", text(d, R.id.textView_city));
		assertEquals("石家庄市", pick("保定市").get(0));
		click(d.findViewById(R.id.relativeLayout_province));
		pick("天津市");
		assertEquals(Arrays.asList("全部", "天津市"), pick("全部"));

		click(d.findViewById(R.id.button_sure));
		// Submitting without a phone number shows the phone-number toast and leaves the dialog
		// open.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		// The contact icon must start ACTION_PICK with request code 202; the result returns
		// contact id 7, which PhoneBook answers with a name and two numbers.
		click(d.findViewById(R.id.ImageView_contact_add));
		ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(202, picker.requestCode);
		shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("赵六", text(d, R.id.editText_contacts));
		assertEquals("13900005555", text(d, R.id.editText_contact));
		((TextView) d.findViewById(R.id.editText_detailAddress)).setText("和平区南京路10号");
		click(d.findViewById(R.id.button_sure));
		assertFalse(d.isShowing());
		// The route text joins province, city, detail, name and phone with single spaces and keeps
		// "全部" as the city.
		assertEquals("天津市 全部 和平区南京路10号 赵六 13900005555", text(a, R.id.textView_chooseDestination));
	}
}
