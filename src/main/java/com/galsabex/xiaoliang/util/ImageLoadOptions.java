/*
 * Builds image-loader display options that show one placeholder drawable while loading, for an
 * empty URI and on failure, and cache images in memory and on disk; the two-argument variant adds
 * a rounded-corner displayer.
 */
package com.galsabex.xiaoliang.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载显示配置
 *
 */
public class ImageLoadOptions {

	private static DisplayImageOptions.Builder builder(int placeholder) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.cacheInMemory(true).cacheOnDisk(true);
	}

	public static DisplayImageOptions getOptions(int placeholder) {
		return builder(placeholder).build();
	}

	/** 圆角图片，radius 为圆角半径(px) */
	public static DisplayImageOptions getOptions(int placeholder, int radius) {
		return builder(placeholder).displayer(new RoundedBitmapDisplayer(radius)).build();
	}
}
