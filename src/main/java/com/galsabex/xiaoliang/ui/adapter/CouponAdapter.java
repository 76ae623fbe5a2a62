/*
 * Shows each UserCoupon's coupon as a row: the money amount formatted to two places followed by 元,
 * and the name of the coupon type. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.Coupon;
import com.galsabex.xiaoliang.bean.UserCoupon;
import com.galsabex.xiaoliang.util.StringUtils;

import java.util.List;

/**
 * 优惠券列表适配器: amount and coupon type.
 */
public class CouponAdapter extends BeanListAdapter<UserCoupon> {
	public CouponAdapter(Context context, List<UserCoupon> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_coupon, parent, false);
			viewHolder.money = (TextView) convertView.findViewById(R.id.textView_money);
			viewHolder.type = (TextView) convertView.findViewById(R.id.textView_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the nested coupon is shown, so both the coupon and its type must be non-null for
		// every item.
		Coupon coupon = list.get(position).coupon;
		// Uses the same two-digit formatting as the amounts in RechargeRecordsAdapter.
		viewHolder.money.setText(StringUtils.getNumberFormat(2, coupon.money) + "元");
		viewHolder.type.setText(coupon.type.getName());
		return convertView;
	}

	private final class ViewHolder {
		TextView money;
		TextView type;
	}
}
