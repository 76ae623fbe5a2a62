/*
 * Full-screen dialog for entering an address: a province and city picked from AreaDao lists, a
 * detail address, and a contact name and phone. The name and phone can be filled from the device
 * contacts. A pick intent is started on the host activity under the request code from
 * setContactCode, and the host must pass the returned Uri to getData. Choosing a province always
 * opens the city chooser next, and the city resets to that province's first entry. Confirming
 * requires a phone number, reports every field to AddressClickListener and dismisses the dialog.
 */
package com.galsabex.xiaoliang.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.City;
import com.galsabex.xiaoliang.bean.Province;
import com.galsabex.xiaoliang.dao.AreaDao;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AddressDialog extends Dialog {
	private ImageView ivReturn;
	private TextView tvTitle;
	private TextView tvAddressTitle;
	private EditText etDetailAddress;
	private TextView tvProvince;
	private TextView tvCity;
	private EditText etContacts;
	private EditText etContact;
	private ImageView ivContacts;
	private Button btnSure;
	private RelativeLayout rlProvince;
	private RelativeLayout rlCity;

	private AddressClickListener addressClickListener;

	public interface AddressClickListener {
		public void sure(String province, String city, String detailAddress,
				String contacts, String phone);
	}

	private String cityStr;
	private String provinceStr;
	private Activity activity;
	private AreaDao areaDao;
	private List<Province> provinces;
	private List<City> cities;
	private List<String> provinceList;
	private List<String> cityList;
	private Province province;
	/**
	 * Request code for the contact pick. The result is delivered to the host activity under this
	 * code, defaulting to 1.
	 */
	private int code = 1;

	public AddressDialog(Activity activity) {
		super(activity, R.style.FullScreenDialogTheme);
		this.activity = activity;
		// initData must run before initView, which displays the provinceStr and cityStr it sets.
		initData();
		initView();
		initListener();
	}

	private void initData() {
		areaDao = new AreaDao(activity);
		provinces = areaDao.getProvinces();

		provinceList = new ArrayList<String>();
		for (Province province : provinces) {
			provinceList.add(province.getProvince());
		}
		// Requires AreaDao to return at least one province, since get(0) throws on an empty list.
		// The first province is the initial choice.
		province = provinces.get(0);
		provinceStr = province.getProvince();
		cities = areaDao.getCities(provinces.get(0).getProvinceid());
		// Putting "全部" at index 0 makes it the initial city shown.
		cities.add(0, new City(provinces.get(0).getProvinceid(), "全部",
				province));
		cityList = new LinkedList<String>();
		for (City city : cities) {
			cityList.add(city.getCity());
		}
		cityStr = cityList.get(0);
	}

	public void setContactCode(int code) {
		this.code = code;
	}

	private void initView() {
		setContentView(R.layout.dialog_address);
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvTitle = (TextView) findViewById(R.id.textView_title);
		tvAddressTitle = (TextView) findViewById(R.id.textView_addressTitle);
		rlProvince = (RelativeLayout) findViewById(R.id.relativeLayout_province);
		tvProvince = (TextView) findViewById(R.id.textView_province);
		rlCity = (RelativeLayout) findViewById(R.id.relativeLayout_city);
		tvCity = (TextView) findViewById(R.id.textView_city);
		tvProvince.setText(provinceStr);
		tvCity.setText(cityStr);
		etDetailAddress = (EditText) findViewById(R.id.editText_detailAddress);
		etContacts = (EditText) findViewById(R.id.editText_contacts);
		etContact = (EditText) findViewById(R.id.editText_contact);
		btnSure = (Button) findViewById(R.id.button_sure);
		ivContacts = (ImageView) findViewById(R.id.ImageView_contact_add);
	}

	/**
	 * A String argument resolves to this overload rather than Dialog.setTitle(CharSequence). It
	 * changes the two titles inside the layout, not the window title.
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
		tvAddressTitle.setText(title);
	}

	public void setAddressClickListener(AddressClickListener addressClickListener) {
		this.addressClickListener = addressClickListener;
	}

	private void initListener() {
		myClickListener = new MyClickListener();
		btnSure.setOnClickListener(myClickListener);
		ivReturn.setOnClickListener(myClickListener);
		ivContacts.setOnClickListener(myClickListener);
		rlProvince.setOnClickListener(myClickListener);
		rlCity.setOnClickListener(myClickListener);
	}

	/**
	 * 取得需要的数据
	 * 
	 * @param uri
	 *            联系人信息
	 */
	public void getData(Uri uri) {
		// 得到ContentResolver对象
		ContentResolver cr = activity.getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(uri, null, null, null, null);
		// Only the first row of the picked contact's cursor is read.
		if (cursor != null) {
			if (cursor.moveToNext()) {
				// 取得联系人名字
				String name = cursor.getString(cursor
						.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
				// 取得联系人ID
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				// 取得电话号码
				String phoneNumber = "";
				String hasPhoneNumber = cursor
						.getString(cursor
								.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// HAS_PHONE_NUMBER comes back as a string, and only "1" counts as having a number.
				if (!TextUtils.isEmpty(hasPhoneNumber)
						&& hasPhoneNumber.equalsIgnoreCase("1"))
					hasPhoneNumber = "true";
				else
					hasPhoneNumber = "false";
				if (Boolean.parseBoolean(hasPhoneNumber)) {
					Cursor phone = activity
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { contactId }, null);
					// When a contact has several numbers, each one overwrites the previous, so the
					// last row's number is kept.
					while (phone.moveToNext()) {
						phoneNumber = phone
								.getString(phone
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					phone.close();
				}
				etContacts.setText(name);
				// A contact without a number fills the name and clears the phone field to "".
				etContact.setText(phoneNumber.trim());
			}
			cursor.close();
		}
	}

	/**
	 * 省份选择
	 */
	private void chooseProvince() {
		String[] provinceNames = provinceList.toArray(new String[provinceList.size()]);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.title_choice_province)
				.setItems(provinceNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The selected Province is kept, because chooseCity reloads cities by its
						// id.
						province = provinces.get(which);
						provinceStr = provinces.get(which).getProvince();
						tvProvince.setText(provinceStr);
						chooseCity();
					}
				}).setNegativeButton(R.string.content_cancel, null).show();
	}

	/**
	 * 城市选择
	 */
	private void chooseCity() {
		cities = areaDao.getCities(province.getProvinceid());
		// Only these four municipalities get a "全部" entry prepended. For any other province, its
		// first listed city becomes the default.
		if ("北京市".equals(province.getProvince())
				|| "天津市".equals(province.getProvince())
				|| "上海市".equals(province.getProvince())
				|| "重庆市".equals(province.getProvince())) {
			cities.add(0, new City(provinces.get(0).getProvinceid(), "全部",
					province));
		}
		// The city is reset before the chooser appears, so cancelling still leaves the first
		// entry. For example, picking 上海市 leaves "全部".
		tvCity.setText(cities.get(0).getCity());
		cityStr = cities.get(0).getCity();
		// cityList is rebuilt to match the array shown, because the item handler looks the choice
		// up in cityList by position.
		cityList.clear();
		for (City city : cities) {
			cityList.add(city.getCity());
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.title_choice_city)
				.setItems(cityList.toArray(new String[cityList.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cityStr = cityList.get(which);
								tvCity.setText(cityStr);
							}
						}).setNegativeButton(R.string.content_cancel, null)
				.show();
	}

	private View.OnClickListener myClickListener;

	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == btnSure) {
				// With no listener set, confirming just dismisses without checking the phone.
				if (addressClickListener != null) {
					String phone = etContact.getText().toString();
					// An empty phone shows an error toast and returns without dismissing. The
					// other fields may be empty.
					if (TextUtils.isEmpty(phone)) {
						Toast.makeText(getContext(), R.string.reg_exp_error_phone, Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						addressClickListener.sure(provinceStr, cityStr,
								etDetailAddress.getText().toString(),
								etContacts.getText().toString(), phone);
					}
				}
				dismiss();

			} else if (v == rlProvince) {
				chooseProvince();
			} else if (v == rlCity) {
				// Tapping the city row reloads the current province's cities and resets the city,
				// just as after a province pick.
				chooseCity();
			} else if (v == ivReturn) {
				dismiss();
			} else if (v == ivContacts) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				// The result goes to the activity's onActivityResult, not to this dialog, so the
				// host must call getData with the returned Uri.
				activity.startActivityForResult(intent, code);
			}
		}
	}
}
