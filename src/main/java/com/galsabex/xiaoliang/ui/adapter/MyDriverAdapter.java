/*
 * Shows each CarSource as a driver row: the driver name, the tel field, and a car line built from
 * the driver's carId, the car type and, when present, the car size. Rows are reused through a
 * ViewHolder in the view tag.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.CarSource;

import java.util.LinkedList;

/**
 * 我的司机列表适配器: driver name, phone, plate number and car.
 */
public class MyDriverAdapter extends BeanListAdapter<CarSource> {
	public MyDriverAdapter(Context context, LinkedList<CarSource> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_my_driver, parent, false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.textView_name);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.textView_phone);
			viewHolder.car = (TextView) convertView.findViewById(R.id.textView_car);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CarSource carSource = list.get(position);
		viewHolder.name.setText(carSource.driver.driverName);
		viewHolder.phone.setText(carSource.tel);
		// Parts are joined with two spaces, and a null carSize drops its part. For example, carId
		// A1 with type X and no size gives "A1  X", while a size of 9.6 appends "  9.6".
		viewHolder.car.setText(carSource.driver.carId + "  " + carSource.carType + (carSource.carSize == null ? "" : "  " + carSource.carSize));
		return convertView;
	}

	private final class ViewHolder {
		TextView name;
		TextView phone;
		TextView car;
	}
}
