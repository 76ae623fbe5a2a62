/*
 * Base for the list adapters: holds the context used to inflate rows and a list read on every
 * call. Count and items therefore follow later changes to that same list once notifyDataSetChanged
 * is called.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的共同部分: 持有context和数据列表, 每项对应列表中的一个元素
 */
public abstract class BeanListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	protected BeanListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}
}
