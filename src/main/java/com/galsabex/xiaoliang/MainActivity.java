/*
 * Hosts the app's main screen inside a sliding side menu, with MainFragment in front and
 * MenuFragment behind. onCreate runs the setup steps in a fixed order, starts the push service and
 * asks the server for the newest version. When that version is higher than the installed
 * versionCode, the user is offered a download link. Tapping the avatar in the menu opens a picture
 * chooser that writes to imgPath. A camera photo is cropped first, then the gallery or crop result
 * is uploaded and the avatar is reloaded from the returned user. With the menu closed, Back exits
 * only on a second press within two seconds.
 */
package com.galsabex.xiaoliang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.User;
import com.galsabex.xiaoliang.bean.Version;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.netserver.AppVersionServer;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.ui.dialog.PictureChooseDialog;
import com.galsabex.xiaoliang.ui.fragment.MainFragment;
import com.galsabex.xiaoliang.ui.fragment.MenuFragment;
import com.galsabex.xiaoliang.ui.slidingmenu.lib.SlidingMenu;
import com.galsabex.xiaoliang.ui.slidingmenu.lib.app.SlidingFragmentActivity;
import com.galsabex.xiaoliang.util.AndroidImageUtils;
import com.galsabex.xiaoliang.util.ImageLoadOptions;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

public class MainActivity extends SlidingFragmentActivity {
	private SlidingMenu slidingMenu;
	/**
	 * Request codes passed to the picture chooser and the crop helper, then matched again in
	 * onActivityResult, so they must stay distinct.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1001;// 相机
	private static final int PHOTO_REQUEST_GALLERY = 1002;// 相册
	private static final int PHOTO_REQUEST_CUT = 1003;// 结果
	private ImageView ivAvatar;

	/**
	 * Target file of the current avatar pick. The camera, gallery and crop results are all read
	 * from this path, so it is saved and restored across recreation.
	 */
	private String imgPath;
	
	/**
	 * Requested avatar size in pixels, handed both to the chooser dialog and to the crop step.
	 */
	private int imageWidth = 600;
	private int imageHeight = 600;
	private SlidingMenu.CanvasTransformer mTransformer;

	/**
	 * Back presses counted since the last two-second reset; zero means the next press only warns.
	 */
	private int keyCodeBackPressed = 0;
	private boolean slidingMenuIsOpen = false;// 标记侧边栏是否是打开的

	MenuFragment menuFragment;

	private XiaoliangApplication application = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {// 相机或相册打开期间被系统回收重建
			imgPath = savedInstanceState.getString("imgPath");
		}
		initData();
		// initAnimation must run before initSlidingMenu, which installs mTransformer, and
		// initSlidingMenu must run before initListener, which uses slidingMenu and menuFragment.
		initAnimation();
		initSlidingMenu();
		initListener();
		PushManager.getInstance().initialize(this.getApplicationContext());
		getConsumerAppVersion();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending file path so onActivityResult can still find the camera or crop output
		// after the activity is recreated.
		outState.putString("imgPath", imgPath);
	}

	@Override
	protected void onResume() {
		if (menuFragment != null) {
			menuFragment.onResume();
		}
		super.onResume();
	}

	private void initData() {
		application = (XiaoliangApplication) getApplicationContext();
		// Registers with the application; onDestroy removes it again, so the two calls stay
		// paired.
		application.addActivity(this);
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		mTransformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// percentOpen is ignored, so the menu canvas gets the same one-pixel downward
				// shift at every open fraction.
				canvas.translate(0, 1);
			}
		};
	}

	/**
	 * 初始化侧边栏
	 */
	private void initSlidingMenu() {
		setContentView(R.layout.frame_main);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.framLayout_main, new MainFragment()).commit();
		setBehindContentView(R.layout.frame_menu);
		// Kept in a field because initListener attaches the avatar listener to this instance and
		// onResume forwards to it.
		menuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.framLayout_menu, menuFragment).commit();
		slidingMenu = getSlidingMenu();
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setBehindScrollScale(0.0f);
		slidingMenu.setBehindCanvasTransformer(mTransformer);
		setSlidingActionBarEnabled(true);
	}

	private void initListener() {
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// Read by onKeyDown; the back key does nothing while the menu is open.
				slidingMenuIsOpen = true;
			}
		});

		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				slidingMenuIsOpen = false;
			}
		});

		menuFragment.setMenuFragmentListener(new MenuFragment.MenuFragmentListener() {
			@Override
			public void clickAvatar(ImageView ivAvatar) {
				// Stores the view so the upload callback can show the new avatar in it.
				MainActivity.this.ivAvatar = ivAvatar;
				getImage();
			}
		});
	}
	

	/**
	 * 选择头像照片
	 */
	private String getImage() {
		// A fresh file name per pick so each pick gets its own file; for example, a clock value of
		// 123456 gives IMAGE_PATH + "123456.jpg".
		imgPath = FilePathConstants.IMAGE_PATH + System.currentTimeMillis()
				+ ".jpg";
		PictureChooseDialog pictureChooseDialog = new PictureChooseDialog(this);
		// Camera and gallery get the same target path, so onActivityResult needs only imgPath
		// whichever source the user picks.
		pictureChooseDialog.setPhotograph(PHOTO_REQUEST_TAKEPHOTO,
				imgPath);
		pictureChooseDialog.setPicture(PHOTO_REQUEST_GALLERY, imgPath);
		pictureChooseDialog.setPictureSize(imageWidth, imageHeight);
		pictureChooseDialog.show();
		return imgPath;
	}

	/**
	 * 处理回调结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip the switch and go straight to super without any upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// A camera photo is cropped to the configured size first; the upload happens only
				// when the crop returns with PHOTO_REQUEST_CUT.
				AndroidImageUtils.cropImage(this, imgPath, imageWidth,
						imageHeight, PHOTO_REQUEST_CUT);
				break;
			case PHOTO_REQUEST_GALLERY:
				// Gallery results are uploaded straight from imgPath without the crop step.
				userUploadHeadImg();
				break;
			case PHOTO_REQUEST_CUT:
				userUploadHeadImg();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传头像
	 */
	private void userUploadHeadImg() {
		String accountId = UserData.getAccountData(getApplicationContext())
				.getAccountId();
		// The blocking dialog is dismissed on each of the three exits: success, failure and a file
		// that cannot be opened.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				null);
		try {
			new AccountServer().userUploadHeadImg(accountId, new File(imgPath),
					new NetMessageResponseHandler() {
						@Override
						public void onSuccess(NetMessage netMessage) {
							progressDialog.dismiss();
							// Code 0 marks success; any other code shows the server's message
							// instead.
							if (netMessage.getCode() == 0) {
								Toast.makeText(MainActivity.this, "上传成功", Toast.LENGTH_SHORT)
										.show();
								// The returned data is stored as the account's user and then read
								// back to get the new head image URL.
								UserData
										.getAccountData(
												getApplicationContext())
										.setUser(netMessage.getData());
								User user = UserData
										.getAccountData(
												getApplicationContext())
										.getUser();
								if (ivAvatar == null) {// 重建后尚未取得头像控件
									ivAvatar = (ImageView) findViewById(R.id.imageView_avatar);
								}
								ImageLoader.getInstance().displayImage(
										user.getHeadImg(), ivAvatar,
										ImageLoadOptions.getOptions(
												R.drawable.ic_avatar, 90));
							} else {
								Toast.makeText(MainActivity.this, netMessage.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(String error, String message) {
							progressDialog.dismiss();
							Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					});
		} catch (FileNotFoundException e) {
			// Reached before any request is sent, when the file at imgPath cannot be opened.
			progressDialog.dismiss();
			Toast.makeText(this, "未找到图片，请重新选择", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取消费端的最新版本
	 */
	private void getConsumerAppVersion() {
		new AppVersionServer().getConsumerAppVersion(new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				if (netMessage.getCode() == 0) {
					// An empty data string leaves nothing to compare, so no dialog is shown.
					if (!TextUtils.isEmpty(netMessage.getData())) {
						Gson gson = new Gson();
						// Declared final so the dialog's click listener can read the download URL.
						final Version version = gson.fromJson(netMessage.getData(), Version.class);
						// Any exception from comparing versions, including one from
						// getPackageInfo, is caught below and only logged, so no dialog appears.
						try {
							int newVersionCode = version.getVersionCode();
							int nowVersionCode = getPackageInfo().versionCode;
							if (newVersionCode > nowVersionCode) {// 新版本可以升级
								AlertDialog dialog = new AlertDialog(MainActivity.this);
								dialog.setAlert("检测到新版本，是否更新？");
								dialog.setSureButton("更新");
								dialog.setCancelButton("放弃");
								dialog.setAlertClickListener(new AlertDialog.AlertClickListener() {
									
									@Override
									public void sure() {
										Uri uri = Uri.parse(version.getDownloadURL());// 获取下载网址
										// Only http and https links are handed to a viewer;
										// anything else shows an error toast instead.
										if(!uri.toString().startsWith("http://") && !uri.toString().startsWith("https://")) {
											Toast.makeText(getApplicationContext(), "下载地址错误", Toast.LENGTH_LONG).show();
										}
										else {
											Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(downloadIntent);
										}
									}
								});
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else {
					Toast.makeText(MainActivity.this, netMessage.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
			}
		});
	}
	
	private PackageInfo getPackageInfo() throws Exception {
		PackageManager packageManager = getPackageManager();
		// Flags 0 asks only for the basic package info, which is enough for versionCode.
		return packageManager.getPackageInfo(getPackageName(), 0);
	}

	/**
	 * 监听物理键的点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as consumed, even when the menu is open and nothing happens;
		// other keys go to the default handling.
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!slidingMenuIsOpen) {
				// Post-increment: at 0 the test passes and the count becomes 1, so the first press
				// warns. A second press sees 1, fails the test and exits.
				if (keyCodeBackPressed++ == 0) {
					Toast.makeText(this, "再按一次退出！", Toast.LENGTH_SHORT).show();
					// A background thread resets the count after 2000 ms, which closes the window
					// for the second press.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							keyCodeBackPressed = 0;
						}
					}).start();
				} else {
					super.onBackPressed();
				}
			}
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration made in initData.
		application.removeActivity(this);
		super.onDestroy();
	}
}
