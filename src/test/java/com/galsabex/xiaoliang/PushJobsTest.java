/*
 * Tests push handling: a push client id that is stored once and bound to an alias for each account
 * that signs in, grab pushes that move the waiting screen on, refresh the grabber count and post
 * one notification per grab, and verification pushes that change the stored verify status and
 * where the avatar leads. push sends a broadcast with action 10001 and a UTF-8 payload and then
 * idles the main looper, so receivers have run by the time the assertions are made. runBindAlias
 * runs the alias service the app asked for, and waitFor polls until the backend has recorded the
 * binding.
 */
package com.galsabex.xiaoliang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.enums.VerifyStatus;
import com.galsabex.xiaoliang.service.BindAliasService;
import com.galsabex.xiaoliang.util.PreferencesHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

/** Push registration, grab push, verification result. */
public class PushJobsTest extends JobTestBase {
	/**
	 * Filled with a mobile number through String.format to build the key that server.aliases() is
	 * expected to map to the client id.
	 */
	private static final String ALIAS = "j28xMeK96T6WkKa4ifwO28_%s_u";

	@Test
	public void clientIdIsStoredAndBoundToEachSignedInAccount() {
		signIn("13800000001", "pwd111");
		// Signing in alone starts no service; the bind request appears only after MainActivity
		// starts, and runBindAlias consumes it.
		assertNull(shadowOf(app()).getNextStartedService());
		start(MainActivity.class, new Intent());
		final String clientId = PreferencesHelper.get(app()).getString("push_clientid");
		assertNotNull(clientId);
		runBindAlias();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return clientId.equals(server.aliases().get(String.format(ALIAS, "13800000001")));
			}
		});

		// The second account reuses the client id stored for the first and is bound under its own
		// alias.
		signIn("15900000002", "pwd222");
		runBindAlias();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return clientId.equals(server.aliases().get(String.format(ALIAS, "15900000002")));
			}
		});
	}

	@Test
	public void grabPushMovesTheWaitingScreensAndPostsANotification() {
		signIn("13800000001", "pwd111");
		Order first = publish(OrderType.WHOLE, "家具", null);
		Order second = publish(OrderType.WHOLE, "建材", null);

		OrderWaitHistoryActivity waiting = start(OrderWaitHistoryActivity.class,
				new Intent().putExtra("order", first).putExtra("position", 0));
		// The backend records a grab before the push is sent, so the payload it builds includes
		// that grab.
		server.grab(first.id, "201", 800, 0, 0);
		push(server.grabPushPayload(first.id));
		Intent next = waitForStarted(waiting);
		assertEquals(OrderChooseHistoryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(first.id, ((Order) next.getSerializableExtra("order")).id);
		assertTrue(waiting.isFinishing());

		server.grab(second.id, "202", 900, 0, 0);
		// Built with a controller so the screen can be destroyed later while its activity object
		// is still kept for checks.
		ActivityController<OrderChooseHistoryActivity> choosingScreen = Robolectric.buildActivity(OrderChooseHistoryActivity.class,
				new Intent().putExtra("order", second).putExtra("position", 0)).setup();
		final OrderChooseHistoryActivity choosing = choosingScreen.get();
		// The choose screen loads the count on its own, so one grab must show before any push
		// arrives.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已有1人抢单".equals(text(choosing, R.id.button_choose_driver));
			}
		});
		server.grab(second.id, "203", 950, 0, 0);
		push(server.grabPushPayload(second.id));
		// No wait is needed here: push has already idled the looper, so the count must read two
		// right away.
		assertEquals("已有2人抢单", text(choosing, R.id.button_choose_driver));

		List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// One notification per grab push, in push order; each tap intent must open the choose
		// screen for its own order.
		assertEquals(2, posted.size());
		String[] ids = { first.id, second.id };
		for (int i = 0; i < 2; i++) {
			Notification n = posted.get(i);
			assertEquals("有服务人员抢单了", shadowOf(n).getContentTitle().toString());
			ShadowPendingIntent tap = shadowOf(n.contentIntent);
			assertFalse(tap.isCanceled());
			Intent open = tap.getSavedIntent();
			assertEquals(OrderChooseHistoryActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(ids[i], ((Order) open.getSerializableExtra("order")).id);
		}

		// a closed grabbers' screen no longer listens
		choosingScreen.pause().stop().destroy();
		server.grab(second.id, "201", 990, 0, 0);
		push(server.grabPushPayload(second.id));
		// The count stays at two after a third grab because the destroyed screen must not react to
		// the push.
		assertEquals("已有2人抢单", text(choosing, R.id.button_choose_driver));
	}

	@Test
	public void verificationPushDecidesWhereTheAvatarLeads() {
		signIn("13800000001", "pwd111");
		// push_type 8 stores PASS_VERIFY and makes the avatar open UserInfoActivity; type 9 stores
		// UN_PASS_VERIFY and makes it open UserInfoEditActivity.
		push("{\"push_type\":8}");
		assertEquals(VerifyStatus.PASS_VERIFY, storedStatus());
		assertEquals(UserInfoActivity.class.getName(), avatarTarget());

		push("{\"push_type\":9}");
		assertEquals(VerifyStatus.UN_PASS_VERIFY, storedStatus());
		assertEquals(UserInfoEditActivity.class.getName(), avatarTarget());
	}

	/** Delivers a pass-through message the way the push service does. */
	private static void push(String payload) {
		Intent intent = new Intent("com.igexin.sdk.action.YOUR_PUSH_APP_ID");
		// Limiting the broadcast to the app's own package keeps it to the app's receivers.
		intent.setPackage(app().getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		app().sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the BindAliasService that the app asked to start. */
	private static void runBindAlias() {
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(BindAliasService.class.getName(), intent.getComponent().getClassName());
		// create followed by startCommand with flags 0 and start id 1 runs the service's onCreate
		// and onStartCommand directly, in the test's thread.
		Robolectric.buildService(BindAliasService.class, intent).create().startCommand(0, 1);
	}

	private static VerifyStatus storedStatus() {
		// Parses the stored "user_data" JSON with Gson, so the check reads what was persisted, not
		// any object held in memory.
		String json = PreferencesHelper.get(app()).getString("user_data");
		return new Gson().fromJson(json, com.galsabex.xiaoliang.bean.User.class).account.verifyStatus;
	}

	/** Opens the main screen (its menu reads the stored account) and taps the avatar. */
	private static String avatarTarget() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.menuFragment.getView().findViewById(R.id.imageView_avatar).performClick();
		// Returns the class name of the activity that the avatar tap started.
		return waitForStarted(main).getComponent().getClassName();
	}
}
