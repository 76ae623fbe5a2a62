/*
 * Drives AccountServer calls against the test backend and checks what reaches a
 * NetMessageResponseHandler. A login answer must arrive on the main looper's thread with code 0,
 * the user in its data and no value under a key the answer lacks. A refused login must carry a
 * nonzero code and its message, and a photo file that cannot be read must fail with the photo
 * message.
 */
package com.galsabex.xiaoliang;

import static org.junit.Assert.*;

import android.os.Looper;

import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.User;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.google.gson.Gson;

import org.junit.Test;

import java.io.File;

/** The network layer every job goes through: envelope, main-thread delivery, failures. */
public class NetLayerTest extends JobTestBase {
	@Test
	public void answerReachesTheHandlerOnTheMainThread() {
		call(h -> new AccountServer().register("13800000021", "pw21", "1234", "", h));
		// Slot 0 takes the answer, or the failure message so the wait also ends on failure, and
		// slot 1 the thread that ran onSuccess; an array lets the anonymous handler write to these
		// locals.
		final Object[] got = new Object[2];
		new AccountServer().login("13800000021", "pw21", new NetMessageResponseHandler() {
			@Override
			public void onSuccess(NetMessage netMessage) {
				got[0] = netMessage;
				got[1] = Thread.currentThread();
			}

			@Override
			public void onFailure(String error, String message) {
				// A failure puts a String in slot 0, so the cast below throws and the test fails
				// instead of waiting forever.
				got[0] = message;
			}
		});
		waitFor(() -> got[0] != null);
		NetMessage answer = (NetMessage) got[0];
		// assertSame compares thread identity: delivery must go through the main looper, not any
		// other thread.
		assertSame(Looper.getMainLooper().getThread(), got[1]);
		assertEquals(0, answer.getCode());
		assertEquals("13800000021", new Gson().fromJson(answer.getData(), User.class).account.account);
		// getData with a key the login answer does not carry yields null.
		assertNull(answer.getData("order"));

		NetMessage refused = call(h -> new AccountServer().login("13800000021", "wrong", h));
		assertNotEquals(0, refused.getCode());
		assertEquals("账号或密码错误", refused.getMsg());
	}

	@Test
	public void unreadablePhotoFailsWithItsMessage() {
		final String[] message = new String[1];
		// The path names a file that does not exist, and null is passed as the second image.
		new AccountServer().userUploadImages("1001", new File("/nonexistent/id.jpg"), null, "张三",
				new NetMessageResponseHandler() {
					@Override
					public void onSuccess(NetMessage netMessage) {
					}

					@Override
					public void onFailure(String error, String msg) {
						// Only the first failure message is kept, so a later onFailure call cannot
						// overwrite what the assertion checks.
						if (message[0] == null) {
							message[0] = msg;
						}
					}
				});
		waitFor(() -> message[0] != null);
		assertEquals("图片文件有问题请重选", message[0]);
	}
}
