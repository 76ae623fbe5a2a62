/*
 * Lets the signed-in account view and add its addresses, with at most one address per AddressType.
 * On create it fetches the account's addresses from AddressServer, parses the JSON list with Gson
 * and adds an AddressView for each one inside llAddress. addressList holds the same Address
 * objects the views were built from, and the same list is handed to every view. Adding goes
 * through AddressManagementDialog: its sure callback rejects a type already in the list and
 * otherwise posts the new address. On a zero response code the server-issued id is stored, the
 * address is cached in UserData as receiver or sender, and a view is appended. The add button is
 * hidden when two addresses are listed and shown again after any delete.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Address;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.AddressType;
import com.galsabex.xiaoliang.netserver.AddressServer;
import com.galsabex.xiaoliang.ui.dialog.AddressManagementDialog;
import com.galsabex.xiaoliang.ui.view.AddressView;

import java.util.LinkedList;
import java.util.List;

/**
 * 地址管理
 *
 */
public class AddressManagementActivity extends Activity {

	private ImageView ivReturn;
	private Button btnAddNewAddress;
	private LinearLayout llAddress;
	
	/**
	 * Mirrors the addresses on screen, and every AddressView receives this same list. The update
	 * and delete handlers match entries by id with equals, so every entry must carry a non-null
	 * id.
	 */
	List<Address> addressList;
	private View.OnClickListener clickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_management);
		
		// initData runs first so that addressList exists before the fetch callback or the dialog
		// callback appends to it. initView must run before initListener, which attaches listeners
		// to the views that initView finds.
		initData();
		initView();
		initListener();
		
		getAddress();
	}
	
	private void initData(){
		addressList = new LinkedList<Address>();
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		btnAddNewAddress = (Button) findViewById(R.id.button_addNewAddress);
		llAddress = (LinearLayout) findViewById(R.id.linearLayout_address);
	}

	private void initListener() {
		clickListener = new MyClickListener();

		ivReturn.setOnClickListener(clickListener);
		btnAddNewAddress.setOnClickListener(clickListener);
	}

	private final class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == ivReturn) {
				finish();
			} else if (v == btnAddNewAddress) {
				AddressManagementDialog addressManagementDialog = new AddressManagementDialog(
						AddressManagementActivity.this);
				addressManagementDialog
						.setAddressClickListener(new AddressManagementDialog.AddressClickListener() {
							@Override
							public void sure(String province, String city, String detailAddress, String contactUser,
									String contactTel,AddressType addressType) {
								
								// Allows one address per type: if the list already holds the
								// chosen type, for example a second receiver address, a toast
								// names the type and nothing is sent.
								for(Address address : addressList){
									if(address.type == addressType){
										Toast.makeText(getApplicationContext(), "已存在" + addressType.getName(), Toast.LENGTH_SHORT).show();
										return;
									}
								}

								Address address = new Address();
								address.province = province;
								address.city = city;
								address.detail = detailAddress;
								address.contactTel = contactTel;
								address.contactUser = contactUser;
								address.type = addressType;
								
								addAddress(address);
							}
						});
				addressManagementDialog.show();
			}
		}
	}
	
	private void addAddress(final Address address){
		// Stamps the signed-in account onto the address before it is posted, so the server files
		// it under this user.
		address.account = UserData.getAccountData(getApplicationContext()).getAccount();
		
		// Both callbacks dismiss the dialog first, so it closes whether the request succeeds, is
		// refused with a nonzero code, or fails in transport.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null);
		AddressServer addressServer = new AddressServer();
		addressServer.addAddress(address, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				progressDialog.dismiss();
				
				if(netMessage.getCode() == 0){
					// The server returns the new id as the data string. It must be set before the
					// address enters the list, because the view handlers look entries up by id.
					address.id = netMessage.getData();//设置ID
					addressList.add(address);
					// Any type other than RECEIVER_ADDRESS is cached as the send address.
					if(address.type == AddressType.RECEIVER_ADDRESS ){
						UserData.getAccountData(getApplicationContext()).setReceiverAddress(address);
					}else{
						UserData.getAccountData(getApplicationContext()).setSendAddress(address);
					}
					
					AddressView addressView = new AddressView(
							AddressManagementActivity.this);
					addressView.setData(address);
					addressView.setAddressList(addressList);
					// updateAddress swaps the edited object in at the index with the matching id.
					// delete drops the matching entry and its view and shows the add button again,
					// because the list is then below two.
					addressView.setHandleListener(new AddressView.HandleListener() {
						
						@Override
						public void updateAddress(Address addr) {
							for(int i=0;i<addressList.size();i++){
								if(addressList.get(i).id.equals(addr.id)){
									addressList.set(i, addr);
								}
							}
						}

						@Override
						public void delete(AddressView addressView, Address addr) {
							for(int i=0;i<addressList.size();i++){
								if(addressList.get(i).id.equals(addr.id)){
									addressList.remove(i);
								}
							}
							llAddress.removeView(addressView);
							btnAddNewAddress.setVisibility(View.VISIBLE);
						}
					});
					llAddress.addView(addressView);
					
					// Two is the cap because each type may appear once. For example, adding a
					// sender beside an existing receiver brings the size to 2 and hides the
					// button.
					if(addressList.size() == 2){
						btnAddNewAddress.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(getApplicationContext(), netMessage.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String error, String msg) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Reads the account id from UserData and asks the server for that account's addresses. A
	 * nonzero code shows the server's message, and a transport failure shows the failure text.
	 */
	private void getAddress() {
		String accountId = UserData.getAccountData(getApplicationContext())
				.getAccountId();
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				null);
		AddressServer addressServer = new AddressServer();
		addressServer.getAddress(accountId, new NetMessageResponseHandler() {

			@Override
			public void onSuccess(NetMessage netMessage) {
				progressDialog.dismiss();

				if (netMessage.getCode() == 0) {
					// The data field holds a JSON array. The TypeToken keeps the element type, so
					// Gson builds Address objects rather than generic maps.
					List<Address> addrlist = new Gson().fromJson(
							netMessage.getData(),
							new TypeToken<List<Address>>() {
							}.getType());

					addressList.addAll(addrlist);
					// Two fetched addresses fill both types, so no further address can be added
					// and the button is hidden.
					if (addrlist.size() == 2) {
						btnAddNewAddress.setVisibility(View.GONE);
					}

					for (Address address : addrlist) {
						AddressView addressView = new AddressView(
								AddressManagementActivity.this);

						addressView.setData(address);
						addressView.setAddressList(addressList);
						addressView.setHandleListener(new AddressView.HandleListener() {

							@Override
							public void updateAddress(Address addr) {
								for (int i = 0; i < addressList.size(); i++) {
									if (addressList.get(i).id.equals(addr.id)) {
										addressList.set(i, addr);
									}
								}
							}

							@Override
							public void delete(AddressView addressView,Address addr) {
								for(int i=0;i<addressList.size();i++){
									if(addressList.get(i).id.equals(addr.id)){
										addressList.remove(i);
									}
								}
								llAddress.removeView(addressView);
								btnAddNewAddress.setVisibility(View.VISIBLE);
							}
						});
						llAddress.addView(addressView);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							netMessage.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String error, String msg) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
