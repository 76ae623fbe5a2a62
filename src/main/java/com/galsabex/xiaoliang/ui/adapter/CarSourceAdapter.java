/*
 * Shows each CarSource as a listview_item_car_source row and reuses recycled rows through a
 * ViewHolder stored as the row's tag. The route joins the start province and city with the
 * destination province and city around an arrow. The other fields follow fixed labels.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.CarSource;

import java.util.List;

/**
 * 车源列表适配器: route, hoped price, car type and length, driver and loading date.
 */
public class CarSourceAdapter extends BeanListAdapter<CarSource> {
	public CarSourceAdapter(Context context, List<CarSource> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its five TextViews are looked up once. Recycled rows give the
		// holder back from the tag, so every field below must be set again or the previous item's
		// text would show.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_car_source, parent, false);
			viewHolder.route = (TextView) convertView.findViewById(R.id.textView_route);
			viewHolder.price = (TextView) convertView.findViewById(R.id.textView_price);
			viewHolder.car = (TextView) convertView.findViewById(R.id.textView_car);
			viewHolder.driver = (TextView) convertView.findViewById(R.id.textView_driver);
			viewHolder.date = (TextView) convertView.findViewById(R.id.textView_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CarSource carSource = list.get(position);
		viewHolder.route.setText(carSource.startPointProvince + carSource.startPointCity + " → "
				+ carSource.destinationProvince + carSource.destinationCity);
		viewHolder.price.setText(carSource.hopePrice);
		viewHolder.car.setText("车型：" + carSource.carType + "  车长：" + carSource.carSize);
		// Requires carSource.driver to be set; binding an item without a driver throws a
		// NullPointerException.
		viewHolder.driver.setText("司机：" + carSource.driver.driverName);
		viewHolder.date.setText("可装货日期：" + carSource.canLoadingDate);
		return convertView;
	}

	private final class ViewHolder {
		TextView route;
		TextView price;
		TextView car;
		TextView driver;
		TextView date;
	}
}
