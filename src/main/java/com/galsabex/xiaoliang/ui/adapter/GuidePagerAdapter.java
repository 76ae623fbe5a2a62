/*
 * Builds the guide pages in code. Each page is a FrameLayout holding a centre-cropped, full-size
 * image from drawableIds; it is added to the ViewPager's container in instantiateItem and removed
 * in destroyItem. Because the page view itself is the key object, isViewFromObject compares by
 * identity. An empty array gives no pages.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galsabex.xiaoliang.StartActivity;
import com.galsabex.xiaoliang.util.UISkip;

/**
 * 引导页适配器: one full-screen image per drawable id. The last page has a button that goes on
 * to StartActivity and closes the guide.
 */
public class GuidePagerAdapter extends PagerAdapter {
	private Context context;
	private int[] drawableIds;

	public GuidePagerAdapter(Context context, int[] drawableIds) {
		this.context = context;
		this.drawableIds = drawableIds;
	}

	@Override
	public int getCount() {
		return drawableIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout page = new FrameLayout(context);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(drawableIds[position]);
		page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Only the last position gets the start button; with a single drawable, that one page gets
		// it.
		if (position == drawableIds.length - 1) {
			Button btnStart = new Button(context);
			btnStart.setText("立即体验");
			btnStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UISkip.skip(false, context, StartActivity.class);
					// The guide is finished only when the context is an Activity, so Back does not
					// return to it afterwards.
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			// 48 dp is converted to pixels with the screen density, e.g. 96 px at density 2.
			params.bottomMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
			page.addView(btnStart, params);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
