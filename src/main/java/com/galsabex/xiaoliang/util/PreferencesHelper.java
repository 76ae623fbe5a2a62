/*
 * Wraps one private SharedPreferences file behind a single shared instance that stores strings and
 * booleans. Each put opens its own editor and commits it.
 */
package com.galsabex.xiaoliang.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置存取
 *
 */
public class PreferencesHelper {

	private static PreferencesHelper helper = null;
	private SharedPreferences preferences;

	private PreferencesHelper(Context context) {
		// Using the application context means the shared instance keeps no Activity alive.
		preferences = context.getApplicationContext().getSharedPreferences(
				"xiaoliang", Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesHelper get(Context context) {
		if (helper == null) {
			helper = new PreferencesHelper(context);
		}
		return helper;
	}

	/**
	 * A null value removes the key.
	 */
	public void put(String key, String value) {
		if (value == null) {
			// commit writes synchronously, so a read right after put sees the new value.
			preferences.edit().remove(key).commit();
		} else {
			preferences.edit().putString(key, value).commit();
		}
	}

	public void put(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * An absent key reads as true (e.g. is_first_start on the first start).
	 */
	public boolean getBoolean(String key) {
		return getBoolean(key, true);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}
}
