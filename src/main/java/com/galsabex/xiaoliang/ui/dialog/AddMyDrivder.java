/*
 * Full-screen form collecting a driver's name, plate, type and two start/end route pairs. Its one
 * button passes all seven texts to the registered AddressClickListener, but only when the name is
 * filled in; otherwise a toast asks for the name. The dialog does not dismiss itself after
 * reporting.
 */
package com.galsabex.xiaoliang.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galsabex.xiaoliang.R;

public class AddMyDrivder extends Dialog {

	private EditText etAddDrivername;
	private EditText etAddDriverplate;
	private EditText etAddDrivertype;
	private EditText etAddDriverpathstart1;
	private EditText etAddDriverpathend1;
	private EditText etAddDriverpathstart2;
	private EditText etAddDriverpathend2;
	private Button btAddDriver;
	private Activity activity;
	public interface AddressClickListener {
		public void sure(String driverName, String driverPlate,
				String driverType, String driverPathStart1,
				String driverPathEnd1, String driverPathStart2,
				String driverPathEnd2);
	}

	public AddMyDrivder(Activity activity) {
		super(activity, R.style.FullScreenDialogTheme);
		this.activity = activity;
		initData();
		// Must run before initListener, which binds the button found here.
		initView();
		initListener();
	}

	
	private void initData() {

	}

	private void initView() {
		setContentView(R.layout.dialog_add_my_driver);
		etAddDrivername = (EditText) findViewById(R.id.editText_add_drivername);
		etAddDriverplate = (EditText) findViewById(R.id.editText_add_driverplate);
		etAddDrivertype = (EditText) findViewById(R.id.editText_add_drivertype);
		etAddDriverpathstart1 = (EditText) findViewById(R.id.editText_add_driverpathstart1);
		etAddDriverpathend1 = (EditText) findViewById(R.id.editText_add_driverpathend1);
		etAddDriverpathstart2 = (EditText) findViewById(R.id.editText_add_driverpathstart2);
		etAddDriverpathend2 = (EditText) findViewById(R.id.editText_add_driverpathend2);
		btAddDriver = (Button) findViewById(R.id.button_add_driver);
	}

	
	private void initListener() {
		btAddDriver.setOnClickListener(new MyClickListener());
	}

	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the add button is given this listener.
			if (v == btAddDriver) {
				// The name is the only required field, so the other six values may reach the
				// listener as empty strings.
				if (!TextUtils.isEmpty(etAddDrivername.getText().toString())) {		
		         
		           // The dialog stays open after this call, leaving any closing to the listener.
		           addressClickListener.sure(etAddDrivername.getText().toString(), etAddDriverplate.getText().toString(), etAddDrivertype.getText().toString(), etAddDriverpathstart1.getText().toString(), etAddDriverpathend1.getText().toString(), etAddDriverpathstart2.getText().toString(),etAddDriverpathend2.getText().toString());
			
				}else{
					 Toast.makeText(getContext(), "请输入司机姓名",Toast.LENGTH_SHORT).show();
				}
			
			}
		}
	}
	private AddressClickListener addressClickListener; 

	public void setAddressClickListener(AddressClickListener l) {
		addressClickListener = l;
	}
}
