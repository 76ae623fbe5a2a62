/*
 * Caches the logged-in user and related values in preferences behind a lazily created singleton.
 * The user is kept both as a JSON string under one key and as a parsed object in memory; getUser
 * rebuilds the object from JSON only when the in-memory copy is empty, and getAccount and
 * getAccountId walk down from it. Coordinates are stored as text and addresses as JSON, and
 * clear() empties the in-memory user and writes null for every key.
 */
package com.galsabex.xiaoliang.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galsabex.xiaoliang.bean.Account;
import com.galsabex.xiaoliang.bean.Address;
import com.galsabex.xiaoliang.bean.User;
import com.galsabex.xiaoliang.util.PreferencesHelper;

public class UserData {
	private static final String USER_PASSWORD = "user_password";
	private static UserData data = null;
	private PreferencesHelper preferencesHelper = null;
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";

	private UserData(Context context) {
		// Field initializers, including gson = null further down, run before this body, so the
		// Gson created here is the one kept.
		gson = new Gson();
		preferencesHelper = PreferencesHelper.get(context);
	}

	public static UserData getAccountData(Context context) {
		if (data == null) {
			data = new UserData(context);
		}
		return data;
	}

	/**保存登录帐号信息*/
	private static final String USER_DATA = "user_data";
	private Gson gson = null;

	private User user;
	public void setUser(String userJson) {
		// Parses first, then saves the raw string, so the cached object and the stored JSON come
		// from the same input.
		user = gson.fromJson(userJson, User.class);

		preferencesHelper.put(USER_DATA, userJson);
	}
	
	public void setUser(User user) {
		this.user = user;
		preferencesHelper.put(USER_DATA, new Gson().toJson(user));
	}

	public User getUser() {
		// Loads lazily: a missing or empty stored string gives null and leaves the cache empty, so
		// the next call tries again.
		if (user == null) {
			String userStr = preferencesHelper.getString(USER_DATA);
			if (TextUtils.isEmpty(userStr)) {
				return null;
			} else {
				user = gson.fromJson(userStr, User.class);
			}
		}
		return user;
	}
	
	public Account getAccount(){
		return getUser() == null ? null :getUser().getAccount();
	}
	public String getAccountId() {
		
		// Gives null when no user, or a user without an account, is stored.
		return getAccount() == null ? null : getAccount().getId();
	}
	
	public void setUserPassword(String password){
		preferencesHelper.put(USER_PASSWORD, password);
	}
	public String getUserPassword(){
		return preferencesHelper.getString(USER_PASSWORD);
	}
	
	
	/**获取纬度*/
	public double getLatitude(){
		// Parses the text written by setLatitude back into a double; 0 while none is stored
		// (before the first fix, or after clear()).
		String latitude = preferencesHelper.getString(LATITUDE);
		return TextUtils.isEmpty(latitude) ? 0 : Double.valueOf(latitude);
	}
	/**设置纬度*/
	public void setLatitude(double latitude){
		// Stored as text, for example 31.2 becomes "31.2", which getLatitude parses back.
		preferencesHelper.put(LATITUDE,""+latitude);
	}
	/**获取经度*/
	public double getLongitude(){
		String longitude = preferencesHelper.getString(LONGITUDE);
		return TextUtils.isEmpty(longitude) ? 0 : Double.valueOf(longitude);
	}
	/**设置经度*/
	public void setLongitude(double longitude){
		preferencesHelper.put(LONGITUDE, ""+longitude);
	}
	
	/**收货地址*/
	private static final String RECEIVER_ADDRESS = "receiver_address";
	
	/**发货地址*/
	private static final String SEND_ADDRESS = "send_address";
	public void setReceiverAddress(Address address){
		// A null address is saved as an empty string, which getReceiverAddress reads as no address
		// and answers null.
		if(address == null)
			preferencesHelper.put(RECEIVER_ADDRESS, "");
		else{
			Gson gson = new Gson();
			preferencesHelper.put(RECEIVER_ADDRESS, gson.toJson(address));
		}
	}
	public Address getReceiverAddress(){
		String str = preferencesHelper.getString(RECEIVER_ADDRESS);
		if(TextUtils.isEmpty(str))
			return null;
		return new Gson().fromJson(str, Address.class);
	}
	
	public void setSendAddress(Address address){
		if(address == null)
			preferencesHelper.put(SEND_ADDRESS, "");
		else
			preferencesHelper.put(SEND_ADDRESS,new Gson().toJson(address));
	}

	public Address getSendAddress(){
		String str = preferencesHelper.getString(SEND_ADDRESS);
		if(TextUtils.isEmpty(str))
			return null;
		return new Gson().fromJson(str, Address.class);
	}
	
	public void clear(){
		user = null;
		preferencesHelper.put(USER_DATA, null);
		preferencesHelper.put(USER_PASSWORD, null);
		preferencesHelper.put(LATITUDE, null);
		preferencesHelper.put(LONGITUDE, null);
		preferencesHelper.put(RECEIVER_ADDRESS, null);
		preferencesHelper.put(SEND_ADDRESS, null);
	}
	
}
