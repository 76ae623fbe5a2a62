/*
 * Shows each Order as a row: the route from start to destination province and city, the name of
 * its shipper order status, and the goods name and arrival date after labels. Rows are reused
 * through a ViewHolder held in the view tag.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.Order;

import java.util.List;

/**
 * 订单列表适配器: route, status, goods and arrival date.
 */
public class OrderedAdapter extends BeanListAdapter<Order> {
	public OrderedAdapter(Context context, List<Order> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_ordered, parent, false);
			viewHolder.route = (TextView) convertView.findViewById(R.id.textView_route);
			viewHolder.status = (TextView) convertView.findViewById(R.id.textView_status);
			viewHolder.goods = (TextView) convertView.findViewById(R.id.textView_goods);
			viewHolder.date = (TextView) convertView.findViewById(R.id.textView_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Order order = list.get(position);
		viewHolder.route.setText(order.startPointProvince + order.startPointCity + " → "
				+ order.destinationProvince + order.destinationCity);
		// The status text is the name of shipperOrderStatus, which must be non-null for every
		// order in the list.
		viewHolder.status.setText(order.shipperOrderStatus.getName());
		viewHolder.goods.setText("货物：" + order.goodsName);
		// dateOfArrival is concatenated as it is, with no date formatting, unlike EvaluateAdapter,
		// which formats its date through DateUtils.
		viewHolder.date.setText("到达日期：" + order.dateOfArrival);
		return convertView;
	}

	private final class ViewHolder {
		TextView route;
		TextView status;
		TextView goods;
		TextView date;
	}
}
