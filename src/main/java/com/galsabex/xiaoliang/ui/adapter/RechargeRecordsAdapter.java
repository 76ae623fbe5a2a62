/*
 * Shows each TradeRecord as a row with its money formatted to two decimals. When a user coupon was
 * applied, a second line shows that coupon's amount. Rows are reused through a ViewHolder in the
 * view tag.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.TradeRecord;
import com.galsabex.xiaoliang.util.StringUtils;

import java.util.ArrayList;

/**
 * 交易记录适配器: amount, and the coupon deduction when a coupon was used.
 */
public class RechargeRecordsAdapter extends BeanListAdapter<TradeRecord> {
	public RechargeRecordsAdapter(Context context, ArrayList<TradeRecord> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_recharge_records, parent, false);
			viewHolder.money = (TextView) convertView.findViewById(R.id.textView_money);
			viewHolder.coupon = (TextView) convertView.findViewById(R.id.textView_coupon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TradeRecord record = list.get(position);
		viewHolder.money.setText("金额：" + StringUtils.getNumberFormat(2, record.money) + "元");
		// Both branches set the coupon line's visibility, because a recycled row may still be
		// showing the previous record's coupon line.
		if (record.userCoupon != null) {
			// The deduction shown is the coupon's money, reached through userCoupon.coupon, which
			// must be non-null whenever userCoupon is set.
			viewHolder.coupon.setText("优惠券抵扣：" + StringUtils.getNumberFormat(2, record.userCoupon.coupon.money) + "元");
			viewHolder.coupon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.coupon.setVisibility(View.GONE);
		}
		return convertView;
	}

	private final class ViewHolder {
		TextView money;
		TextView coupon;
	}
}
