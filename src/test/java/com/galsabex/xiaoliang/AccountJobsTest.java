/*
 * Drives the app's account screens under Robolectric against the test backend, and checks both
 * what the screens show and what the backend stored afterwards. The tests cover addresses, avatar
 * and verification pictures, invitation codes, sharing, feedback, update offers, and the contact
 * and about pages. Each test signs in or starts an activity, acts through clicks, typing and
 * dialog items, and waits on the main looper for toasts, dialogs or views to settle. answerPicture
 * plays the camera, gallery and crop apps: it writes a JPEG where the request's EXTRA_OUTPUT
 * points and returns RESULT_OK. The media-store provider is registered before every test so that
 * starting the camera resolves.
 */
package com.galsabex.xiaoliang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.AddressType;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.ui.fragment.MenuFragment;
import com.galsabex.xiaoliang.ui.view.AddressView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stub.backend.Model;

public class AccountJobsTest extends JobTestBase {
	/**
	 * These are the credentials of the account most tests sign in with; invitationCodeAndReferrer
	 * registers a second account as well.
	 */
	static final String MOBILE = "13800000001", PWD = "secret1";

	/**
	 * The device's media store, as far as starting the camera asks it (Intent hands a file:// output
	 * of an app targeting API 22 to MediaStore.scanFile): here the picture keeps its file address.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Answers every call by returning arg as a file Uri under EXTRA_STREAM, so the path the
		 * app hands over comes back unchanged as a file address.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The remaining ContentProvider methods are required overrides that store nothing and
		 * return empty answers.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void deviceMediaStore() {
		// Registers the provider before each test under the MediaStore authority, so each test's
		// camera start finds a provider there.
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
	}

	@Test
	public void addressesAddedFromSettings() {
		signIn(MOBILE, PWD);
		String id = accountId();
		AddressManagementActivity screen = addressScreen();
		LinearLayout shown = screen.findViewById(R.id.linearLayout_address);
		// Province index 0 keeps the city dialog's first choice; index 1 below picks another
		// province, which the province assertion checks.
		addAddress(screen, true, 0, "建国路1号", "张三", "13800000011");
		waitFor(() -> shown.getChildCount() == 1);
		addAddress(screen, true, 0, "建国路2号", "张三", "13800000011");
		// A second send address is turned away with a toast, and no row is added.
		waitForToast("已存在发货地址");
		addAddress(screen, false, 1, "南京路8号", "李四", "13900000022");
		waitFor(() -> shown.getChildCount() == 2);

		List<Model.Address> saved = server.addresses(id);
		assertEquals(2, saved.size());
		assertEquals("SEND_ADDRESS", saved.get(0).type);
		assertEquals("建国路1号", saved.get(0).detail);
		assertEquals("RECEIVER_ADDRESS", saved.get(1).type);
		assertEquals("李四", saved.get(1).contactUser);
		assertNotEquals(saved.get(0).province, saved.get(1).province);
		// With one send and one receiver address saved, the add button is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.button_addNewAddress).getVisibility());
		UserData data = UserData.getAccountData(RuntimeEnvironment.getApplication());
		// The stored account data points at the saved records by id.
		assertEquals(saved.get(0).id, data.getSendAddress().id);
		assertEquals(saved.get(1).id, data.getReceiverAddress().id);
	}

	@Test
	public void addressFormChecks() {
		signIn(MOBILE, PWD);
		AddressManagementActivity screen = addressScreen();
		click(screen, R.id.button_addNewAddress);
		Dialog form = ShadowDialog.getLatestDialog();
		// Submits the form after filling one field at a time; each toast names the first field
		// still missing, in this order.
		click(form, R.id.button_sure);
		assertEquals("请选择省市", lastToast());
		pickCity(form, 0);
		click(form, R.id.button_sure);
		assertEquals("请输入详细地址", lastToast());
		type(form, R.id.editText_detailAddress, "建国路1号");
		click(form, R.id.button_sure);
		assertEquals("请输入联系人", lastToast());
		type(form, R.id.editText_contacts, "张三");
		// These eleven digits are rejected by the app's phone check.
		type(form, R.id.editText_contact, "12800000000");
		click(form, R.id.button_sure);
		assertEquals(screen.getString(R.string.reg_exp_error_phone), lastToast());
		// Failed checks keep the form open and send nothing to the backend.
		assertTrue(form.isShowing());
		assertTrue(server.addresses(accountId()).isEmpty());
	}

	@Test
	public void addressDefaultEditAndDelete() {
		signIn(MOBILE, PWD);
		final String id = accountId();
		// Both addresses are saved straight to the backend before the screen opens, so the screen
		// must load them and show two rows.
		saveAddress(id, AddressType.SEND_ADDRESS, "建国路1号", false);
		saveAddress(id, AddressType.RECEIVER_ADDRESS, "南京路8号", false);
		AddressManagementActivity screen = addressScreen();
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linearLayout_address);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals(View.GONE, screen.findViewById(R.id.button_addNewAddress).getVisibility());
		AddressView send = (AddressView) rows.getChildAt(0), receiver = (AddressView) rows.getChildAt(1);
		assertEquals("发货地址", text(send, R.id.textView_addressTips));

		// Making the receiver address the default is saved on the backend and becomes the stored
		// receiver address.
		click(receiver, R.id.linearLayout_setAuto);
		waitForToast("提交成功");
		assertTrue(server.addresses(id).get(1).defaultAddress);
		assertEquals("南京路8号", UserData.getAccountData(screen).getReceiverAddress().detail);

		click(receiver, R.id.linearLayout_editor);
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals("南京路8号", text(form, R.id.editText_detailAddress));
		// Switching the receiver address to the send type is refused while a send address exists.
		click(form, R.id.linearLayout_startAddress);
		click(form, R.id.button_sure);
		assertEquals("已存在发货地址", lastToast());
		// The form is opened again from the row, so the edit starts from the saved values.
		click(receiver, R.id.linearLayout_editor);
		form = ShadowDialog.getLatestDialog();
		type(form, R.id.editText_detailAddress, "南京路9号");
		click(form, R.id.button_sure);
		waitFor(() -> text(receiver, R.id.textView_address).endsWith("南京路9号"));
		assertEquals("南京路9号", server.addresses(id).get(1).detail);
		assertEquals("RECEIVER_ADDRESS", server.addresses(id).get(1).type);
		// the edited default address stays the default, on the server and as the stored default
		assertTrue(server.addresses(id).get(1).defaultAddress);
		assertEquals("南京路9号", UserData.getAccountData(screen).getReceiverAddress().detail);

		// Deleting asks for confirmation first; afterwards one row remains and the add button
		// shows again.
		click(send, R.id.linearLayout_delete);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否确认删除？", text(confirm, R.id.textView_alert));
		click(confirm, R.id.button_sure);
		waitForToast("删除成功");
		assertEquals(1, server.addresses(id).size());
		assertEquals(1, rows.getChildCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_addNewAddress).getVisibility());
	}

	@Test
	public void avatarChangedFromTheMenu() throws Exception {
		signIn(MOBILE, PWD);
		MainActivity main = start(MainActivity.class, new Intent());
		View avatar = menu(main, R.id.imageView_avatar);
		// A long press opens the picture-source dialog rather than an activity; item 1 starts the
		// gallery request and item 0 the camera.
		longPress(avatar, avatar.getWidth() / 2f, avatar.getHeight() / 2f);
		assertNull(shadowOf(main).getNextStartedActivity());
		choosePicture(1);
		// Answering the gallery without writing a file leaves no picture, which the app reports
		// with a toast.
		answerPicture(main, Intent.ACTION_GET_CONTENT, false);
		assertEquals("未找到图片，请重新选择", lastToast());

		avatar.performLongClick();
		choosePicture(0);
		// The camera request is answered by writing a JPEG to its output file; the crop request
		// that follows writes nothing more.
		answerPicture(main, MediaStore.ACTION_IMAGE_CAPTURE, true);
		answerPicture(main, "com.android.camera.action.CROP", false);
		waitForToast("上传成功");
		final String url = server.user(accountId()).headImg;
		// The upload's URL is saved on the backend and in the stored user.
		assertTrue(url.startsWith(server.baseUrl() + "/files/"));
		assertEquals(url, UserData.getAccountData(main).getUser().getHeadImg());
		final ImageView iv = (ImageView) avatar;
		// The wait ends once the avatar shows a rounded drawable and the loader holds a bitmap for
		// the new URL in memory.
		waitFor(() -> iv.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable
				&& !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());

		// the system rebuilds the main screen while the camera is open
		ActivityController<MainActivity> rebuilt = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		menu(rebuilt.get(), R.id.imageView_avatar).performLongClick();
		choosePicture(0);
		// The test writes the photo itself, then recreates the activity so the result reaches a
		// new instance.
		Intent camera = shadowOf(rebuilt.get()).getNextStartedActivityForResult().intent;
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		rebuilt.recreate();
		shadowOf(rebuilt.get()).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		// Toasts are cleared only after the result is handled, so the next success toast must come
		// from this second upload.
		ShadowToast.reset();
		answerPicture(rebuilt.get(), "com.android.camera.action.CROP", false);
		waitForToast("上传成功");
		// A second upload gives a different URL.
		assertNotEquals(url, server.user(accountId()).headImg);
	}

	@Test
	public void verifiedProfileShowsNameAndPictures() throws Exception {
		signIn(MOBILE, PWD);
		final String id = accountId();
		final File idCard = picture("idcard"), licence = picture("licence");
		// Uploads the ID card, the licence and the name straight through AccountServer, then marks
		// the account verified on the backend.
		call(h -> new AccountServer().userUploadImages(id, idCard, licence, "王五", h));
		server.user(id).account.verifyStatus = "PASS_VERIFY";
		// Logs in again after the backend change, before the menu is opened.
		logIn(MOBILE, PWD, false);
		MainActivity main = start(MainActivity.class, new Intent());
		click(menu(main, R.id.imageView_avatar));
		UserInfoActivity info = open(main, UserInfoActivity.class);
		assertEquals("王五", text(info, R.id.textView_user_name));
		// Each picture must be the bitmap the loader cached for that backend URL.
		waitForImage((ImageView) info.findViewById(R.id.imageView_user_id_card), server.user(id).idCardImg);
		waitForImage((ImageView) info.findViewById(R.id.imageView_user_business_license), server.user(id).licenseImg);
		click(info, R.id.imageView_return);
		assertTrue(info.isFinishing());
	}

	@Test
	public void verificationSubmittedForReview() throws Exception {
		signIn(MOBILE, PWD);
		MainActivity main = start(MainActivity.class, new Intent());
		click(menu(main, R.id.imageView_avatar));
		UserInfoEditActivity edit = open(main, UserInfoEditActivity.class);
		// An empty form is refused for the field typed next, then for the missing ID card photo.
		click(edit, R.id.button_user_submit);
		assertEquals("公司地址不能为空", lastToast());
		type(edit, R.id.editText_user_name, "王五");
		click(edit, R.id.button_user_submit);
		assertEquals("请添加身份证证照片", lastToast());

		click(edit, R.id.imageView_user_id_card);
		choosePicture(1);
		// The gallery request carries an output file; writing a JPEG there puts a bitmap into the
		// ID card view.
		answerPicture(edit, Intent.ACTION_GET_CONTENT, true);
		assertTrue(((ImageView) edit.findViewById(R.id.imageView_user_id_card)).getDrawable() instanceof BitmapDrawable);
		click(edit, R.id.imageView_user_business_license);
		choosePicture(0);
		// The licence comes from the camera and the crop step, answered the same way as in the
		// avatar test.
		answerPicture(edit, MediaStore.ACTION_IMAGE_CAPTURE, true);
		answerPicture(edit, "com.android.camera.action.CROP", false);
		click(edit, R.id.button_user_submit);
		waitForToast("资料已提交等待管理员审核");
		assertTrue(edit.isFinishing());
		Model.User u = server.user(accountId());
		assertEquals("王五", u.userName);
		// After submitting, the account waits for review with both pictures uploaded and the ID
		// card URL stored locally.
		assertEquals("UN_VERIFY", u.account.verifyStatus);
		assertTrue(u.idCardImg.startsWith(server.baseUrl() + "/files/"));
		assertTrue(u.licenseImg.startsWith(server.baseUrl() + "/files/"));
		assertEquals(u.idCardImg, UserData.getAccountData(edit).getUser().idCardImg);
	}

	@Test
	public void invitationCodeAndReferrer() {
		// Registers the referrer first, then signs in as the main account.
		register("13800000009", "secret9");
		String referrer = server.userByMobile("13800000009").account.id;
		signIn(MOBILE, PWD);
		MainActivity main = start(MainActivity.class, new Intent());
		menuItem(main, 3);
		final RecommendedActivity screen = open(main, RecommendedActivity.class);
		// The screen shows the account's own invitation code, which is XL followed by its account
		// id.
		waitFor(() -> ("XL" + accountId()).equals(text(screen, R.id.textView_myself_id)));
		click(screen, R.id.button_submit);
		assertEquals("请输入邀请码", lastToast());
		type(screen, R.id.editText_recommended_id, "XL" + referrer);
		click(screen, R.id.button_submit);
		waitForToast("提交成功");
		assertTrue(screen.isFinishing());
		// The referral is stored on the backend and gives each side one coupon.
		assertEquals(referrer, server.user(accountId()).inviterId);
		assertEquals(1, server.coupons(accountId()).size());
		assertEquals(1, server.coupons(referrer).size());
	}

	@Test
	public void shareFromTheMenu() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		final OnekeyShare before = OnekeyShare.getLastShown();
		final File image = new File(FilePathConstants.IMAGE_PATH + "launcher.jpg");
		// the menu takes the image's path once the image is written
		final Field shared = MenuFragment.class.getDeclaredField("imagePath");
		shared.setAccessible(true);
		// Reads the menu's private imagePath by reflection and waits until it names the written
		// launcher image.
		waitFor(() -> image.getPath().equals(shared.get(main.menuFragment)));
		assertTrue(image.length() > 0);
		menuItem(main, 5);
		OnekeyShare share = OnekeyShare.getLastShown();
		// Menu item 5 shows a new share panel, not the one seen before.
		assertNotSame(before, share);
		assertEquals("分享", share.getTitle());
		assertTrue(share.getText().contains("http://www.shipper.example/apk/app.apk"));
		assertEquals("http://www.shipper.example", share.getUrl());
		// The panel shares the launcher image, and an alert dialog is also showing.
		assertEquals(image.getPath(), share.getImagePath());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void feedbackSentFromSettings() {
		signIn(MOBILE, PWD);
		SettingActivity settings = start(SettingActivity.class, new Intent());
		for (String content : new String[] { "地图加载很慢", "希望增加夜间模式" }) {
			click(settings, R.id.textView_feedback);
			FeedbackActivity feedback = open(settings, FeedbackActivity.class);
			// Whitespace-only feedback is refused; each of the two messages is then sent from a
			// fresh feedback screen.
			type(feedback, R.id.editText_feedback, "  ");
			click(feedback, R.id.button_feedback);
			assertEquals("请输入反馈内容", lastToast());
			type(feedback, R.id.editText_feedback, content);
			click(feedback, R.id.button_feedback);
			waitForToast("反馈成功");
			assertTrue(feedback.isFinishing());
		}
		List<Model.Feedback> sent = server.feedback();
		// The backend keeps both messages in order, tagged with the signed-in account id.
		assertEquals(2, sent.size());
		assertEquals("地图加载很慢", sent.get(0).content);
		assertEquals("希望增加夜间模式", sent.get(1).content);
		assertEquals(accountId(), sent.get(1).accountId);
	}

	@Test
	public void updateCheck() {
		SettingActivity settings = start(SettingActivity.class, new Intent());
		assertEquals("V 1.0", text(settings, R.id.textView_version_name));
		// At the current version, the check reports that no update is available.
		click(settings, R.id.linearLayout_update);
		waitForToast("已是最新版本");

		// Raising the backend's version makes the check offer an update, and accepting opens the
		// download URL with ACTION_VIEW.
		server.setVersionCode(2);
		click(settings, R.id.linearLayout_update);
		AlertDialog offer = waitForAlert();
		click(offer, R.id.button_sure);
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.shipper.example/apk/app.apk", download.getDataString());
		// The started intent follows whichever download URL the backend currently gives.
		server.setDownloadURL("https://www.shipper.example/apk/app.apk");
		click(settings, R.id.linearLayout_update);
		click(waitForAlert(), R.id.button_sure);
		assertEquals("https://www.shipper.example/apk/app.apk", shadowOf(settings).getNextStartedActivity().getDataString());

		// Starting the main screen offers the update too; declining starts nothing, and a later
		// main screen offers it again.
		MainActivity main = start(MainActivity.class, new Intent());
		offer = waitForAlert();
		assertEquals("放弃", text(offer, R.id.button_cancel));
		click(offer, R.id.button_cancel);
		assertFalse(offer.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		MainActivity again = start(MainActivity.class, new Intent());
		click(waitForAlert(), R.id.button_sure);
		assertEquals("https://www.shipper.example/apk/app.apk", shadowOf(again).getNextStartedActivity().getDataString());
	}

	@Test
	public void contactFromTheMenu() {
		MainActivity main = start(MainActivity.class, new Intent());
		click(menu(main, R.id.button_contact_customer_service));
		ContactActivity contact = open(main, ContactActivity.class);
		// The contact page opens with its title and service-hours text, and its back button
		// finishes it.
		assertEquals("在线客服", text(contact, R.id.textView_title));
		assertTrue(text(contact, R.id.textView_content).startsWith("客服服务时间"));
		click(contact, R.id.imageView_return);
		assertTrue(contact.isFinishing());
	}

	@Test
	public void aboutFromSettings() {
		SettingActivity settings = start(SettingActivity.class, new Intent());
		click(settings, R.id.textView_aboutboundUp);
		AboutActivity about = open(settings, AboutActivity.class);
		assertEquals("关于", text(about, R.id.textView_title));
		// The about page's text begins with the app's name, and its back button finishes the page.
		assertTrue(text(about, R.id.textView_content).startsWith("小量 货主版"));
		click(about, R.id.imageView_return);
		assertTrue(about.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	static String lastToast() {
		// Idles the main looper first, so toasts posted by handlers are shown before the latest
		// one is read.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity that from started, built from the intent it was given. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Waits for the activity that from starts, checks that it is the expected class, and
		// builds that class from the same intent so its extras arrive.
		Intent intent = waitForStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	static View menu(MainActivity main, int id) {
		// Looks inside the menu fragment's view, where the avatar, the contact button and the menu
		// list live.
		return main.menuFragment.getView().findViewById(id);
	}

	static void menuItem(MainActivity main, int position) {
		((ListView) menu(main, R.id.listView_menu)).performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog waitForAlert() {
		// Waits for a showing app AlertDialog and checks that it is the update offer, so this
		// helper fits only that dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("检测到新版本，是否更新？", text(alert, R.id.textView_alert));
		return alert;
	}

	AddressManagementActivity addressScreen() {
		// Reaches the address screen through settings and waits for its loading dialog to close,
		// so the address list has loaded.
		SettingActivity settings = start(SettingActivity.class, new Intent());
		click(settings, R.id.textView_shipping_address);
		AddressManagementActivity screen = open(settings, AddressManagementActivity.class);
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return screen;
	}

	/** Picks an area in the form's city dialog: the first city of the province at this index. */
	static void pickCity(Dialog form, int province) {
		click(form, R.id.textView_chooseDestination);
		Dialog city = ShadowDialog.getLatestDialog();
		// Index 0 submits the dialog's initial choice; any other index opens the province list,
		// picks that province, then picks its first city.
		if (province > 0) {
			click(city, R.id.relativeLayout_province);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(province);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		click(city, R.id.textView_submit);
	}

	static void addAddress(Activity screen, boolean send, int province, String detail, String name, String phone) {
		click(screen, R.id.button_addNewAddress);
		Dialog form = ShadowDialog.getLatestDialog();
		pickCity(form, province);
		type(form, R.id.editText_detailAddress, detail);
		type(form, R.id.editText_contacts, name);
		type(form, R.id.editText_contact, phone);
		if (send) {
			// Marks the address as a send address; without this click it is saved as a receiver
			// address.
			click(form, R.id.linearLayout_startAddress);
		}
		click(form, R.id.button_sure);
	}

	static void choosePicture(int position) {
		// Clicks an item of the list in the latest dialog, such as one of the picture-source
		// choices.
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_list);
		items.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Answers the picture intent the activity started, as the device does: the picture goes where the app asked. */
	static void answerPicture(Activity activity, String action, boolean write) throws IOException {
		// Takes the next activity the screen started for result and checks its action before
		// answering.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(action, request.getAction());
		if (write) {
			// Writes an 80×60 black JPEG to the request's EXTRA_OUTPUT file, which must be present
			// whenever write is true.
			Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		}
		// Returns RESULT_OK with no data Intent, so the app must read the picture from its file.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
	}

	static File picture(String name) throws IOException {
		// Creates a temporary 80×60 JPEG that is removed when the JVM exits.
		File f = File.createTempFile(name, ".jpg");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Waits until the view shows the picture that the image loader fetched from url. */
	static void waitForImage(final ImageView view, final String url) {
		waitFor(() -> {
			// Passes only when the view's bitmap is the very one the loader cached for url.
			List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
			return !cached.isEmpty() && view.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) view.getDrawable()).getBitmap() == cached.get(0);
		});
	}
}
