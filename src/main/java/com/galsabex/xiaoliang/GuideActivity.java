/*
 * On the first launch, shows a swipeable guide of four images; on later launches, goes straight to
 * StartActivity. initData reads the first-start flag and clears it, so the guide appears only
 * once.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.galsabex.xiaoliang.constant.PreferencesKeyConstant;
import com.galsabex.xiaoliang.ui.adapter.GuidePagerAdapter;
import com.galsabex.xiaoliang.util.PreferencesHelper;
import com.galsabex.xiaoliang.util.UISkip;

/**
 * 引导Activity
 */
public class GuideActivity extends Activity {

	private ViewPager viewPager;
	private GuidePagerAdapter viewPagerAdapter;

	/**
	 * Drawable ids handed to GuidePagerAdapter, one page each, shown in this order.
	 */
	private int[] imgs = new int[] { R.drawable.ic_guide1,
			R.drawable.ic_guide2, R.drawable.ic_guide3, R.drawable.ic_guide4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initData();
		initView();
		initListener();
	}

	private void initData() {
		boolean isFirst = PreferencesHelper.get(getApplicationContext())
				.getBoolean(PreferencesKeyConstant.IS_FIRST_START);
		if (isFirst) {
			PreferencesHelper.get(getApplicationContext()).put(
					PreferencesKeyConstant.IS_FIRST_START, false);
		} else {
			// finish() only schedules closing, so onCreate still goes on to build the pager.
			UISkip.skip(false, this, StartActivity.class);
			finish();
		}

	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPagerAdapter = new GuidePagerAdapter(this, imgs);
		viewPager.setAdapter(viewPagerAdapter);

	}

	private void initListener() {

	}

}
