/*
 * Covers the entry flows: a guide shown on first start only, a splash that shows an ad and then
 * goes to login or signs in again with the stored account, login checks and remember-password
 * across two accounts, registration and password reset by SMS code with their checks in screen
 * order, SMS handlers removed when screens are destroyed, and sign-out. Every check is reached by
 * typing, clicking and waiting for the toast it should show. forgetOldSmsScreens runs before each
 * test so SMS handlers registered by earlier tests' screens cannot add toasts or answers.
 * filledRegister and button are the local helpers; register, logIn, saveAddress and waitForToast
 * are inherited.
 */
package com.galsabex.xiaoliang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.AddressType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.smssdk.SMSSDK;

/** Splash, guide, log in, register, reset password, sign out. */
public class StartSignInJobsTest extends JobTestBase {
	/**
	 * A is always registered first in a test, so it gets account id 1001, which the promoter code
	 * check in registerWithSmsCodeInTheScreensOrderOfChecks relies on.
	 */
	private static final String A = "13800000001", B = "15900000002";

	@Before
	public void forgetOldSmsScreens() {
		// smsScreensLeftNoLongerAnswerLaterCodes counts toasts, so handlers left over from earlier
		// tests would change its result.
		SMSSDK.unregisterAllEventHandler();
	}

	@Test
	public void guideOnFirstStartOnlyLeadsToStart() {
		GuideActivity guide = start(GuideActivity.class, new Intent());
		assertFalse(guide.isFinishing());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The guide has four pages; the first shows no Button, and one becomes reachable once the
		// pager is on the last page.
		assertEquals(4, pager.getAdapter().getCount());
		assertNull(button(pager));
		pager.setCurrentItem(3, false);
		button(pager).performClick();
		assertStarted(StartActivity.class, waitForStarted(guide));
		assertTrue(guide.isFinishing());

		// A second start skips the guide, goes straight to StartActivity and finishes.
		GuideActivity again = start(GuideActivity.class, new Intent());
		assertStarted(StartActivity.class, waitForStarted(again));
		assertTrue(again.isFinishing());
	}

	@Test
	public void splashShowsAdThenLoginOrStoredAccount() {
		StartActivity first = start(StartActivity.class, new Intent());
		final ImageView ad = (ImageView) first.findViewById(R.id.imageView_first_start);
		// The ad counts as loaded once the view holds a bitmap 80 px tall.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ad.getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getHeight() == 80;
			}
		});
		// Seven seconds of looper time are enough to get past the splash delay.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertStarted(LoginActivity.class, waitForStarted(first));
		assertTrue(first.isFinishing());
		// left with Back during the splash: nothing opens afterwards
		ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class, new Intent()).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertNull(shadowOf(left.get()).getNextStartedActivity());

		register(A, "pwd111");
		logIn(A, "pwd111", true);
		// The name is changed on the backend after login, so the main screen may open only after
		// the splash's own login has returned the fresh user.
		server.userByMobile(A).userName = "张三";
		StartActivity second = start(StartActivity.class, new Intent());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
		Intent main = waitForStarted(second);
		assertStarted(MainActivity.class, main);
		// The intent's flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		// the main screen opens once the login has answered, with the fresh user
		assertEquals("张三", UserData.getAccountData(app()).getUser().userName);

		// With the backend password changed, the stored credentials fail and the splash falls back
		// to login with the error toast.
		server.userByMobile(A).account.password = "changed";
		StartActivity third = start(StartActivity.class, new Intent());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertStarted(LoginActivity.class, waitForStarted(third));
		waitForToast("账号或密码错误");
	}

	@Test
	public void logInOnTwoAccountsWithChecksAndRememberPassword() {
		register(A, "pwd111");
		register(B, "pwd222");
		String idA = server.userByMobile(A).account.id;
		// Only A has default addresses, so switching to B must clear them.
		saveAddress(idA, AddressType.SEND_ADDRESS, "长安街1号", true);
		saveAddress(idA, AddressType.RECEIVER_ADDRESS, "长安街1号", true);

		LoginActivity login = start(LoginActivity.class, new Intent());
		// The checks run in this order: phone format, then missing password, then wrong password.
		type(login, R.id.editText_phone, "12800000001");
		click(login, R.id.button_login);
		waitForToast("请输入正确的手机号码");
		type(login, R.id.editText_phone, A);
		click(login, R.id.button_login);
		waitForToast("请输入密码");
		type(login, R.id.editText_pwd, "wrong");
		click(login, R.id.button_login);
		waitForToast("账号或密码错误");

		// Remember-password on keeps A's password stored; B signs in with it off, which leaves the
		// stored password null.
		logIn(A, "pwd111", true);
		final UserData data = UserData.getAccountData(app());
		assertEquals(idA, data.getAccountId());
		assertEquals("pwd111", data.getUserPassword());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return data.getSendAddress() != null && data.getReceiverAddress() != null;
			}
		});
		assertEquals(AddressType.SEND_ADDRESS, data.getSendAddress().type);
		assertEquals(AddressType.RECEIVER_ADDRESS, data.getReceiverAddress().type);

		logIn(B, "pwd222", false);
		assertEquals(B, data.getAccount().account);
		assertNull(data.getUserPassword());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return data.getSendAddress() == null && data.getReceiverAddress() == null;
			}
		});
	}

	@Test
	public void registerWithSmsCodeInTheScreensOrderOfChecks() {
		RegistActivity reg = start(RegistActivity.class, new Intent());
		// Registering before requesting a code is refused first; a ten-digit phone number is then
		// rejected when a code is requested.
		click(reg, R.id.button_regist);
		waitForToast("请获取验证码");
		type(reg, R.id.editText_phone, "1380000000");
		click(reg, R.id.button_getCode);
		waitForToast("请输入正确的手机号码");
		type(reg, R.id.editText_phone, A);
		click(reg, R.id.button_getCode);
		waitForToast("验证码已经发送");
		click(reg, R.id.button_regist);
		waitForToast("请输入验证码");
		type(reg, R.id.editText_code, "5678");
		click(reg, R.id.button_regist);
		waitForToast("请输入密码");
		type(reg, R.id.editText_pwd, "pwd111");
		type(reg, R.id.editText_sure_pwd, "pwd112");
		click(reg, R.id.button_regist);
		waitForToast("密码不一致");
		type(reg, R.id.editText_sure_pwd, "pwd111");
		click(reg, R.id.button_regist);
		waitForToast("请同意用户服务条款");
		// Tapping the agreement text only opens AgreementActivity; the box is ticked separately.
		click(reg, R.id.textView_register_agreement);
		assertStarted(AgreementActivity.class, waitForStarted(reg));
		((CheckBox) reg.findViewById(R.id.checkbox_register_agreement)).setChecked(true);
		click(reg, R.id.button_regist);
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());
		assertEquals("pwd111", server.userByMobile(A).account.password);

		// The promoter code is "XL" followed by A's id, and the backend must store it as "XL1001".
		RegistActivity second = filledRegister(B, "pwd222", "XL" + server.userByMobile(A).account.id);
		click(second, R.id.button_regist);
		waitForToast("注册成功");
		assertEquals("XL1001", server.userByMobile(B).account.promotionPersonnel);

		// A mobile number that is already registered is refused after all other checks pass, the
		// screen stays open, and the user count stays at two.
		RegistActivity again = filledRegister(A, "other1", "");
		click(again, R.id.button_regist);
		waitForToast("该手机号已注册");
		assertFalse(again.isFinishing());
		assertEquals(2, server.users().size());
	}

	@Test
	public void resetPasswordWithSmsCodeThenLogIn() {
		register(A, "old111");
		ForgetPwdActivity forget = start(ForgetPwdActivity.class, new Intent());
		click(forget, R.id.button_findPwd);
		waitForToast("请获取验证码");
		type(forget, R.id.editText_phone, A);
		click(forget, R.id.button_getCode);
		waitForToast("验证码已经发送");
		click(forget, R.id.button_findPwd);
		waitForToast("请输入验证码");
		type(forget, R.id.editText_code, "4321");
		click(forget, R.id.button_findPwd);
		waitForToast("请输入新密码");
		type(forget, R.id.editText_password, "new111");
		type(forget, R.id.editText_sure_password, "new112");
		click(forget, R.id.button_findPwd);
		waitForToast("密码不一致");
		type(forget, R.id.editText_sure_password, "new111");
		click(forget, R.id.button_findPwd);
		waitForToast("重置密码成功");
		assertTrue(forget.isFinishing());
		assertEquals("new111", server.userByMobile(A).account.password);
		logIn(A, "new111", false);
		assertEquals(A, UserData.getAccountData(app()).getAccount().account);

		// B was never registered; the refusal comes on submit, after a code has been requested and
		// every field has been filled.
		ForgetPwdActivity unknown = start(ForgetPwdActivity.class, new Intent());
		type(unknown, R.id.editText_phone, B);
		click(unknown, R.id.button_getCode);
		type(unknown, R.id.editText_code, "4321");
		type(unknown, R.id.editText_password, "new222");
		type(unknown, R.id.editText_sure_password, "new222");
		click(unknown, R.id.button_findPwd);
		waitForToast("该手机号未注册");
		assertFalse(unknown.isFinishing());
	}

	@Test
	public void smsScreensLeftNoLongerAnswerLaterCodes() {
		// Both SMS screens are created and destroyed first, so any handler they leave would show a
		// second toast.
		Robolectric.buildActivity(ForgetPwdActivity.class, new Intent()).setup().pause().stop().destroy();
		Robolectric.buildActivity(RegistActivity.class, new Intent()).setup().pause().stop().destroy();
		RegistActivity reg = start(RegistActivity.class, new Intent());
		type(reg, R.id.editText_phone, A);
		// Resetting clears earlier toasts so the count covers only the code request.
		ShadowToast.reset();
		click(reg, R.id.button_getCode);
		assertEquals("验证码已经发送", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void signOutFromTheMenuClearsStoredData() throws Exception {
		register(A, "pwd111");
		saveAddress(server.userByMobile(A).account.id, AddressType.SEND_ADDRESS, "长安街1号", true);
		logIn(A, "pwd111", true);
		final UserData data = UserData.getAccountData(app());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return data.getSendAddress() != null;
			}
		});

		MainActivity main = start(MainActivity.class, new Intent());
		// The user signs out once the map has its drivers: both location fixes have been answered.
		waitForAnswers();
		assertEquals(7, ((com.baidu.mapapi.map.MapView) main.findViewById(R.id.bmapView)).getMap().getOverlays().size());
		// The exit entry opens a confirm dialog; confirming goes to login and clears the stored
		// user, password and send address.
		main.menuFragment.getView().findViewById(R.id.linearLayout_exit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否确定退出？", text(dialog, R.id.textView_alert));
		dialog.findViewById(R.id.button_sure).performClick();
		assertStarted(LoginActivity.class, waitForStarted(main));
		assertTrue(main.isFinishing());
		assertNull(data.getUser());
		assertNull(data.getUserPassword());
		assertNull(data.getSendAddress());
	}

	private static void assertStarted(Class<? extends Activity> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	/**
	 * Depth-first search that returns the first Button found, or null when the tree holds none.
	 */
	private static Button button(View v) {
		if (v instanceof Button) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** A register screen with a code requested and every field filled, the agreement ticked. */
	private RegistActivity filledRegister(String mobile, String password, String promoter) {
		RegistActivity reg = start(RegistActivity.class, new Intent());
		type(reg, R.id.editText_phone, mobile);
		click(reg, R.id.button_getCode);
		type(reg, R.id.editText_code, "1234");
		type(reg, R.id.editText_pwd, password);
		type(reg, R.id.editText_sure_pwd, password);
		type(reg, R.id.editText_promotion_personnel, promoter);
		((CheckBox) reg.findViewById(R.id.checkbox_register_agreement)).setChecked(true);
		return reg;
	}
}
