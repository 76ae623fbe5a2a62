/*
 * Full-screen form for entering one address. The region comes from a SelectCityDialog, while the
 * detail, contact name and phone are typed in. Two rows act as a single choice between sender and
 * receiver address, and setData can prefill everything for editing. On confirm, the click handler
 * checks region, detail, name and phone in that order and stops with a toast at the first failure;
 * otherwise it hands all values to the AddressClickListener and dismisses. The fields province,
 * city and type hold the current selection, which both the picker callback and the row handlers
 * update.
 */
package com.galsabex.xiaoliang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.Address;
import com.galsabex.xiaoliang.enums.AddressType;
import com.galsabex.xiaoliang.listener.OnSelectAreaListener;
import com.galsabex.xiaoliang.util.RegExpUtil;

/**
 * 地址管理界面
 *
 */
public class AddressManagementDialog extends Dialog {
	/** 标题 */
	private TextView tvTitle;
	/** 返回 */
	private ImageView ivReturn;
	/** 地址标题 */
	private TextView tvAddressTitle;
	/** 目的地 */
	private TextView tvAddress;
	/** 联系方式 */
	private EditText etContact;
	/** 联系人 */
	private EditText etContacts;
	/** 地址详情 */
	private EditText etDetailAddress;
	/** 提交 */
	private Button btnSure;
	/** 发货地址 */
	private LinearLayout llStartAddress;
	/** 发货地址前面的对号 **/
	private CheckBox cbStartAddress;
	/** 收货地址 */
	private LinearLayout llEndAddress;
	/** 收货地址前面的对号 **/
	private CheckBox cbEndAddress;

	/** 选择城市对话框 */
	private SelectCityDialog selectCityDialog;
	/** 监听事件 */
	private View.OnClickListener myClickListener;
	/** 地址选择回调监听 */
	private AddressClickListener addressClickListener;
	/**
	 * Current address kind, receiver by default. It is kept equal to whichever checkbox is ticked
	 * and is passed to sure on confirm.
	 */
	AddressType type = AddressType.RECEIVER_ADDRESS;
	/**
	 * Set only by setData or by the city picker callback. While either is null or empty, confirm
	 * stops with a toast.
	 */
	String province, city;
	/** 上下文 */
	private Context context;

	public AddressManagementDialog(Context ctx) {
		super(ctx, R.style.FullScreenDialogTheme);
		context = ctx;
		// initView must run before initListener, because the listeners are attached to the views
		// it looks up.
		initData();
		initView();
		initListener();
	}

	private void initData() {
	}

	private void initView() {
		setContentView(R.layout.dialog_address_management);
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvTitle = (TextView) findViewById(R.id.textView_title);
		tvAddressTitle = (TextView) findViewById(R.id.textView_addressTitle);
		tvAddress = (TextView) findViewById(R.id.textView_chooseDestination);
		etDetailAddress = (EditText) findViewById(R.id.editText_detailAddress);
		etContacts = (EditText) findViewById(R.id.editText_contacts);
		etContact = (EditText) findViewById(R.id.editText_contact);
		llStartAddress = (LinearLayout) findViewById(R.id.linearLayout_startAddress);
		cbStartAddress = (CheckBox) findViewById(R.id.checkbox_startAddress);
		llEndAddress = (LinearLayout) findViewById(R.id.linearLayout_endAddress);
		cbEndAddress = (CheckBox) findViewById(R.id.checkbox_endAddress);
		btnSure = (Button) findViewById(R.id.button_sure);
	}

	/** 设置标题 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	
	/**
	 * 设置编辑需要的值
	 * 
	 * @param add
	 */
	public void setData(Address add) {
		province=add.province;
		city=add.city;
		tvAddress.setText(add.province+" "+add.city);
		etDetailAddress.setText(add.detail);
		etContacts.setText(add.contactUser);
		etContact.setText(add.contactTel);
		// Any type other than SEND_ADDRESS, including null, selects the receiver row.
		if (add.type==AddressType.SEND_ADDRESS) {
			cbStartAddress.setChecked(true);
			cbEndAddress.setChecked(false);
			type=AddressType.SEND_ADDRESS;
		} else {
			cbEndAddress.setChecked(true);
			cbStartAddress.setChecked(false);
			type=AddressType.RECEIVER_ADDRESS;
		}
	}

	/**
	 * 获取选择的城市等数据
	 * 
	 * @param l
	 */
	public void setAddressClickListener(AddressClickListener l) {
		addressClickListener = l;
	}

	private void initListener() {
		myClickListener = new MyClickListener();
		tvAddress.setOnClickListener(myClickListener);
		btnSure.setOnClickListener(myClickListener);
		ivReturn.setOnClickListener(myClickListener);
		llStartAddress.setOnClickListener(myClickListener);
		llEndAddress.setOnClickListener(myClickListener);
		// The checkboxes ignore direct taps, so only the row handlers change them and exactly one
		// stays ticked.
		cbStartAddress.setClickable(false);
		cbEndAddress.setClickable(false);
	}

	private final class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == btnSure) {
				// Without a listener all checks are skipped and the button only dismisses the
				// dialog.
				if (addressClickListener != null) {
					if(TextUtils.isEmpty(province)||TextUtils.isEmpty(city)){
						Toast.makeText(getContext(), "请选择省市", Toast.LENGTH_SHORT).show();
						return;
					}
					String detailAddress = etDetailAddress.getText().toString();
					if(TextUtils.isEmpty(detailAddress)){
						Toast.makeText(getContext(), "请输入详细地址", Toast.LENGTH_SHORT).show();
						return;
					}
					String contacts = etContacts.getText().toString();
					if (TextUtils.isEmpty(contacts)) {
						Toast.makeText(getContext(), "请输入联系人",
								Toast.LENGTH_SHORT).show();
						return;
					}
					String contact = etContact.getText().toString();
					// Accepts exactly 11 digits whose first two are 13, 14, 15, 17 or 18. A number
					// starting with 16, or one with only 10 digits, is rejected with a long toast.
					if (!RegExpUtil.match("^((14[0-9])|(13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$", contact)) {
						Toast.makeText(getContext(),
								R.string.reg_exp_error_phone,
								Toast.LENGTH_LONG).show();
						return;
					}
					// The typed name goes into the interface's contact parameter and the phone
					// into its phone parameter.
					addressClickListener.sure(province,city,detailAddress,contacts,contact,type);
				}
				dismiss();
			} else if (v == tvAddress) {
				// Created once and reused on later taps. Passing true leaves out the "全部" entry,
				// so only concrete city names are offered.
				if (selectCityDialog == null) {
					selectCityDialog = new SelectCityDialog(context, true);
				}
				// The callback is re-registered on every open and writes the chosen names into
				// province, city and the label.
				selectCityDialog
						.setOnSelectAreaListener(new OnSelectAreaListener() {
							@Override
							public void onSelectedArea(String province,
									String city) {
								AddressManagementDialog.this.province = province;
								AddressManagementDialog.this.city = city;
								tvAddress.setText(province + " " + city);
							}
						});
				selectCityDialog.show();
			} else if (v == ivReturn) {
				dismiss();
			}else if (v==llStartAddress) {
				// Tapping the row that is already selected changes nothing.
				if (!cbStartAddress.isChecked()) {
					cbStartAddress.setChecked(true);
					cbEndAddress.setChecked(false);
					type=AddressType.SEND_ADDRESS;
				}
			}else if (v==llEndAddress) {
				if (!cbEndAddress.isChecked()) {
					cbEndAddress.setChecked(true);
					cbStartAddress.setChecked(false);
					type=AddressType.RECEIVER_ADDRESS;
				}
			}
		}
	}

	public interface AddressClickListener {
		void sure(String province, String city, String detailAddress,
				String contact, String phone,AddressType type);
	}
}
