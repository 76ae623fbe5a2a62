/*
 * Keeps app-wide settings in preferences behind a lazily created singleton; for now only the
 * first-use flag, which reads true until setIsFirstUsing stores otherwise.
 */
package com.galsabex.xiaoliang.data;

import android.content.Context;

import com.galsabex.xiaoliang.util.PreferencesHelper;

public class ConfigData {
	private static ConfigData data = null;
	
	private PreferencesHelper preferencesHelper = null;
	/**是否是第一次进入应用*/
	private final static String IS_FIRST_USING = "isFirstUsing";

	private ConfigData(Context context) {
		preferencesHelper = PreferencesHelper.get(context);

	}

	/**
	 * The first call creates the instance; later calls ignore their context and return the same
	 * object.
	 */
	public static ConfigData getConfigData(Context context) {
		if (data == null) {
			data = new ConfigData(context);
		}
		return data;
	}
	
	public void setIsFirstUsing(boolean isFirst){
		preferencesHelper.put(IS_FIRST_USING, isFirst);
	}
	
	public boolean getIsFirstUsing(){
		return preferencesHelper.getBoolean(IS_FIRST_USING,true);
	}
}
