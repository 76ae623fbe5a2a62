/*
 * Builds the app's storage locations: audio and image folders under the external storage root,
 * computed once when the class loads, and the private files directory taken from a Context.
 */
package com.galsabex.xiaoliang.constant;

import android.content.Context;
import android.os.Environment;

/**
 * 文件路径常量
 * 
 */
public class FilePathConstants {
	/** SDCARD卡路径 */
	public static String SD_CARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/** 语音存储路径 */
	public static String AUDIO_PATH = SD_CARD_PATH + "/Xiaoliang/user/audio/";
	/**图片存储路径*/
	public static String IMAGE_PATH = SD_CARD_PATH + "/Xiaoliang/user/image/";

	/**
	 * 获取内部储存路径
	 */
	public static String getFilePath(Context context) {

		return context.getFilesDir().getPath().toString();

	}

}
