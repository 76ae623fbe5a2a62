/*
 * Displays the stored account's user in a read-only profile screen. initData and setData each read
 * the current User from UserData, and setData writes the user name into a text view and hands the
 * ID card and business licence image addresses to the shared ImageLoader with a placeholder
 * picture. The return arrow closes the screen.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsabex.xiaoliang.bean.User;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.util.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserInfoActivity extends Activity {
	
	private View.OnClickListener clickListener;
	
	private ImageView ivReturn;
	
	private TextView tvName;
	private ImageView ivIdCard;
	private ImageView ivBusinessLicense;
	//当前用户
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		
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
		
		tvName = (TextView)findViewById(R.id.textView_user_name);
		ivIdCard = (ImageView)findViewById(R.id.imageView_user_id_card);
		ivBusinessLicense = (ImageView)findViewById(R.id.imageView_user_business_license);
	}

	private void setData() {
		// The user is read again at display time, so the views reflect whatever UserData holds
		// when setData runs.
		user = UserData.getAccountData(getApplicationContext()).getUser();
		
		tvName.setText(user.userName);
		ImageLoader.getInstance().displayImage(user.idCardImg, ivIdCard, 
				ImageLoadOptions.getOptions(R.drawable.ic_picture));
		// The licence image is optional; with an empty or null address the loader is not called
		// and the view keeps its layout image.
		if (!TextUtils.isEmpty(user.licenseImg)) {
			ImageLoader.getInstance().displayImage(user.licenseImg, ivBusinessLicense, 
					ImageLoadOptions.getOptions(R.drawable.ic_picture));
		}
	}
	
	private void initListener() {
		clickListener = new MyClickListener();
		ivReturn.setOnClickListener(clickListener);
	}
	
	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v == ivReturn) {
				finish();
			}
		}
		
	}
	
}
