/*
 * Shows each ListenLine as a row: the driver's company name, the route from start province and
 * city to destination province and city around an arrow, and the mobile number after a label. Rows
 * are reused through a ViewHolder in the view tag.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.ListenLine;

import java.util.List;

/**
 * 物流公司线路列表适配器: company, route and mobile number.
 */
public class LogisticsAdapter extends BeanListAdapter<ListenLine> {
	public LogisticsAdapter(Context context, List<ListenLine> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only when a row is inflated; recycled rows have all three fields
		// bound again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_logistics, parent, false);
			viewHolder.company = (TextView) convertView.findViewById(R.id.textView_company);
			viewHolder.route = (TextView) convertView.findViewById(R.id.textView_route);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.textView_phone);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ListenLine listenLine = list.get(position);
		// The company comes from the line's driver, which must be non-null.
		viewHolder.company.setText(listenLine.driver.companyName);
		viewHolder.route.setText(listenLine.startPointProvince + listenLine.startPointCity + " → "
				+ listenLine.destinationProvince + listenLine.destinationCity);
		viewHolder.phone.setText("电话：" + listenLine.mobile);
		return convertView;
	}

	private final class ViewHolder {
		TextView company;
		TextView route;
		TextView phone;
	}
}
