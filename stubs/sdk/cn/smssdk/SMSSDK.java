// Stand-in for Mob SMSSDK (cn.smssdk), which no registry serves. No SMS is sent: getVerificationCode makes a
// random 4-digit code, writes it to the log (tag "SMSSDK") for the person trying the app, and reports success.
package cn.smssdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Random random = new Random();

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
		List<EventHandler> current;
		synchronized (SMSSDK.class) {
			current = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler handler : current) {
			handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
		}
	}
}
