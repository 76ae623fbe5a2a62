/*
 * Binds each Menu to a side-menu row: the icon drawable resource, the name text, and a badge whose
 * visibility follows menu.isShow. Rows are recycled through a ViewHolder stored as the tag.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.Menu;

import java.util.ArrayList;

/**
 * 侧边菜单适配器: icon, name and a red dot when the item has news (isShow).
 */
public class MenuAdapter extends BeanListAdapter<Menu> {
	public MenuAdapter(Context context, ArrayList<Menu> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_menu, parent, false);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.textView_name);
			// The badge is kept as a plain View because only its visibility is ever changed here.
			viewHolder.badge = convertView.findViewById(R.id.textView_badge);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Menu menu = list.get(position);
		viewHolder.icon.setImageResource(menu.icon);
		viewHolder.name.setText(menu.name);
		// GONE, rather than INVISIBLE, removes the badge from the layout. Setting visibility on
		// every bind keeps a recycled row from showing another item's badge.
		viewHolder.badge.setVisibility(menu.isShow ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView name;
		View badge;
	}
}
