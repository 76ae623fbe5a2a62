/*
 * Places a call to the number at once through ACTION_CALL, which needs the CALL_PHONE permission.
 */
package com.galsabex.xiaoliang.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话
 *
 */
public class PhoneUtils {

	/** 直接拨打电话 */
	public static void call(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}
