package com.galsabex.xiaoliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.data.ConfigData;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.bean.Account;
import com.galsabex.xiaoliang.bean.Address;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.enums.AddressType;
import com.galsabex.xiaoliang.enums.AppointmentType;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.netserver.AddressServer;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshListView;
import com.galsabex.xiaoliang.util.AreaHelper;
import com.galsabex.xiaoliang.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stub.backend.BackendServer;

/**
 * Base of the job tests: a fresh backend replacement on a free port of this machine for each test,
 * the app's base-URL settings pointed at it, and the app's singletons emptied, since Robolectric
 * keeps static fields from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		for (Class<?> c : new Class<?>[] { PreferencesHelper.class, UserData.class, ConfigData.class, AreaHelper.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		server = BackendServer.start(0);
		System.setProperty("xiaoliang.server", server.baseUrl());
		System.setProperty("xiaoliang.push.server", server.baseUrl());
	}

	@After
	public void stopBackend() {
		server.stop();
		System.clearProperty("xiaoliang.server");
		System.clearProperty("xiaoliang.push.server");
	}

	/** Runs the main looper until cond holds: the backend answers on loopj's threads. */
	protected static void waitFor(Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (cond.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not reached in time");
	}

	/** Runs the main looper until every request to the main server is answered and its callback has run. */
	protected static void waitForAnswers() throws Exception {
		Field client = AsyncHttpClientUtils.class.getDeclaredField("client");
		client.setAccessible(true);
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
		waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
		ShadowLooper.idleMainLooper();
	}

	/** Waits until a toast with this text is shown. */
	protected static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the activity starts another one, and returns that intent. */
	protected static Intent waitForStarted(final Activity activity) {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	/** Taps the view and runs what the tap posted. */
	protected static void click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected static void click(View parent, int id) {
		click(parent.findViewById(id));
	}

	protected static void click(Dialog d, int id) {
		click(d.findViewById(id));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Picks the named item of the latest list dialog and returns all its items. */
	protected static List<CharSequence> pick(String item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(d).getItems());
		assertTrue(item + " in " + items, items.contains(item));
		shadowOf(d).clickOnItem(items.indexOf(item));
		ShadowLooper.idleMainLooper();
		return items;
	}

	/** Sets the date in the latest date dialog (month from 1) and confirms it. */
	protected static void pickDate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month - 1, day);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Sends a request through one of the app's netserver calls and returns the answer. */
	protected static NetMessage call(Request request) {
		final NetMessage[] answer = new NetMessage[1];
		request.send(new NetMessageResponseHandler() {
			@Override
			public void onSuccess(NetMessage netMessage) {
				answer[0] = netMessage;
			}

			@Override
			public void onFailure(String error, String message) {
				throw new AssertionError(error + " " + message);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		return answer[0];
	}

	protected interface Request {
		void send(NetMessageResponseHandler handler);
	}

	/** Saves an address of this account in Beijing through AddressServer, as the address screen does. */
	protected static void saveAddress(String accountId, AddressType type, String detail, boolean isDefault) {
		final Address a = new Address();
		a.account = new Account();
		a.account.id = accountId;
		a.province = "北京市";
		a.city = "北京市";
		a.detail = detail;
		a.contactUser = "张三";
		a.contactTel = "13800000011";
		a.type = type;
		a.defaultAddress = isDefault;
		assertEquals(0, call(h -> new AddressServer().addAddress(a, h)).getCode());
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The id of the account signed in, as the app stores it. */
	protected static String accountId() {
		return UserData.getAccountData(app()).getAccountId();
	}

	/** Registers an account through AccountServer. */
	protected static void register(String mobile, String password) {
		call(h -> new AccountServer().register(mobile, password, "1234", "", h));
	}

	/** Logs in through LoginActivity, ticking "remember password" or not; expects MainActivity. */
	protected static void logIn(String mobile, String password, boolean remember) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.editText_phone, mobile);
		type(login, R.id.editText_pwd, password);
		((CheckBox) login.findViewById(R.id.checkbox_remember_password)).setChecked(remember);
		click(login, R.id.button_login);
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/** Registers an account through AccountServer, then signs in through LoginActivity as a user does. */
	protected void signIn(final String mobile, final String password) {
		register(mobile, password);
		logIn(mobile, password, false);
	}

	/** Pulls the list as a finger does: down at its top reloads, up at its end loads the next page. */
	protected static void pull(PullToRefreshListView ptr, boolean up) {
		if (up) {
			ListView lv = ptr.getRefreshableView();
			lv.setSelection(lv.getCount() - 1);
			lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
			lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
			ShadowLooper.idleMainLooper();
		}
		float y = ptr.getHeight() / 2f, to = y + (up ? -200 : 200) * ptr.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** Holds a finger on the view at x, y past the long-press timeout, then lifts it, as a person does. */
	protected static void longPress(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Publishes an order from Beijing to Shanghai through the app's OrderServer, as the order forms do. */
	protected static NetMessage publishCall(OrderType type, String goods, File audio) {
		final Order o = new Order();
		o.booker = UserData.getAccountData(RuntimeEnvironment.getApplication()).getAccount();
		o.orderType = type;
		o.startPointProvince = o.startPointCity = "北京市";
		o.startPointDetail = "朝阳路1号";
		o.destinationProvince = o.destinationCity = "上海市";
		o.destinationDetail = "浦东路2号";
		o.bookerName = "赵先生";
		o.bookerContactTel = "13800000013";
		o.receiverName = "钱女士";
		o.receiverContactTel = "13700000007";
		o.goodsName = goods;
		o.weight = 2;
		o.volume = 3;
		o.number = 4;
		o.dateOfArrival = "2025-6-1";
		o.needPickUp = true;
		o.appointmentType = AppointmentType.IMMEDIATELY;
		o.latitude = 39.915;
		o.longitude = 116.404;
		if (type == OrderType.WHOLE) {
			o.carType = "厢式";
			o.carSize = "4.2米";
		}
		return call(h -> new OrderServer().publishOrder(o, audio, h));
	}

	protected static Order publish(OrderType type, String goods, File audio) {
		NetMessage m = publishCall(type, goods, audio);
		assertEquals(m.getMsg(), 0, m.getCode());
		return new Gson().fromJson(m.getData("order"), Order.class);
	}
}
