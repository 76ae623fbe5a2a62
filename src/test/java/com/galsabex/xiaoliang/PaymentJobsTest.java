/*
 * Robolectric tests of the shipper's money flows: paying an ongoing order by balance, offline or
 * through the Alipay bridge, paying from the order details, recharging the balance, paging trade
 * records and coupons, and setting the payment password with an SMS code. Each test signs in,
 * seeds balance, coupons or recharges in the backend, then drives the screens and checks both what
 * they show and what the backend stored. PayUtil.answer decides whether an Alipay call counts as
 * paid; tests that switch it to PAID restore it in finally, so later tests get the unpaid answer
 * again.
 */
package com.galsabex.xiaoliang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.PayUtil;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.bean.TradeRecord;
import com.galsabex.xiaoliang.bean.UserCoupon;
import com.galsabex.xiaoliang.enums.ConsumptionType;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.enums.PayWay;
import com.galsabex.xiaoliang.enums.ShipperOrderStatus;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.netserver.PayServer;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshListView;
import com.galsabex.xiaoliang.util.UISkip;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backend.Model;

public class PaymentJobsTest extends JobTestBase {
	/**
	 * The result string the tests put into PayUtil.answer so that an Alipay call counts as paid;
	 * the default answer makes the call fail.
	 */
	private static final String PAID = "resultStatus={9000};memo={};result={}";

	private void setPayPassword(final String pwd) {
		// Sets the payment password through the app's own call, passing the fixed 0000 as its code
		// argument.
		call(h -> new AccountServer().setPayPassword(accountId(), "0000", pwd, h));
	}

	/** Publishes an order through the app, has driver 201 grab it (100 + 20 + 10) and chooses him: ON_GOING. */
	private Order ongoingOrder(String goods) {
		// The id is kept in a final local so the lambda below can use it.
		final String id = publish(OrderType.WHOLE, goods, null).id;
		server.grab(id, "201", 100, 20, 10);
		// The choice call answers with the updated order, which is returned as ON_GOING.
		return new Gson().fromJson(call(h -> new OrderServer().choiceReceiver(id, accountId(), "201", h)).getData(), Order.class);
	}

	private static Intent with(Order order) {
		return new Intent().putExtra("order", order);
	}

	/** Types into the payment password dialog just shown and taps its sure button. */
	private static void enterPassword(String pwd) {
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.editText_input)).setText(pwd);
		d.findViewById(R.id.button_sure).performClick();
	}

	private static int rows(ListView lv) {
		// Counts data rows only, leaving out the header and footer views that the pull-to-refresh
		// list adds.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void payOneOrderByBalanceAndOneOffline() {
		signIn("13800000001", "secret1");
		setPayPassword("1234");
		server.setBalance(accountId(), 500);
		// One 10-yuan coupon: the first order uses it, so the second finds none.
		server.addCoupon(accountId(), 10);
		Order byBalance = ongoingOrder("钢材"), offline = ongoingOrder("家具");

		ActivityController<OrderGoingHistoryActivity> going = Robolectric.buildActivity(OrderGoingHistoryActivity.class, with(byBalance)).setup();
		click(going.get(), R.id.textview_pay);
		ShadowActivity.IntentForResult pay = shadowOf(going.get()).getNextStartedActivityForResult();
		// The pay entry starts the confirm screen for a result with request code 101.
		assertEquals(101, pay.requestCode);
		final ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, pay.intent);
		// The balance and the coupon arrive asynchronously, and the wait covers both.
		waitFor(() -> text(confirm, R.id.textView_balanceMoney).equals("500.00") && text(confirm, R.id.textView_coupon_info).startsWith("代金券-"));
		assertEquals("订单价格:100.0 提货费用:20.0 送货费用:10.0", text(confirm, R.id.textView_shopName));
		// 100 bid + 20 + 10 fees = 130.0.
		assertEquals("合计:130.0元", text(confirm, R.id.textView_goodsMoney));
		assertEquals("代金券-10.0元", text(confirm, R.id.textView_coupon_info));

		click(confirm, R.id.button_balance_pay);
		// A wrong password is refused, leaves the order unpaid and keeps the screen open for
		// another try.
		enterPassword("9999");
		waitForToast("支付密码错误");
		assertFalse(server.order(byBalance.id).payed);
		click(confirm, R.id.button_balance_pay);
		enterPassword("1234");
		waitFor(confirm::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		// The confirm screen's result is delivered while the ongoing screen is paused, as on a
		// real return, and then it resumes.
		going.pause();
		shadowOf(going.get()).receiveResult(pay.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
		going.resume();
		going.recreate(); // the screen rebuilt from its intent (e.g. on rotation) still shows the paid order
		assertEquals("已付款", text(going.get(), R.id.textview_pay));
		// Once paid, the pay entry shows the paid state and no longer takes taps.
		assertFalse(going.get().findViewById(R.id.textview_pay).isClickable());

		final ConfirmOrderActivity second = start(ConfirmOrderActivity.class, with(offline));
		waitFor(() -> text(second, R.id.textView_coupon_info).equals("暂无可用的优惠券"));
		click(second, R.id.button_cash_pay);
		// Item 1 of the offline choices is stored as PAY_OFFLINE_RECEIVER.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(second::isFinishing);

		// 500 − (130 − 10 coupon) = 380; the offline order takes nothing from the balance.
		assertEquals(380.0, server.balance(accountId()), 0.001);
		assertEquals("PAY_WITH_BALANCE", server.order(byBalance.id).payWay);
		assertEquals("PAY_OFFLINE_RECEIVER", server.order(offline.id).payWay);
		assertTrue(server.order(offline.id).payed);
		List<Model.TradeRecord> records = server.tradeRecords(accountId());
		assertEquals(2, records.size());
		assertEquals(byBalance.id, records.get(0).orderId);
		// The coupon is tied to the balance payment's trade record, and the offline record has
		// none.
		assertEquals(10, records.get(0).userCoupon.coupon.money, 0.001);
		assertEquals(offline.id, records.get(1).orderId);
		assertNull(records.get(1).userCoupon);
		assertTrue(server.coupons(accountId()).get(0).used);
	}

	@Test
	public void alipayUnpaidShowsFailureAndPaidReturnsThePaidOrder() {
		signIn("13800000001", "secret1");
		Order order = ongoingOrder("水果");
		final ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, with(order));
		click(confirm, R.id.linearLayout_alipay);
		// With the default answer the payment fails and the screen stays open.
		waitForToast("支付失败");
		assertFalse(confirm.isFinishing());
		assertFalse(server.order(order.id).payed);

		String unpaid = PayUtil.answer;
		PayUtil.answer = PAID;
		try {
			click(confirm, R.id.linearLayout_alipay);
			waitFor(confirm::isFinishing);
		} finally {
			PayUtil.answer = unpaid;
		}
		// The returned order is marked paid, with the Alipay pay way.
		Order back = (Order) shadowOf(confirm).getResultIntent().getSerializableExtra("order");
		assertTrue(back.payed);
		assertEquals(PayWay.PAY_ONLINE_WITH_ALIPAY, back.payWay);
	}

	@Test
	public void confirmPaymentInOrderDetailsFinishesTheOrder() {
		signIn("13800000001", "secret1");
		// 200 covers the 130 total, leaving 70 after payment.
		server.setBalance(accountId(), 200);
		Order order = ongoingOrder("建材");
		ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, with(order));
		click(confirm, R.id.linearLayout_goods);
		OrderDetailsActivity details = start(OrderDetailsActivity.class, waitForStarted(confirm));
		assertEquals(View.VISIBLE, details.findViewById(R.id.button_sure_pay).getVisibility());

		click(details, R.id.button_sure_pay);
		enterPassword("1234");
		// No payment password is set yet, so the payment is refused.
		waitForToast("请先设置支付密码");
		setPayPassword("1234");
		click(details, R.id.button_sure_pay);
		enterPassword("1234");
		// Paying here also finishes the order: the details screen starts the finished screen and
		// closes.
		Intent finish = waitForStarted(details);
		assertTrue(details.isFinishing());
		OrderFinishActivity done = start(OrderFinishActivity.class, finish);
		assertEquals("余额支付", text(done, R.id.textView_way_pay));
		assertEquals(ShipperOrderStatus.DONE, ((Order) finish.getSerializableExtra("order")).shipperOrderStatus);
		assertEquals("DONE", server.order(order.id).shipperOrderStatus);
		assertEquals(70.0, server.balance(accountId()), 0.001);
	}

	@Test
	public void balanceShownAndRechargeAsksForARechargeOrder() {
		signIn("13800000001", "secret1");
		server.setBalance(accountId(), 88.5);
		final BalanceActivity balance = start(BalanceActivity.class, new Intent());
		// The balance is shown with two decimals.
		waitFor(() -> text(balance, R.id.textView_balance).equals("88.50"));
		click(balance, R.id.linearLayout_alipay);
		waitForToast("请输入金额");
		// A lone dot counts as no amount, so the same toast appears and no recharge order is
		// created.
		type(balance, R.id.editText_money, ".");
		// Reset so the wait below needs a new toast and cannot match the earlier one.
		ShadowToast.reset();
		click(balance, R.id.linearLayout_alipay);
		waitForToast("请输入金额");
		assertTrue(server.rechargeOrders(accountId()).isEmpty());

		type(balance, R.id.editText_money, "50");
		click(balance, R.id.linearLayout_alipay);
		// An unpaid Alipay answer still leaves the recharge order created, but the balance is
		// unchanged.
		waitForToast("支付失败");
		assertEquals(1, server.rechargeOrders(accountId()).size());
		assertEquals(50, server.rechargeOrders(accountId()).get(0).money, 0.001);
		assertEquals("88.50", text(balance, R.id.textView_balance));

		String unpaid = PayUtil.answer;
		PayUtil.answer = PAID;
		try {
			click(balance, R.id.linearLayout_alipay);
			// Once paid the balance shows 88.50 + 50 = 138.50; this attempt made a second recharge
			// order.
			waitFor(() -> text(balance, R.id.textView_balance).equals("138.50"));
		} finally {
			PayUtil.answer = unpaid;
		}
		assertEquals(2, server.rechargeOrders(accountId()).size());
	}

	@Test
	public void rechargeRecordsListedByKindPagedAndDeleted() {
		signIn("13800000001", "secret1");
		for (int i = 1; i <= 6; i++) {
			final double money = i * 10;
			// Recharges of 10 to 60 are created through the app and confirmed in the backend,
			// giving six recharge records.
			String id = call(h -> new PayServer().recharge(accountId(), money, h)).getData("id");
			server.confirmRecharge(id);
		}
		final Order order = ongoingOrder("纸箱");
		// An offline order payment adds a seventh record of another kind, which the recharge list
		// leaves out.
		call(h -> new PayServer().payWithOffline(accountId(), order.id, PayWay.PAY_OFFLINE_DELIVERY, h));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// UISkip opens the list with the recharge kind, and the intent the host started is used to
		// build the screen.
		UISkip.skipToRechargeRecordActivity(host, ConsumptionType.RECHARGE);
		RechargeRecordActivity records = start(RechargeRecordActivity.class, shadowOf(host).getNextStartedActivity());
		PullToRefreshListView ptr = (PullToRefreshListView) records.findViewById(R.id.pull_refresh_list);
		final ListView lv = ptr.getRefreshableView();
		// First page: five rows, newest first, so position 1 (after the header) is the 60
		// recharge.
		waitFor(() -> rows(lv) == 5);
		assertEquals(60, ((TradeRecord) lv.getItemAtPosition(1)).money, 0.001);
		pull(ptr, true);
		waitFor(() -> rows(lv) == 6);
		assertEquals(10, ((TradeRecord) lv.getItemAtPosition(6)).money, 0.001);

		// Long-pressing position 1, the first data row, asks to delete the 60 record.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.button_sure).performClick();
		waitFor(() -> rows(lv) == 5);
		assertEquals(50, ((TradeRecord) lv.getItemAtPosition(1)).money, 0.001);
		List<Model.TradeRecord> left = server.tradeRecords(accountId());
		// Six records remain: five recharges and the order payment.
		assertEquals(6, left.size());
		for (Model.TradeRecord t : left) {
			assertNotEquals(60, t.money, 0.001);
		}
	}

	@Test
	public void couponsListedPaged() {
		signIn("13800000001", "secret1");
		CouponActivity coupons = start(CouponActivity.class, new Intent());
		// The list is empty at first; coupons are added afterwards, so only a reload can show
		// them.
		waitForToast("暂无数据");
		for (int i = 1; i <= 6; i++) {
			server.addCoupon(accountId(), i);
		}
		PullToRefreshListView ptr = (PullToRefreshListView) coupons.findViewById(R.id.listView_coupon);
		final ListView lv = ptr.getRefreshableView();
		// The pull with false reloads from the first page, and the one with true below adds the
		// next page.
		pull(ptr, false);
		waitFor(() -> rows(lv) == 5);
		// Newest first: the 6-yuan coupon heads the list, and the 1-yuan coupon is the sixth row
		// once the next page is in.
		assertEquals(6, ((UserCoupon) lv.getItemAtPosition(1)).coupon.money, 0.001);
		pull(ptr, true);
		waitFor(() -> rows(lv) == 6);
		assertEquals(1, ((UserCoupon) lv.getItemAtPosition(6)).coupon.money, 0.001);
	}

	@Test
	public void setPaymentPasswordWithSmsCode() {
		signIn("13800000001", "secret1");
		SettingActivity settings = start(SettingActivity.class, new Intent());
		click(settings, R.id.textView_setPaymentPassword);
		SetPaymentPwdActivity set = start(SetPaymentPwdActivity.class, waitForStarted(settings));
		click(set, R.id.button_captcha);
		waitForToast("验证码已经发送");
		List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
		// The code is the last four characters of the latest SMSSDK log message.
		String msg = sms.get(sms.size() - 1).msg, code = msg.substring(msg.length() - 4);

		// A code containing a letter fails the format check.
		type(set, R.id.editText_captcha, "12a4");
		click(set, R.id.button_submit);
		waitForToast("验证码格式错误，请重填");
		type(set, R.id.editText_captcha, code);
		click(set, R.id.button_submit);
		// A valid code alone is not enough: the payment password is still required, and nothing is
		// stored yet.
		waitForToast("请输入支付密码");
		assertNull(server.user(accountId()).account.payPassword);
		type(set, R.id.editText_paymentPwd, "6688");
		click(set, R.id.button_submit);
		waitForToast("设置支付密码成功");
		assertTrue(set.isFinishing());
		assertEquals("6688", server.user(accountId()).account.payPassword);
	}

	@Test
	public void submitOrderOpensFromAnIntent() {
		// Started with an empty intent, the screen still builds its views, and the return image
		// closes it.
		SubmitOrderActivity submit = start(SubmitOrderActivity.class, new Intent());
		assertNotNull(submit.findViewById(R.id.button_confirmPayment));
		click(submit, R.id.imageView_return);
		assertTrue(submit.isFinishing());
	}
}
