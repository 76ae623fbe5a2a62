/*
 * Passes a chosen province and city, both as strings, to whoever listens.
 */
package com.galsabex.xiaoliang.listener;

/**选择地区监听接口*/
public interface OnSelectAreaListener {
	void onSelectedArea(String province,String city);
}
