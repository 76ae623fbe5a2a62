/*
 * Robolectric tests that drive the main map, the car source and logistics line lists, and the
 * driver and staff profile screens against the per-test backend that JobTestBase starts. Each test
 * starts activities, waits on the main looper for backend answers to show up as list rows,
 * overlays, texts or toasts, and checks the intents the screens start. rows reads the data items
 * behind a pull-to-refresh list, and waitRows polls that count until it matches. askUnread and the
 * synchronized (server) blocks control when an answer reaches the main looper, so the tests can
 * check what a screen does with late answers.
 */
package com.galsabex.xiaoliang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MapView;
import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.xiaoliang.bean.Account;
import com.galsabex.xiaoliang.bean.CarSource;
import com.galsabex.xiaoliang.bean.Driver;
import com.galsabex.xiaoliang.bean.Evaluate;
import com.galsabex.xiaoliang.bean.GrabBean;
import com.galsabex.xiaoliang.bean.ListenLine;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.enums.ShipperOrderStatus;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.netserver.CarSourceServer;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshListView;
import com.galsabex.xiaoliang.ui.adapter.StaffAdapter;
import com.galsabex.xiaoliang.util.UISkip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class MapDriversJobsTest extends JobTestBase {

	/**
	 * Signs in first, so the main screen has an account in UserData to write its location fix
	 * into.
	 */
	@Test
	public void mainMapShowsOwnPositionAndNearbyDriversAndItsButtonsOpenScreens() throws Exception {
		signIn("13800000011", "secret1");
		MainActivity main = start(MainActivity.class, new Intent());
		final BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		// Polled through waitFor because the overlays depend on answers that arrive on loopj's
		// threads; seven is the overlay count the test expects at 39.915, 116.404.
		waitFor(() -> map.getOverlays().size() == 7);
		assertEquals(39.915, map.getCenter().latitude, 1e-9);
		assertEquals(116.404, map.getCenter().longitude, 1e-9);
		assertEquals(15f, map.getZoom(), 0);
		assertEquals(R.drawable.my_location, ((MarkerOptions) map.getOverlays().get(0)).getIcon().getResourceId());
		assertEquals(R.drawable.ic_service, ((MarkerOptions) map.getOverlays().get(6)).getIcon().getResourceId());
		// The fix is also written into the stored account data, not only used to centre the map.
		assertEquals(39.915, UserData.getAccountData(main).getLatitude(), 1e-9);
		assertEquals(116.404, UserData.getAccountData(main).getLongitude(), 1e-9);

		// a long press below and right of the centre moves the own marker there and centres the map on it
		waitForAnswers();
		View mapView = main.findViewById(R.id.bmapView);
		// getLocationInWindow gives the map's offset in the window; the press goes to the decor
		// view, so its point is in window coordinates.
		int[] at = new int[2];
		mapView.getLocationInWindow(at);
		// The point is 40 px right of and 30 px below the map centre; right maps to a larger
		// longitude and down to a smaller latitude, which is what the check two lines below tests.
		longPress(main.getWindow().getDecorView(), at[0] + mapView.getWidth() / 2f + 40, at[1] + mapView.getHeight() / 2f + 30);
		assertEquals(1, map.getOverlays().size());
		MarkerOptions own = (MarkerOptions) map.getOverlays().get(0);
		assertEquals(R.drawable.my_location, own.getIcon().getResourceId());
		// assertSame, not assertEquals: the map centre must be the very position object held by
		// the marker.
		assertSame(own.getPosition(), map.getCenter());
		assertTrue(own.getPosition().latitude < 39.915 && own.getPosition().longitude > 116.404);
		assertEquals(15f, map.getZoom(), 0);

		// The route entries are reached through the sliding menu, so it is opened first.
		click(main, R.id.imageView_menu);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		click(main, R.id.linearLayout_special_train);
		// getNextStartedActivity removes the intent it returns, so the next call sees only the
		// start caused by the next click.
		Intent cars = shadowOf(main).getNextStartedActivity();
		assertEquals(CarSourceListActivity.class.getName(), cars.getComponent().getClassName());
		assertEquals(OrderType.WHOLE, cars.getSerializableExtra("orderType"));
		click(main, R.id.linearLayout_ltl);
		Intent lines = shadowOf(main).getNextStartedActivity();
		assertEquals(LogisticsListActivity.class.getName(), lines.getComponent().getClassName());
		assertEquals(OrderType.BULKLOAD, lines.getSerializableExtra("orderType"));

		// far from every driver: only the own marker, and the new position is stored
		System.setProperty("xiaoliang.latitude", "31.23");
		// These properties move the device fix for a second main screen, as the checks on 31.23
		// and 121.47 show; the finally block clears them because system properties outlive the
		// test.
		System.setProperty("xiaoliang.longitude", "121.47");
		try {
			final MainActivity far = start(MainActivity.class, new Intent());
			final BaiduMap farMap = ((MapView) far.findViewById(R.id.bmapView)).getMap();
			// Waits for the centre, not for an overlay count, because the expected count of one is
			// already reached before any driver answer.
			waitFor(() -> farMap.getCenter() != null);
			waitForAnswers();
			assertEquals(1, farMap.getOverlays().size());
			assertEquals(31.23, UserData.getAccountData(far).getLatitude(), 1e-9);
			assertEquals(121.47, farMap.getCenter().longitude, 1e-9);
		} finally {
			System.clearProperty("xiaoliang.latitude");
			System.clearProperty("xiaoliang.longitude");
		}
	}

	/**
	 * Checks that driver answers arriving after the main screen is destroyed, or after the user
	 * signs out, leave no overlays and end with the screen finishing.
	 */
	@Test
	public void driverAnswersAfterTheMapClosesOrTheUserSignsOutAreDropped() throws Exception {
		signIn("13800000011", "secret1");
		// the backend answers the drivers asked for at the first fixes only once the screen is closed
		BaiduMap map;
		// The whole build and teardown runs while this test holds the server object's monitor; the
		// test relies on that to hold back the answers until after destroy.
		synchronized (server) {
			// setup runs create, start and resume; pause, stop and destroy then close the screen
			// before any answer is read.
			ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
			map = ((MapView) closed.get().findViewById(R.id.bmapView)).getMap();
			closed.pause().stop().destroy();
		}
		waitForAnswers();
		assertEquals(0, map.getOverlays().size());

		// ... or once the user has signed out
		MainActivity main;
		synchronized (server) {
			main = start(MainActivity.class, new Intent());
			// Exit in the menu opens a confirmation dialog; button_sure confirms the sign-out
			// while the answers are still held back.
			main.menuFragment.getView().findViewById(R.id.linearLayout_exit).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		}
		waitForAnswers();
		assertTrue(main.isFinishing());
	}

	/**
	 * Each route change reloads from the first page, and each pull up appends the next page: 5
	 * rows, then 9; with Beijing to all of Shanghai, 5 and then 6.
	 */
	@Test
	public void carSourcesPageOnAndFilterByRoute() {
		CarSourceListActivity a = start(CarSourceListActivity.class,
				new Intent().putExtra("orderType", OrderType.WHOLE));
		assertEquals("整车司机列表", text(a, R.id.textView_driver_list_title));
		waitRows(a, R.id.listView_car_source, 5);
		pull((PullToRefreshListView) a.findViewById(R.id.listView_car_source), true);
		waitRows(a, R.id.listView_car_source, 9);

		pickCity(a, R.id.relativeLayout_driver_departure, "北京市", "北京市");
		waitRows(a, R.id.listView_car_source, 5);
		pickCity(a, R.id.relativeLayout_driver_destination, "广东省", "广州市");
		waitRows(a, R.id.listView_car_source, 1);
		// Of all the car sources, only 409 runs from Beijing to Guangzhou, so it is the single
		// row.
		assertEquals("409", ((CarSource) rows(a, R.id.listView_car_source).get(0)).id);
		// Choosing 全部 as the city filters by the whole province, and the field then shows the
		// province name.
		pickCity(a, R.id.relativeLayout_driver_destination, "上海市", "全部");
		assertEquals("上海市", text(a, R.id.textView_driver_destination));
		waitRows(a, R.id.listView_car_source, 5);
		pull((PullToRefreshListView) a.findViewById(R.id.listView_car_source), true);
		waitRows(a, R.id.listView_car_source, 6);
		for (Object o : rows(a, R.id.listView_car_source)) {
			assertEquals("北京市上海市", ((CarSource) o).startPointCity + ((CarSource) o).destinationCity);
		}
		// A third pull finds no further page: it only shows a toast and keeps the 6 rows.
		pull((PullToRefreshListView) a.findViewById(R.id.listView_car_source), true);
		waitForToast("车源信息已加载完");
		assertEquals(6, rows(a, R.id.listView_car_source).size());
		((PullToRefreshListView) a.findViewById(R.id.listView_car_source)).setRefreshing(false);
		waitRows(a, R.id.listView_car_source, 5);

		((PullToRefreshListView) a.findViewById(R.id.listView_car_source)).getRefreshableView().performItemClick(null, 2, 2);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CarSourceActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("402", ((CarSource) detail.getSerializableExtra("carSource")).id);
	}

	/**
	 * Length and the more dialog's filters narrow the first page: 5 rows, then 3 at 4.2米, then
	 * only 401 once a date and the 厢式 type are added.
	 */
	@Test
	public void carSourcesFilterByLengthAndMoreDialogUntilEmpty() {
		CarSourceListActivity a = start(CarSourceListActivity.class,
				new Intent().putExtra("orderType", OrderType.WHOLE));
		waitRows(a, R.id.listView_car_source, 5);
		click(a, R.id.relativeLayout_driver_size);
		pick("4.2米");
		waitRows(a, R.id.listView_car_source, 3);
		assertEquals("4.2米", text(a, R.id.textView_driver_size));

		click(a, R.id.imageView_driver_go);
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.relativeLayout_more_time).performClick();
		pickDate(2025, 6, 1);
		more.findViewById(R.id.relativeLayout_more_type).performClick();
		pick("厢式");
		more.findViewById(R.id.button_more_choose).performClick();
		waitRows(a, R.id.listView_car_source, 1);
		assertEquals("401", ((CarSource) rows(a, R.id.listView_car_source).get(0)).id);

		// driver 201 has 4.5 stars: asking for 5 leaves an empty first page
		click(a, R.id.imageView_driver_go);
		((RatingBar) more.findViewById(R.id.ratingBar_more_appraisal)).setRating(5);
		more.findViewById(R.id.button_more_choose).performClick();
		waitForToast("暂时还没有车源信息");
		assertEquals(0, rows(a, R.id.listView_car_source).size());
	}

	/**
	 * Loads real car sources through CarSourceServer so the detail screen gets the same objects
	 * the list would pass.
	 */
	@Test
	public void carSourceShowsDriverGradeAndDials() {
		List<CarSource> found = new Gson().fromJson(call(h -> new CarSourceServer().getCarSource("北京市", "北京市", "上海市",
				"上海市", null, null, null, 0, 1, h)).getData(), new TypeToken<List<CarSource>>() {
				}.getType());
		CarSourceActivity a = start(CarSourceActivity.class, new Intent().putExtra("carSource", found.get(0)));
		assertEquals("王建国", text(a, R.id.textView_carsource_name));
		// The grade arrives later from the backend and is shown with two decimals, so it is
		// polled.
		waitFor(() -> "4.50".equals(text(a, R.id.textView_carsource_grade)));
		assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.ratingBar_car_appraisal)).getRating(), 0);
		click(a, R.id.imageView_carsource_call);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		CarSource noTel = found.get(1);
		// Clearing tel makes the call button show a toast and start nothing.
		noTel.tel = null;
		CarSourceActivity b = start(CarSourceActivity.class, new Intent().putExtra("carSource", noTel));
		click(b, R.id.imageView_carsource_call);
		waitForToast("对不起，你所拨打的电话是空号");
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	/**
	 * Logistics lines page the same way as car sources: 5 rows, then 8, then the toast that
	 * nothing more is left.
	 */
	@Test
	public void logisticsLinesPageOnAndFilterByCitiesAndReputation() {
		LogisticsListActivity a = start(LogisticsListActivity.class,
				new Intent().putExtra("orderType", OrderType.BULKLOAD));
		waitRows(a, R.id.listView_logistics_source, 5);
		pull((PullToRefreshListView) a.findViewById(R.id.listView_logistics_source), true);
		waitRows(a, R.id.listView_logistics_source, 8);
		pull((PullToRefreshListView) a.findViewById(R.id.listView_logistics_source), true);
		waitForToast("车源信息已加载完");

		// A province-only destination keeps the departure unfiltered, so the single Guangdong line
		// may start anywhere; here it starts in Shanghai.
		pickCity(a, R.id.relativeLayout_logistics_destination, "广东省", "全部");
		waitRows(a, R.id.listView_logistics_source, 1);
		assertEquals("广东省", text(a, R.id.textView_logistics_destination));
		assertEquals("上海市", ((ListenLine) rows(a, R.id.listView_logistics_source).get(0)).startPointProvince);

		// Adding Beijing as departure to the Guangdong destination matches nothing, so the list
		// empties and a toast appears.
		pickCity(a, R.id.relativeLayout_logistics_departure, "北京市", "北京市");
		waitForToast("暂时还没有车源信息");
		assertEquals(0, rows(a, R.id.listView_logistics_source).size());
		pickCity(a, R.id.relativeLayout_logistics_destination, "上海市", "上海市");
		waitRows(a, R.id.listView_logistics_source, 5);

		// The reputation dialog's rating is a minimum; at 5 stars only 2 of the 5 Beijing to
		// Shanghai lines remain, and the field reads 5.0星.
		click(a, R.id.relativeLayout_logistics_reputation);
		Dialog rep = ShadowDialog.getLatestDialog();
		((RatingBar) rep.findViewById(R.id.ratingbar_reputation)).setRating(5);
		rep.findViewById(R.id.textView_submit).performClick();
		waitRows(a, R.id.listView_logistics_source, 2);
		assertEquals("5.0星", text(a, R.id.textView_logistics_reputation));

		((PullToRefreshListView) a.findViewById(R.id.listView_logistics_source)).getRefreshableView().performItemClick(null, 2, 2);
		Intent item = shadowOf(a).getNextStartedActivity();
		assertEquals(LogisticsItemActivity.class.getName(), item.getComponent().getClassName());
		// Joins province and city only to check both ends of the opened line in one assert.
		assertEquals("北京市上海市", ((ListenLine) item.getSerializableExtra("listenLine")).startPointProvince
				+ ((ListenLine) item.getSerializableExtra("listenLine")).destinationCity);
	}

	@Test
	public void logisticsLineShowsGradeAndDialsItsMobile() {
		// Takes the first line of the backend's answer for these arguments as the screen's input.
		ListenLine line = new Gson().fromJson(call(h -> new AccountServer().getLine(null, null, null, null, 5.0, 1, h)).getData(),
				ListenLine[].class)[0];
		LogisticsItemActivity a = start(LogisticsItemActivity.class, new Intent().putExtra("listenLine", line));
		assertEquals("北京顺达物流有限公司", text(a, R.id.textView_logistics_company));
		assertEquals("010-60000004", text(a, R.id.textView_logistics_tel));
		waitFor(() -> "5.00".equals(text(a, R.id.textView_logistics_grade)));
		assertEquals(5f, ((RatingBar) a.findViewById(R.id.ratingBar_logistics_appraisal)).getRating(), 0);
		click(a, R.id.button_logistics);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000004", dial.getDataString());
	}

	/**
	 * StaffAdapter needs only some Activity as context, so a bare host activity is used;
	 * Robolectric records the intent that button_check starts without launching it.
	 */
	@Test
	public void grabbingDriverProfileShowsReviewsFromTheChooseList() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GrabBean grab = new GrabBean();
		grab.driver = driver("205");
		StaffAdapter adapter = new StaffAdapter(host, new ArrayList<GrabBean>(Arrays.asList(grab)), OrderType.BULKLOAD);
		View row = adapter.getView(0, null, null);
		assertEquals("京沪通快运有限公司", ((TextView) row.findViewById(R.id.textView_name)).getText().toString());
		row.findViewById(R.id.button_check).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(StaffActivity.class.getName(), open.getComponent().getClassName());

		// The recorded intent is started by hand to open the profile it describes.
		StaffActivity a = start(StaffActivity.class, open);
		// Both the reviewer count and the three review rows come from answers, so the wait covers
		// both.
		waitFor(() -> "评价人数：3人".equals(text(a, R.id.textView_comment_times)) && rows(a, R.id.listView_evaluate).size() == 3);
		assertEquals(4f, ((RatingBar) a.findViewById(R.id.ratingBar_appraisal)).getRating(), 0);
		click(a, R.id.imageView_call);
		assertEquals("tel:13900000005", shadowOf(a).getNextStartedActivity().getDataString());

		// a driver nobody has rated yet
		StaffActivity none = start(StaffActivity.class, new Intent().putExtra("driver", driver("206")));
		// A driver without reviews gets a toast, a count of 0 and an empty list.
		waitForToast("暂时还没有评论");
		waitFor(() -> "评价人数：0人".equals(text(none, R.id.textView_comment_times)));
		assertEquals(0, rows(none, R.id.listView_evaluate).size());
	}

	/**
	 * A reused row must never show a rating read for the driver it showed before.
	 */
	@Test
	public void aRecycledChooseRowShowsOnlyTheRatingOfItsDriver() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<GrabBean> grabs = new ArrayList<GrabBean>();
		for (String id : new String[] { "201", "206" }) {
			GrabBean grab = new GrabBean();
			grab.driver = driver(id);
			grabs.add(grab);
		}
		StaffAdapter adapter = new StaffAdapter(host, grabs, OrderType.WHOLE);
		View row = adapter.getView(0, null, null);
		RatingBar bar = (RatingBar) row.findViewById(R.id.ratingBar1);
		// Driver 201's rating comes back as 4.5 while the row shows it.
		waitFor(() -> bar.getRating() == 4.5f);
		// scrolled on: the row now shows 206, whom nobody has rated
		askUnread(() -> adapter.getView(1, row, null));
		// Rebinding the row to 206 resets the bar at once, before 206's answer is read.
		assertEquals(0f, bar.getRating(), 0);
		ShadowLooper.idleMainLooper();
		// scrolled back and on again before 201's rating is read, and 206's comes in after it
		askUnread(() -> adapter.getView(0, row, null));
		askUnread(() -> {
			synchronized (server) {
				adapter.getView(1, row, null);
				// Idling here delivers only 201's queued answer; the bar must stay at 0 because
				// the row now shows 206.
				ShadowLooper.idleMainLooper();
				assertEquals(0f, bar.getRating(), 0);
			}
		});
		// After the lock is released, 206's answer is delivered, and it also leaves 0.
		ShadowLooper.idleMainLooper();
		assertEquals(0f, bar.getRating(), 0);
	}

	/**
	 * A review can be added only when the order is DONE and not yet rated; an added review joins
	 * the list and hides the button.
	 */
	@Test
	public void orderDriverShowsReviewsAndOffersRatingOnlyForADoneUnratedOrder() throws Exception {
		Order order = new Order();
		order.goodsName = "家具";
		order.receiver = new Account();
		order.receiver.id = "201";
		order.receiver.account = "13900000001";
		order.shipperOrderStatus = ShipperOrderStatus.DONE;
		DriverActivity a = start(DriverActivity.class, new Intent().putExtra("order", order));
		assertEquals("货物名称：家具", text(a, R.id.textView_order_name));
		waitFor(() -> "王建国".equals(text(a, R.id.textView_name)) && rows(a, R.id.listView_evaluate).size() == 2
				&& ((RatingBar) a.findViewById(R.id.ratingBar_appraisal)).getRating() == 4.5f);
		click(a, R.id.imageView_call);
		assertEquals("tel:13900000001", shadowOf(a).getNextStartedActivity().getDataString());
		click(a, R.id.button_comment);
		// The comment screen is started for a result with request code 100; a result code of 200
		// carrying an evaluate is what adds the row.
		ShadowActivity.IntentForResult comment = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CommentActivity.class.getName(), comment.intent.getComponent().getClassName());
		assertEquals(100, comment.requestCode);
		Evaluate evaluate = new Evaluate();
		evaluate.description = "很好";
		shadowOf(a).receiveResult(comment.intent, 200, new Intent().putExtra("evaluate", evaluate));
		assertEquals(3, rows(a, R.id.listView_evaluate).size());
		assertEquals(View.GONE, a.findViewById(R.id.button_comment).getVisibility());

		// The same order object is changed and passed again, so each later screen gets a new
		// intent built from its current state.
		order.shipperOrderStatus = ShipperOrderStatus.ON_GOING;
		DriverActivity going = start(DriverActivity.class, new Intent().putExtra("order", order));
		assertEquals(View.GONE, going.findViewById(R.id.button_comment).getVisibility());
		order.shipperOrderStatus = ShipperOrderStatus.DONE;
		order.evaluated = true;
		DriverActivity rated = start(DriverActivity.class, new Intent().putExtra("order", order));
		assertEquals(View.GONE, rated.findViewById(R.id.button_comment).getVisibility());

		// the driver lookup failed, so a pull up for more reviews asks by the order's receiver as the first page does
		order.receiver.id = "299";
		DriverActivity unknown = start(DriverActivity.class, new Intent().putExtra("order", order));
		waitForAnswers();
		// Clearing earlier toasts makes the wait below match only a toast shown after the pull.
		ShadowToast.reset();
		pull((PullToRefreshListView) unknown.findViewById(R.id.listView_evaluate), true);
		waitForToast("司机不存在");
	}

	/**
	 * UISkip builds the intent that opens the driver info screen for driver 202; it is then
	 * started by hand.
	 */
	@Test
	public void driverInfoShowsTheTruckOwner() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UISkip.skipToDriverInfoActivity(host, driver("202"));
		DriverInfoActivity a = start(DriverInfoActivity.class, shadowOf(host).getNextStartedActivity());
		assertEquals("李志强", text(a, R.id.textView_driver_name));
		assertEquals("13900000002", text(a, R.id.textView_driver_tel));
		assertEquals("京B23456", text(a, R.id.textView_driver_car_card));
		// Formatting the same millisecond value in the JVM's default zone keeps the expected date
		// right wherever the test runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(1735689600000L), text(a, R.id.textView_driver_register_date));
	}

	/**
	 * An empty name keeps the add dialog open with a toast and adds nothing; once filled, the
	 * dialog closes and one row joins plate and type with two spaces.
	 */
	@Test
	public void myDriversAddADriverWhoseNameIsRequired() {
		MyDriverActivity a = start(MyDriverActivity.class, new Intent());
		click(a, R.id.imageView_driver_go);
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(add.isShowing());
		add.findViewById(R.id.button_add_driver).performClick();
		waitForToast("请输入司机姓名");
		assertTrue(add.isShowing());
		ListView list = (ListView) a.findViewById(R.id.listView_driver_go);
		assertEquals(0, list.getAdapter().getCount());

		((TextView) add.findViewById(R.id.editText_add_drivername)).setText("刘师傅");
		((TextView) add.findViewById(R.id.editText_add_driverplate)).setText("京D45678");
		((TextView) add.findViewById(R.id.editText_add_drivertype)).setText("厢式");
		add.findViewById(R.id.button_add_driver).performClick();
		assertFalse(add.isShowing());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("刘师傅", ((TextView) row.findViewById(R.id.textView_name)).getText().toString());
		assertEquals("京D45678  厢式", ((TextView) row.findViewById(R.id.textView_car)).getText().toString());
	}

	/** Sends one request through ask and waits until it is answered, leaving the answer unread on the main looper. */
	private static void askUnread(Runnable ask) throws Exception {
		Field client = AsyncHttpClientUtils.class.getDeclaredField("client");
		client.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
		// Counts completed tasks from before ask runs; the first task completed after that counts
		// as the answer, so ask must send a request or the loop ends in a failed assert after 15
		// seconds.
		long answered = pool.getCompletedTaskCount();
		ask.run();
		for (long end = System.currentTimeMillis() + 15000; pool.getCompletedTaskCount() == answered;) {
			assertTrue("answered in time", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * Fetches driver data through AccountServer and parses the answer's data as a Driver.
	 */
	private Driver driver(final String accountId) {
		return new Gson().fromJson(call(h -> new AccountServer().getDriver(accountId, h)).getData(), Driver.class);
	}

	/**
	 * The adapter set on the list is a HeaderViewListAdapter; unwrapping it leaves out header and
	 * footer rows, so only data items are counted.
	 */
	private static List<Object> rows(Activity a, int id) {
		ListAdapter ad = ((HeaderViewListAdapter) ((PullToRefreshListView) a.findViewById(id)).getRefreshableView()
				.getAdapter()).getWrappedAdapter();
		List<Object> r = new ArrayList<Object>();
		for (int i = 0; i < ad.getCount(); i++) {
			r.add(ad.getItem(i));
		}
		return r;
	}

	private static void waitRows(final Activity a, final int id, final int n) {
		waitFor(() -> rows(a, id).size() == n);
	}

	/** Opens the city dialog from a route field, picks province and city, and submits. */
	private static void pickCity(Activity a, int field, String province, String city) {
		click(a, field);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.relativeLayout_province).performClick();
		pick(province);
		pick(city);
		d.findViewById(R.id.textView_submit).performClick();
	}
}
