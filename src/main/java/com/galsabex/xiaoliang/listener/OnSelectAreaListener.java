package com.galsabex.xiaoliang.listener;

/**选择地区监听接口*/
public interface OnSelectAreaListener {
	void onselectedArea(String province,String city);
}
