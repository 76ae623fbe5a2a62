/*
 * Version code of the latest shipper app and the URL to download it.
 */
package com.galsabex.xiaoliang.bean;

/**
 * 最新的货主端版本
 */
public class Version {
	public int versionCode;
	public String downloadURL;

	public int getVersionCode() {
		return versionCode;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
