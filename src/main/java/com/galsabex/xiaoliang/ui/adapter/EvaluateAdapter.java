/*
 * Shows each Evaluate as a row: its grade on a RatingBar, its evaluateDate formatted by
 * DateUtils.getDate, and its description. Rows are reused through a ViewHolder in the view tag.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.Evaluate;
import com.galsabex.xiaoliang.util.DateUtils;

import java.util.List;

/**
 * 评价记录适配器: grade as stars, date and comment.
 */
public class EvaluateAdapter extends BeanListAdapter<Evaluate> {
	public EvaluateAdapter(Context context, List<Evaluate> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflating and the view lookups happen only for a new row. Recycled rows reuse the
		// holder, and all three views are bound again each time.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_evaluate, parent, false);
			viewHolder.grade = (RatingBar) convertView.findViewById(R.id.ratingBar_grade);
			viewHolder.date = (TextView) convertView.findViewById(R.id.textView_date);
			viewHolder.description = (TextView) convertView.findViewById(R.id.textView_description);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Evaluate evaluate = list.get(position);
		// The grade is shown as the star rating without scaling, so a grade of 4 fills four stars.
		viewHolder.grade.setRating((float) evaluate.grade);
		viewHolder.date.setText(DateUtils.getDate(evaluate.evaluateDate));
		viewHolder.description.setText(evaluate.description);
		return convertView;
	}

	private final class ViewHolder {
		RatingBar grade;
		TextView date;
		TextView description;
	}
}
