package com.galsabex.xiaoliang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.data.ConfigData;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.util.AreaHelper;
import com.galsabex.xiaoliang.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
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

	/** Registers an account through AccountServer, then signs in through LoginActivity as a user does. */
	protected void signIn(final String mobile, final String password) {
		call(new Request() {
			public void send(NetMessageResponseHandler handler) {
				new AccountServer().register(mobile, password, "1234", "", handler);
			}
		});
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.editText_phone, mobile);
		type(login, R.id.editText_pwd, password);
		click(login, R.id.button_login);
		Intent main = waitForStarted(login);
		if (!MainActivity.class.getName().equals(main.getComponent().getClassName())) {
			fail("sign-in did not open MainActivity");
		}
	}
}
