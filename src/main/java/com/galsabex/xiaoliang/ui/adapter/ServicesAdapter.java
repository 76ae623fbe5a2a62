/*
 * Shows a fixed array of service names, one text row each, through SimpleTextAdapter.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;

/**
 * 服务项目列表适配器
 */
public class ServicesAdapter extends SimpleTextAdapter<String> {

	public ServicesAdapter(Context context, String[] services) {
		super(context, services);
	}
}
