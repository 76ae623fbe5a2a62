/*
 * Robolectric tests that walk a shipper's orders through their states (waiting, grabbed, ongoing,
 * done, canceled, overdue) across the history list, its status tabs and the screen each row opens.
 * They check screen text, the backend model, result intents, map overlays and media players. Each
 * test signs in as one shipper in @Before and seeds a position. Orders come from publish and are
 * advanced by backend calls or by the helpers ongoing and done, which use the app's own network
 * calls and then reload the order so screens get it as the backend now lists it. List helpers read
 * rows through the HeaderViewListAdapter wrapper and use position i + 1 for data row i, because
 * one header row comes first.
 */
package com.galsabex.xiaoliang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.galsabex.common.net.NetMessage;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.enums.PayWay;
import com.galsabex.xiaoliang.enums.ShipperOrderStatus;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshListView;
import com.galsabex.xiaoliang.netserver.PayServer;
import com.galsabex.xiaoliang.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Model;

public class OrderLifecycleJobsTest extends JobTestBase {
	/**
	 * The bytes written into every voice file; the first detail test compares the downloaded cache
	 * file against exactly these.
	 */
	private static final byte[] VOICE = "voice note".getBytes();
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/**
	 * Account id of the signed-in shipper, read from the backend so the helper calls act on this
	 * shipper's orders.
	 */
	private String me;

	@Before
	public void signInAndLocate() {
		signIn("13800000013", "secret13");
		me = server.userByMobile("13800000013").account.id;
		// the position MainFragment stores from its first fix
		UserData.getAccountData(RuntimeEnvironment.getApplication()).setLatitude(39.915);
		UserData.getAccountData(RuntimeEnvironment.getApplication()).setLongitude(116.404);
		// Every data source reports a 3000 ms duration and no preparation delay, so a started
		// player reaches STARTED without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@Test
	public void orderListShowsOneStatusAPageAtATimeAndReloadsOnReturn() {
		// Orders are published oldest first and the list shows newest first, so 货物6 is row 0 and
		// 货物1 ends up as the sixth row.
		Order first = publish(OrderType.WHOLE, "货物1", null);
		for (int i = 2; i <= 6; i++) publish(OrderType.WHOLE, "货物" + i, null);
		// Baseline count of dialogs shown so far, so the check below sees exactly one new one for
		// the first load.
		int dialogs = ShadowDialog.getShownDialogs().size();
		ActivityController<OrderHistoryActivity> history = Robolectric.buildActivity(OrderHistoryActivity.class).setup();
		OrderHistoryActivity list = history.get();
		// Six orders but five rows: the first page holds five, and the sixth needs a pull.
		waitForRows(list, 5);
		// the first page is loaded once: one progress dialog
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("货物6", order(list, 0).goodsName);
		// The pull with true adds the remaining order after the first five.
		pull((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list), true);
		waitForRows(list, 6);
		assertEquals("货物1", order(list, 5).goodsName);

		// Tab 4 is the canceled status, which is empty until an order is canceled.
		tab(list, 4);
		waitForRows(list, 0);
		// The cancel goes through the backend while the tab is open; only pausing and resuming the
		// screen makes the list reload and show it.
		cancel(first.id);
		history.pause().resume();
		waitForRows(list, 1);
		// On the header-wrapped adapter, position 1 is the first data row.
		assertEquals("已取消", text(listView(list).getAdapter().getView(1, null, listView(list)), R.id.textView_status));
	}

	@Test
	public void longPressDeletesTheOrderRecordAfterTheQuestion() {
		Order kept = publish(OrderType.WHOLE, "留下的", null);
		Order gone = publish(OrderType.WHOLE, "删掉的", null);
		OrderHistoryActivity list = start(OrderHistoryActivity.class, new Intent());
		waitForRows(list, 2);
		ListView lv = listView(list);
		// Child 1 is data row 0 because child 0 is the header; the later-published 删掉的 sits at
		// data row 0.
		View row = lv.getChildAt(1);
		// The long press lands at the centre of that row.
		longPress(lv, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否要删除该订单", text(ask, R.id.textView_alert));
		// A long press must not also open the detail screen the way a tap would.
		assertNull(shadowOf(list).getNextStartedActivity());
		ask.findViewById(R.id.button_sure).performClick();
		waitForRows(list, 1);
		// Deleting only marks the record hidden in the backend, and only the pressed order is
		// affected.
		assertTrue(server.order(gone.id).hidden);
		assertFalse(server.order(kept.id).hidden);
		assertEquals("留下的", order(list, 0).goodsName);
	}

	@Test
	public void detailScreensShowTheOrderAndPlayItsVoiceFromTheCacheOnceDownloaded() throws Exception {
		Order o = publish(OrderType.WHOLE, "冰箱", voiceFile());
		// The cache file is named by StringUtils.getFileName of the order's file URL under the
		// audio folder; deleting it first forces the tap to download.
		File cache = new File(FilePathConstants.AUDIO_PATH + StringUtils.getFileName(o.fileURL));
		cache.delete();
		OrderHistoryActivity list = start(OrderHistoryActivity.class, new Intent());
		OrderWaitHistoryActivity wait = (OrderWaitHistoryActivity) openRow(list, 0);
		assertEquals(o.id, text(wait, R.id.textView_orderNumber));
		assertEquals("北京市北京市朝阳路1号", text(wait, R.id.textView_departure));
		assertEquals("上海市上海市浦东路2号", text(wait, R.id.textView_destination));
		assertEquals("冰箱", text(wait, R.id.textView_goodsName));
		assertEquals("是", text(wait, R.id.textView_choose_sendgoods));
		assertEquals("否", text(wait, R.id.textView_choose_getgoods));
		wait.findViewById(R.id.linearLayout_voice).performClick();
		// Right after the tap no player exists yet: playback waits for the download to finish.
		assertTrue(players.isEmpty());
		waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// The download wrote exactly the voice bytes into the cache.
		assertArrayEquals(VOICE, Files.readAllBytes(cache.toPath()));

		// overdue: its own screen, which plays the note at once from the cache
		server.overdue(o.id);
		tab(list, 5);
		OrderOverdueActivity overdue = (OrderOverdueActivity) openRow(list, 0);
		assertEquals(o.id, text(overdue, R.id.textView_orderNumber));
		overdue.findViewById(R.id.linearLayout_voice).performClick();
		// The note is already cached, so the tap creates the second player at once, without a
		// download.
		assertEquals(2, players.size());
		waitFor(() -> players.get(1).getState() == ShadowMediaPlayer.State.STARTED);

		// the fee screen, opened from the payment screen of an order on its way
		Order going = ongoing(publish(OrderType.WHOLE, "书架", null), "201");
		ConfirmOrderActivity pay = start(ConfirmOrderActivity.class, new Intent().putExtra("order", going));
		click(pay, R.id.linearLayout_goods);
		OrderDetailsActivity details = start(OrderDetailsActivity.class, waitForStarted(pay));
		assertEquals("进行中", text(details, R.id.textView_status));
		// Driver 201 bid 800 with fees of 50 and 30, so 800 + 50 + 30 = 880, shown with two
		// decimals and 元.
		assertEquals("880.00元", text(details, R.id.textView_actualPayment));
		assertEquals("880.00元", text(details, R.id.textView_totalOrder));
		// This order was published without a voice file, so its voice row is hidden.
		assertEquals(View.GONE, details.findViewById(R.id.linearLayout_voice).getVisibility());
		click(details, R.id.button_call);
		// The call button starts a dial intent with driver 201's number.
		assertEquals("tel:13900000001", waitForStarted(details).getData().toString());

		// done: a second tap replays on the same player, which closing the screen releases
		Order done = done(publish(OrderType.WHOLE, "衣架", voiceFile()));
		ActivityController<OrderFinishActivity> finish = Robolectric.buildActivity(OrderFinishActivity.class,
				new Intent().putExtra("order", done)).setup();
		finish.get().findViewById(R.id.linearLayout_voice).performClick();
		waitFor(() -> players.size() == 3 && players.get(2).getState() == ShadowMediaPlayer.State.STARTED);
		finish.get().findViewById(R.id.linearLayout_voice).performClick();
		// The second tap reuses the third player instead of creating a fourth.
		assertEquals(3, players.size());
		finish.pause().stop().destroy();
		// Destroying the screen releases its player, which puts it in END.
		assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
	}

	@Test
	public void rePublishingAWaitingOrderNotifiesTheDriversAgain() {
		Order o = publish(OrderType.WHOLE, "沙发", null);
		// Publishing notified three drivers; each re-publish notifies three more, giving six.
		assertEquals(3, o.notifyNum);
		OrderWaitHistoryActivity wait = (OrderWaitHistoryActivity) openRow(start(OrderHistoryActivity.class, new Intent()), 0);
		click(wait, R.id.button_resend_order);
		waitForToast("重发订单成功！");
		assertEquals(6, server.order(o.id).notifyNum);

		// Once a driver has grabbed the order it is no longer waiting, so the same button is
		// refused with a toast.
		server.grab(o.id, "201", 800, 0, 0);
		click(wait, R.id.button_resend_order);
		waitForToast("只有等待抢单的订单可以重发");
	}

	@Test
	public void cancelingAWaitingOrderMovesItToTheCanceledList() {
		Order o = publish(OrderType.WHOLE, "衣柜", null);
		ActivityController<OrderHistoryActivity> history = Robolectric.buildActivity(OrderHistoryActivity.class).setup();
		// Row 0 of the default tab is the waiting order just published.
		OrderWaitHistoryActivity wait = (OrderWaitHistoryActivity) openRow(history.get(), 0);
		click(wait, R.id.button_cancel_order);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("取消订单？", text(ask, R.id.textView_alert));
		ask.findViewById(R.id.button_sure).performClick();
		waitForToast("取消订单成功！");
		// After the success toast the detail screen finishes itself and hands back the canceled
		// order.
		assertTrue(wait.isFinishing());
		assertEquals("CANCELED", server.order(o.id).shipperOrderStatus);
		assertCanceledResult(wait);

		// Pausing and resuming reloads the current tab, which no longer lists the canceled order.
		history.pause().resume();
		waitForRows(history.get(), 0);
		tab(history.get(), 4);
		waitForRows(history.get(), 1);
		OrderCancelActivity canceled = (OrderCancelActivity) openRow(history.get(), 0);
		assertEquals(o.id, text(canceled, R.id.textView_orderNumber));

		// an order already grabbed is canceled from the grabbers' screen
		Order grabbed = publish(OrderType.WHOLE, "书柜", null);
		server.grab(grabbed.id, "201", 800, 0, 0);
		// Tab 1 lists orders that drivers have grabbed.
		tab(history.get(), 1);
		OrderChooseHistoryActivity choose = (OrderChooseHistoryActivity) openRow(history.get(), 0);
		click(choose, R.id.button_cancel_order);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		waitFor(choose::isFinishing);
		assertEquals("CANCELED", server.order(grabbed.id).shipperOrderStatus);
		assertCanceledResult(choose);
	}

	@Test
	public void orderedScreenCancelsTheOrderOfTheFirstRowAndReleasesItsMap() {
		Order o = publish(OrderType.WHOLE, "茶几", null);
		// The screen is opened as if from row 0, with the order as its extra.
		ActivityController<OrderedActivity> screen = Robolectric.buildActivity(OrderedActivity.class,
				new Intent().putExtra("order", o).putExtra("position", 0)).setup();
		OrderedActivity ordered = screen.get();
		// The overlay list is kept as a reference: the test expects this same list to be emptied
		// when the screen releases its map.
		List<?> markers = ((MapView) ordered.findViewById(R.id.bmapView)).getMap().getOverlays();
		// Markers appear only after the screen's asynchronous load.
		waitFor(() -> !markers.isEmpty());
		click(ordered, R.id.textView_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		waitFor(ordered::isFinishing);
		assertEquals("CANCELED", server.order(o.id).shipperOrderStatus);
		assertCanceledResult(ordered);
		screen.pause().stop().destroy();
		assertTrue(markers.isEmpty());
	}

	@Test
	public void grabbersAreListedAndTheChosenDriverTakesTheOrder() {
		Order o = publish(OrderType.WHOLE, "钢琴", null);
		// Arguments are bid, pickup fee and delivery fee: driver 201 bids 800 plus 50 and 30, and
		// driver 202 bids 900 with no fees.
		server.grab(o.id, "201", 800, 50, 30);
		server.grab(o.id, "202", 900, 0, 0);
		OrderHistoryActivity list = start(OrderHistoryActivity.class, new Intent());
		tab(list, 1);
		OrderChooseHistoryActivity choose = (OrderChooseHistoryActivity) openRow(list, 0);
		// The button shows the grabber count only once the grab list has loaded.
		waitFor(() -> "已有2人抢单".equals(text(choose, R.id.button_choose_driver)));
		click(choose, R.id.button_choose_driver);
		Dialog grabbers = ShadowDialog.getLatestDialog();
		assertEquals("已抢单司机列表", text(grabbers, R.id.textView_title));
		// Rows are built straight from the dialog list's adapter, so their buttons can be clicked
		// without a layout pass.
		View first = row(grabbers, 0);
		assertEquals("王建国", text(first, R.id.textView_name));
		// The price shown is the bid alone, 800 as a double with 元; the fees are not added here.
		assertEquals("800.0元", text(first, R.id.textView_orderPrice));
		assertEquals("李志强", text(row(grabbers, 1), R.id.textView_name));

		first.findViewById(R.id.button_check).performClick();
		// Check opens the driver's profile, and the review count 2 comes from driver 201's
		// existing evaluations in the backend.
		StaffActivity staff = start(StaffActivity.class, shadowOf(choose).getNextStartedActivity());
		assertEquals("王建国", text(staff, R.id.textView_name));
		waitFor(() -> "评价人数：2人".equals(text(staff, R.id.textView_comment_times)));

		// Choosing makes the order ongoing with this driver as receiver and his bid as price, and
		// replaces the screen with the ongoing one.
		first.findViewById(R.id.button_choice).performClick();
		waitForToast("选择成功");
		Intent going = waitForStarted(choose);
		assertEquals(OrderGoingHistoryActivity.class.getName(), going.getComponent().getClassName());
		assertTrue(choose.isFinishing());
		Model.Order kept = server.order(o.id);
		assertEquals("ON_GOING", kept.shipperOrderStatus);
		assertEquals("201", kept.receiver.id);
		assertEquals(800, kept.price, 0);
		assertEquals(o.id, text(start(OrderGoingHistoryActivity.class, going), R.id.textView_orderNumber));
	}

	@Test
	public void anOngoingOrderIsTrackedOnTheMapOrByItsEntriesAndTheDriverCalled() {
		// The whole-load order goes to driver 201 and is tracked on a map; the bulk-load order
		// goes to 204 and is tracked by text entries.
		Order whole = ongoing(publish(OrderType.WHOLE, "电视", null), "201");
		Order ltl = ongoing(publish(OrderType.BULKLOAD, "纸箱", null), "204");
		server.reportLocation("201", 39.95, 116.45);
		server.addTracking(ltl.id, "已到达天津分拨中心");
		server.addTracking(ltl.id, "已发往上海");
		OrderHistoryActivity list = start(OrderHistoryActivity.class, new Intent());
		// Tab 2 lists ongoing orders; the later-published bulk-load order is row 0 and the
		// whole-load order row 1.
		tab(list, 2);
		waitForRows(list, 2);

		OrderGoingHistoryActivity going = (OrderGoingHistoryActivity) openRow(list, 1);
		assertEquals(whole.id, text(going, R.id.textView_orderNumber));
		click(going, R.id.textview_tracking);
		DriverLocationActivity map = start(DriverLocationActivity.class, waitForStarted(going));
		List<?> markers = ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays();
		// Two markers once loaded; the second is the driver's reported position, checked below.
		waitFor(() -> markers.size() == 2 && "王建国".equals(text(map, R.id.textview_driver)));
		assertEquals(39.95, ((MarkerOptions) markers.get(1)).getPosition().latitude, 1e-9);
		assertEquals(116.45, ((MarkerOptions) markers.get(1)).getPosition().longitude, 1e-9);
		click(map, R.id.button_call);
		assertEquals("tel:13900000001", waitForStarted(map).getData().toString());

		going = (OrderGoingHistoryActivity) openRow(list, 0);
		click(going, R.id.textview_tracking);
		InputWayInfoActivity way = start(InputWayInfoActivity.class, waitForStarted(going));
		ListView entries = (ListView) way.findViewById(R.id.listview_tracking);
		// Tracking entries keep the order in which they were added.
		waitFor(() -> entries.getAdapter().getCount() == 2 && "北京顺达物流有限公司".equals(text(way, R.id.textview_company_name)));
		assertEquals("已到达天津分拨中心", entries.getAdapter().getItem(0));
		click(way, R.id.button_call);
		// For the bulk-load order the call button dials the company's phone.
		assertEquals("tel:010-60000004", waitForStarted(way).getData().toString());
	}

	@Test
	public void theDriverOfADoneOrderIsRatedOnceAndOnlyWithAStar() {
		Order o = done(publish(OrderType.WHOLE, "空调", null));
		OrderHistoryActivity list = start(OrderHistoryActivity.class, new Intent());
		tab(list, 3);
		OrderFinishActivity finish = (OrderFinishActivity) openRow(list, 0);
		assertEquals(o.id, text(finish, R.id.textView_orderNumber));
		assertEquals("发货方付", text(finish, R.id.textView_way_pay));
		assertEquals("厢式", text(finish, R.id.textView_choose_shape));
		click(finish, R.id.linearlayout_evaluate);
		Intent rate = waitForStarted(finish);

		CommentActivity comment = start(CommentActivity.class, rate);
		click(comment, R.id.button_appraisal);
		// Without a star rating the submit is refused at once and nothing reaches the backend:
		// driver 201 still has his two earlier evaluations.
		assertEquals("请先选择服务质量等级", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.evaluations("201").size());
		((RatingBar) comment.findViewById(R.id.ratingBar_appraisal)).setRating(4);
		type(comment, R.id.editText_evaluate, "准时送达");
		click(comment, R.id.button_appraisal);
		waitFor(comment::isFinishing);
		// The comment screen finishes with result code 200.
		assertEquals(200, shadowOf(comment).getResultCode());
		List<Model.Evaluate> evaluations = server.evaluations("201");
		assertEquals(3, evaluations.size());
		// The new evaluation is appended third, with grade 4 and the typed text.
		assertEquals(4, evaluations.get(2).grade, 0);
		assertEquals("准时送达", evaluations.get(2).description);

		// Starting the screen again with the same intent tries to rate the same order twice; the
		// backend refuses, and the count stays at three.
		CommentActivity again = start(CommentActivity.class, rate);
		((RatingBar) again.findViewById(R.id.ratingBar_appraisal)).setRating(1);
		click(again, R.id.button_appraisal);
		waitForToast("该订单已评价");
		assertEquals(3, server.evaluations("201").size());
	}

	@Test
	public void waitingOrderScreenShowsTheNotifiedDriversRePublishesAndCancels() {
		// publishCall returns the raw answer, so both its order and its location data can be
		// handed to the screen.
		NetMessage published = publishCall(OrderType.WHOLE, "床垫", null);
		Order o = new Gson().fromJson(published.getData("order"), Order.class);
		WaitOrderedActivity wait = start(WaitOrderedActivity.class, new Intent().putExtra("order", o)
				.putExtra("location", published.getData("location")).putExtra("position", 0));
		List<?> markers = ((MapView) wait.findViewById(R.id.bmapView)).getMap().getOverlays();
		// Four overlays appear once loaded; re-publishing changes the count shown but not the
		// markers.
		waitFor(() -> markers.size() == 4);
		assertEquals("3", text(wait, R.id.textView_shopNumber));
		click(wait, R.id.button_republish);
		waitForToast("重发订单成功！");
		// The count shown rises from 3 to 6, matching the backend after the re-publish.
		assertEquals("6", text(wait, R.id.textView_shopNumber));
		assertEquals(4, markers.size());

		click(wait, R.id.textView_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		waitForToast("取消订单成功！");
		assertTrue(wait.isFinishing());
		assertEquals("CANCELED", server.order(o.id).shipperOrderStatus);
	}

	@Test
	public void aGrabOpensTheGrabbersScreenWhereADriverIsChosen() {
		NetMessage published = publishCall(OrderType.WHOLE, "洗衣机", null);
		Order o = new Gson().fromJson(published.getData("order"), Order.class);
		// This wait screen gets only the order, with no location or position extras.
		WaitOrderedActivity wait = start(WaitOrderedActivity.class, new Intent().putExtra("order", o));
		server.grab(o.id, "203", 700, 0, 0);
		// The receiver value is taken from the push payload the backend built for the grab and
		// sent in a broadcast with the grab action.
		String receiver = JsonParser.parseString(server.grabPushPayload(o.id)).getAsJsonObject().get("order_receiver").getAsString();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.galsabex.boundup.users.order.grab").putExtra("order_receiver", receiver));
		// The broadcast makes the waiting screen open the grabbers screen and finish itself.
		OrderedActivity ordered = start(OrderedActivity.class, waitForStarted(wait));
		assertTrue(wait.isFinishing());
		assertEquals("有1人 已抢单", text(ordered, R.id.textView_shopName));
		click(ordered, R.id.textView_shopName);
		Dialog grabbers = ShadowDialog.getLatestDialog();
		assertEquals("张海涛", text(row(grabbers, 0), R.id.textView_name));
		row(grabbers, 0).findViewById(R.id.button_choice).performClick();
		waitForToast("选择成功");
		// After the choice the header shows the chosen driver, and the screen moves on to payment.
		assertEquals("张海涛答应", text(ordered, R.id.textView_shopName));
		assertEquals(ConfirmOrderActivity.class.getName(), waitForStarted(ordered).getComponent().getClassName());
		assertEquals("ON_GOING", server.order(o.id).shipperOrderStatus);
	}

	@Test
	public void completedScreenRatesInlineThenShowsTheRating() {
		Order o = done(publish(OrderType.WHOLE, "餐桌", null));
		CompletedActivity completed = start(CompletedActivity.class, new Intent().putExtra("order", o));
		assertEquals("已完成", text(completed, R.id.textView_status));
		// Unlike the details screen, this screen shows the amount without 元.
		assertEquals("880.00", text(completed, R.id.textView_actualPayment));
		click(completed, R.id.textView_appraisal);
		// With no star chosen the rating is refused with a toast.
		assertEquals("请先选择评价星数", ShadowToast.getTextOfLatestToast());
		((RatingBar) completed.findViewById(R.id.ratingBar_appraisal)).setRating(5);
		type(completed, R.id.editText_evaluate, "很好");
		click(completed, R.id.textView_appraisal);
		waitForToast("评价成功");
		// Index 2 is the new evaluation, after driver 201's two earlier ones.
		assertEquals(5, server.evaluations("201").get(2).grade, 0);

		// A fresh screen given the reloaded order shows the stored rating read-only: the text,
		// five stars and a hidden input.
		CompletedActivity rated = start(CompletedActivity.class, new Intent().putExtra("order", reload(o.id)));
		waitFor(() -> "很好".equals(text(rated, R.id.textView_evaluate)));
		assertEquals(5, ((RatingBar) rated.findViewById(R.id.ratingBar_appraisal)).getRating(), 0);
		assertEquals(View.GONE, rated.findViewById(R.id.editText_evaluate).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	/** The order as the backend answers it now, through the app's own list call. */
	private Order reload(String id) {
		// The status is read from the backend model first because getMyOrders lists one status at
		// a time; only page 1 is searched, so an order beyond it fails the test.
		String status = server.order(id).shipperOrderStatus;
		NetMessage m = call(h -> new OrderServer().getMyOrders(1, me,
				ShipperOrderStatus.valueOf(status), h));
		for (Order o : new Gson().fromJson(m.getData(), Order[].class)) if (o.id.equals(id)) return o;
		throw new AssertionError("no order " + id);
	}

	/** The screen handed the list its order back, canceled. */
	private static void assertCanceledResult(Activity screen) {
		// A missing order extra would fail here with a NullPointerException rather than an
		// assertion message.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(ShipperOrderStatus.CANCELED,
				((Order) shadowOf(screen).getResultIntent().getSerializableExtra("order")).shipperOrderStatus);
	}

	private void cancel(String id) {
		// Cancels through the app's network call as the signed-in shipper and requires code 0.
		assertEquals(0, call(h -> new OrderServer().cancelOrder(id, me, h)).getCode());
	}

	/** A driver grabs the order, the shipper chooses him. */
	private Order ongoing(Order o, String driver) {
		// A bid of 800 with fees of 50 and 30, which screens show as 880.00 in total.
		server.grab(o.id, driver, 800, 50, 30);
		assertEquals(0, call(h -> new OrderServer().choiceReceiver(o.id, me, driver, h)).getCode());
		// Reloaded so the returned order carries the ON_GOING status and the receiver the backend
		// now stores.
		return reload(o.id);
	}

	/** Grabbed by 201, chosen, paid offline, delivered. */
	private Order done(Order o) {
		ongoing(o, "201");
		// Payment is recorded offline, on delivery, before the backend marks the order finished.
		assertEquals(0, call(h -> new PayServer().payWithOffline(me, o.id, PayWay.PAY_OFFLINE_DELIVERY, h)).getCode());
		server.finish(o.id);
		return reload(o.id);
	}

	private static File voiceFile() throws Exception {
		// A temp file holding VOICE, used as the voice note of a published order.
		File f = File.createTempFile("voice", ".amr");
		Files.write(f.toPath(), VOICE);
		return f;
	}

	private static ListView listView(Activity list) {
		return (ListView) list.findViewById(android.R.id.list);
	}

	private static ListAdapter items(Activity list) {
		// The list's adapter is the header wrapper; data rows come from the adapter it wraps.
		return ((HeaderViewListAdapter) listView(list).getAdapter()).getWrappedAdapter();
	}

	private static int rows(Activity list) {
		ListView lv = listView(list);
		// -1 while the list view is not yet in the layout, so waiting for any count keeps polling
		// instead of throwing.
		return lv == null ? -1 : items(list).getCount();
	}

	/**
	 * Requires both the row count and no dialog still showing, so the count comes from a finished
	 * load, not a list still filling.
	 */
	private static void waitForRows(Activity list, int n) {
		// every load of the list shows a progress dialog until its answer is in
		waitFor(() -> rows(list) == n && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	private static Order order(Activity list, int i) {
		// i is a data index, counted without the header.
		return (Order) items(list).getItem(i);
	}

	private static void tab(Activity list, int index) {
		// The tab strip is the first child of the status selector, and a tab's index is its
		// position in that strip.
		LinearLayout tabs = (LinearLayout) ((ViewGroup) list.findViewById(R.id.horizontalSelectorView_status)).getChildAt(0);
		tabs.getChildAt(index).performClick();
		// Runs the main looper so work posted by the click is done before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Taps row i of the list shown and starts the screen the tap opens. */
	private static Activity openRow(Activity list, int i) {
		// Waits until the row exists; the click uses position i + 1 because the header holds
		// position 0.
		waitFor(() -> rows(list) > i);
		listView(list).performItemClick(null, i + 1, i + 1);
		Intent next = waitForStarted(list);
		try {
			// The started intent names the screen class, which is loaded by reflection and started
			// with that intent, so each status opens its own screen.
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static View row(Dialog d, int i) {
		ListView lv = (ListView) d.findViewById(R.id.listView_list);
		// Builds row i fresh from the dialog list's adapter instead of reading a laid-out child.
		return lv.getAdapter().getView(i, null, lv);
	}
}
