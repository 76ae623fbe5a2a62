package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;

import java.util.Arrays;
import java.util.List;

/**
 * 文本列表适配器: one row per item, showing String.valueOf(item). A list passed in is read live,
 * so notifyDataSetChanged shows items added to it later.
 */
public class SimpleTextAdapter<T> extends BeanListAdapter<T> {
	public SimpleTextAdapter(Context context, T[] items) {
		this(context, Arrays.asList(items));
	}

	protected SimpleTextAdapter(Context context, List<T> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_text, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(list.get(position)));
		return convertView;
	}
}
