/*
 * Lets the user edit a name, attach ID card and business licence photos, and upload them. Tapping
 * either image records which one is being set in type and opens a picture chooser aimed at a fresh
 * file path in imgPath. The result comes back through onActivityResult, which either crops a
 * camera shot or calls setImg to preview the file and remember its path. Submit validates the
 * input, calls AccountServer, and on success stores the returned user in UserData and closes.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.User;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.ui.dialog.PictureChooseDialog;
import com.galsabex.xiaoliang.util.AndroidImageUtils;
import com.galsabex.xiaoliang.util.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class UserInfoEditActivity extends Activity {
	
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1001;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 1002;	// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 1003;// 结果
	
	private View.OnClickListener clickListener;
	
	private ImageView ivReturn;
	
	private EditText etName;
	private ImageView ivIdCard;
	private ImageView ivBusinessLicense;
	
	private Button btnSubmit;
	//当前用户
	private User user;
	
	/**
	 * Says which image the pending picker result belongs to; it stays 0 until an image is tapped,
	 * and in that case setImg does nothing.
	 */
	private int type;							//1：身份证  2：营业执照
	private String idCardImgPath;		//身份证路径
	private String businessLicenseImgPath;//营业执照路径
	
	/**
	 * Target file for the current pick or shot; it is replaced on each tap, so only the latest
	 * request's path is kept here.
	 */
	private String imgPath;
	private int imageWidth = 800;	// 压缩图片宽度
	private int imageHeight = 600; // 压缩图片高度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);

		initData();
		initView();
		initListener();
		setData();
	}

	private void initData() {
		user = UserData.getAccountData(getApplicationContext()).getUser();
		
	}

	private void initView() {
		ivReturn = (ImageView)findViewById(R.id.imageView_return);
		
		etName = (EditText)findViewById(R.id.editText_user_name);
		ivIdCard = (ImageView)findViewById(R.id.imageView_user_id_card);
		ivBusinessLicense = (ImageView)findViewById(R.id.imageView_user_business_license);
		
		btnSubmit = (Button)findViewById(R.id.button_user_submit);
	}

	private void setData() {
		user = UserData.getAccountData(getApplicationContext()).getUser();
		
		etName.setText(user.userName);
		ImageLoader.getInstance().displayImage(user.idCardImg, ivIdCard, 
				ImageLoadOptions.getOptions(R.drawable.ic_picture));
		if (!TextUtils.isEmpty(user.licenseImg)) {
			ImageLoader.getInstance().displayImage(user.licenseImg, ivBusinessLicense, 
					ImageLoadOptions.getOptions(R.drawable.ic_picture));
		}
	}
	
	private void initListener() {
		clickListener = new MyClickListener();
		ivReturn.setOnClickListener(clickListener);
		ivIdCard.setOnClickListener(clickListener);
		ivBusinessLicense.setOnClickListener(clickListener);
		btnSubmit.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled or failed results are ignored, which leaves the previous preview and saved
		// path in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// A camera shot is first sent to cropping at the 800 by 600 size, with
			// PHOTO_REQUEST_CUT as the request code, so the cropped result is handled by the case
			// below.
			case PHOTO_REQUEST_TAKEPHOTO:// 拍照
				// 对照片进行裁剪
				AndroidImageUtils.cropImage(this, imgPath, imageWidth, imageHeight,
						PHOTO_REQUEST_CUT);
				break;

			case PHOTO_REQUEST_GALLERY:
				setImg();
				break;

			case PHOTO_REQUEST_CUT: // 接收到剪切后的照片
				setImg();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 向图片显示控件中放图片
	 */
	private void setImg() {
		// Copies imgPath into the field for the image named by type, so a later tap on the other
		// image does not overwrite this path; the ID card preview is decoded against 400 by 400
		// and the licence preview against 400 by 300.
		switch (type) {
		case 1:
			idCardImgPath = imgPath;
			Log.i("UserInfoEditActivity", "setImg idCardImgPath="+idCardImgPath);
			ivIdCard.setImageBitmap(AndroidImageUtils.getBitmap(idCardImgPath, 400.0F, 400.0F));
			break;
		case 2:
			businessLicenseImgPath = imgPath;
			Log.i("UserInfoEditActivity", "setImg businessLicenseImgPath="+businessLicenseImgPath);
			ivBusinessLicense.setImageBitmap(AndroidImageUtils.getBitmap(businessLicenseImgPath, 400.0F, 300.0F));
			break;

		default:
			break;
		}
	}
	
	private String getImage() {
		// Each call builds a new name from the current millisecond count, so successive picks
		// write separate files instead of replacing an earlier one.
		imgPath = FilePathConstants.IMAGE_PATH + System.currentTimeMillis()
				+ ".jpg";
		// 弹出照片选择框
		PictureChooseDialog pictureChooseDialog = new PictureChooseDialog(
				UserInfoEditActivity.this);

		// 照片拍摄
		pictureChooseDialog.setPhotograph(PHOTO_REQUEST_TAKEPHOTO,
				imgPath);
		// 照片选择
		pictureChooseDialog.setPicture(PHOTO_REQUEST_GALLERY, imgPath);
		// 照片大小
		pictureChooseDialog.setPictureSize(imageWidth, imageHeight);

		pictureChooseDialog.show();

		return imgPath;
	}
	
	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == ivReturn) {
				finish();
			} else if(v == ivIdCard) {// 身份证
				// type is set after the dialog is shown, and that is still in time because the
				// result arrives later through onActivityResult, which reads type in setImg.
				getImage();
				type = 1;
			} else if(v == ivBusinessLicense) {	// 营业执照
				getImage();
				type = 2;
			} else if(v == btnSubmit) {	// 提交
				String userName = etName.getText().toString();
				// The name must be non-empty, and the ID card path must be set and point to an
				// existing file; a pick that left no file is rejected here.
				if (TextUtils.isEmpty(userName)) {
					showToast("公司地址不能为空");
					return;
				} else if (TextUtils.isEmpty(idCardImgPath) || !new File(idCardImgPath).exists()) {
					showToast("请添加身份证证照片");
					return;
				}
				File idCardImg = new File(idCardImgPath);
				File businessLicenseImg = null;
				// The licence is optional: an empty path and a missing file both send null to the
				// server call.
				if (!TextUtils.isEmpty(businessLicenseImgPath)) {
					businessLicenseImg = new File(businessLicenseImgPath);
					if (!businessLicenseImg.exists()) {
						businessLicenseImg = null;
					}
				}
				AccountServer service = new AccountServer();
				service.userUploadImages(user.account.id, idCardImg, businessLicenseImg, userName, new NetMessageResponseHandler() {
					
					@Override
					public void onSuccess(NetMessage netMessage) {
						// A code of 0 means success, and the returned user replaces the stored one
						// before the screen closes; any other code shows the server's message.
						if (netMessage.getCode() == 0) {
							UserData.getAccountData(getApplicationContext()).setUser(netMessage.getData());
							finish();
							showToast("资料已提交等待管理员审核");
						} else {
							showToast(netMessage.getMsg());
						}
					}
					
					@Override
					public void onFailure(String error, String message) {
						showToast(message);
					}
				});
			}
		}

	}
	
}
