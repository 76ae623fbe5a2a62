/*
 * Builds and starts the system intents for taking a photo, picking a gallery picture and cropping,
 * and decodes a saved picture at reduced size. Each intent goes through startActivityForResult, so
 * the caller receives the outcome in onActivityResult under its requestCode. The camera and
 * cropping variants send an output file Uri, so the image lands at the given path rather than in
 * the result Intent. mkParent creates that path's directories first, and putCropExtras holds the
 * crop settings shared by both cropping entry points.
 */
package com.galsabex.xiaoliang.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、相册选图与裁剪
 *
 */
public class AndroidImageUtils {

	/** 拍照，照片保存到 path */
	public static void openCamera(Activity activity, String path, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full picture to this file, and the caller
		// reads it from path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mkParent(path)));
		activity.startActivityForResult(intent, requestCode);
	}

	/** 从相册选图并裁剪成 width×height，结果写到 path */
	public static void openPicturesChooser(Activity activity, String path,
			int width, int height, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent, mkParent(path), width, height);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 从相册选图，结果在返回的 Intent 的 data 中 */
	public static void openPicturesChooser(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 裁剪 path 处的图片，结果覆盖原文件 */
	public static void cropImage(Activity activity, String path, int width,
			int height, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The picture is both input and output, so the cropped result replaces it at path.
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		putCropExtras(intent, new File(path), width, height);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 按 width×height 采样解码，避免大图占用过多内存 */
	public static Bitmap getBitmap(String path, float width, float height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// This is the ratio of real to wanted size on the larger side, e.g. 3000×2000 for 800×600
		// gives max(3.75, 3.33) = 3.75, which the cast turns into 3.
		int sample = (int) Math.max(options.outWidth / width, options.outHeight / height);
		// A picture smaller than asked gives 0, so it is raised to 1 and decoded at full size.
		options.inSampleSize = Math.max(sample, 1);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static void putCropExtras(Intent intent, File output, int width, int height) {
		intent.putExtra("crop", "true");
		// Aspect and output use the same numbers, so the crop frame keeps the output's ratio, e.g.
		// 300×200 crops at 3:2 and outputs 300×200; return-data false keeps the bitmap out of the
		// result Intent.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	private static File mkParent(String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		return file;
	}
}
