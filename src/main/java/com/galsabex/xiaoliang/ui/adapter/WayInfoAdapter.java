package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 物流跟踪信息列表适配器: one row per tracking entry, in list order.
 */
public class WayInfoAdapter extends SimpleTextAdapter<String> {

	public WayInfoAdapter(Context context, ArrayList<String> wayInfos) {
		super(context, wayInfos);
	}
}
