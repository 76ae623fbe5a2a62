/*
 * Full-screen province and city picker backed by AreaDao. initData loads every province and
 * preselects the first one with its cities; unless isAccuracyCity is set, it inserts a "全部" entry
 * at the top of the city list. Choosing a province resets the city to the first entry and
 * immediately opens the city list. The selected names live in provinceStr and cityStr, which
 * submit sends to the OnSelectAreaListener before dismissing, while return dismisses without
 * reporting.
 */
package com.galsabex.xiaoliang.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.City;
import com.galsabex.xiaoliang.bean.Province;
import com.galsabex.xiaoliang.dao.AreaDao;
import com.galsabex.xiaoliang.listener.OnSelectAreaListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择城市对话框
 * 
 * 
 */
public class SelectCityDialog extends Dialog {
	/** 返回 */
	private ImageView ivReturn;
	/** 省 */
	private RelativeLayout rlProvince;
	/** 选择省 */
	private TextView tvProvince;
	/** 市 */
	private RelativeLayout rlCity;
	/** 选择市 */
	private TextView tvCity;
	/** 提交 */
	private TextView tvSubmit;
	/** 区域监听 */
	private OnSelectAreaListener selectAreaListener;
	/** 区域数据库持有类 */
	private AreaDao areaDao;
	/** 所有省 */
	private List<Province> provinces;
	/** 选择的省 */
	private Province province;
	/** 选择的省下的城市 */
	private List<City> cities;
	/**
	 * Names reported on submit. They start as the first province and the first city entry built in
	 * initData.
	 */
	private String provinceStr, cityStr;
	/** 省名列表 */
	private List<String> provinceList;
	/** 市 */
	private List<String> cityList;
	/**
	 * Must be set before initData runs, which is why the two-argument constructor assigns it
	 * first.
	 */
	private boolean isAccuracyCity = false;
	/** 事件监听 */
	private View.OnClickListener selectCityClickListener;
	private Context context;

	public SelectCityDialog(Context ctx) {
		super(ctx, R.style.FullScreenDialogTheme);
		context = ctx;
		initData();
		initView();
		initListener();
	}

	/**
	 * 已经精确到市
	 * 
	 * @param ctx
	 *            上下文
	 * @param accuracyCity
	 *            为true时不添加"全部"选项
	 */
	public SelectCityDialog(Context ctx, boolean accuracyCity) {
		super(ctx, R.style.FullScreenDialogTheme);
		context = ctx;
		// Assigned before initData so that the "全部" entry is already suppressed when the first
		// city list is built.
		isAccuracyCity = accuracyCity;
		initData();
		initView();
		initListener();
	}

	private void initData() {

		areaDao = new AreaDao(context);
		// The database must return at least one province, and that province at least one city when
		// isAccuracyCity is true, or the get(0) calls below throw.
		provinces = areaDao.getProvinces();// 查找所有的省
		provinceList = new ArrayList<String>();
		for (Province item : provinces) {
			provinceList.add(item.getProvince());
		}
		// 获取初始化的省
		province = provinces.get(0);
		provinceStr = province.getProvince();
		// 获取初始的城市
		cities = areaDao.getCities(provinces.get(0).getProvinceid());
		if (!isAccuracyCity) {
			// Inserted at index 0, so a fresh dialog defaults to "全部" whenever isAccuracyCity is
			// false.
			cities.add(0, new City(province.getProvinceid(), "全部", provinces.get(0)));
		}
		cityList = new LinkedList<String>();
		for (City c : cities) {
			cityList.add(c.getCity());
		}
		cityStr = cityList.get(0);
	}

	private void initView() {
		// requestWindowFeature must come before setContentView; Android throws if the order is
		// reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_city);
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		rlProvince = (RelativeLayout) findViewById(R.id.relativeLayout_province);
		tvProvince = (TextView) findViewById(R.id.textView_province);
		rlCity = (RelativeLayout) findViewById(R.id.relativeLayout_city);
		tvCity = (TextView) findViewById(R.id.textView_city);
		tvSubmit = (TextView) findViewById(R.id.textView_submit);

		tvProvince.setText(provinceStr);
		tvCity.setText(cityStr);
	}

	private void initListener() {
		selectCityClickListener = new SelectCityClickListener();
		ivReturn.setOnClickListener(selectCityClickListener);
		tvSubmit.setOnClickListener(selectCityClickListener);
		rlProvince.setOnClickListener(selectCityClickListener);
		rlCity.setOnClickListener(selectCityClickListener);
	}

	public void setOnSelectAreaListener(OnSelectAreaListener l) {
		selectAreaListener = l;
	}

	/**
	 * 选择省
	 */
	private void chooseProvince() {
		String[] provinceNames = provinceList.toArray(new String[provinceList.size()]);
		new AlertDialog.Builder(context)
				.setTitle(R.string.title_choice_province)
				.setItems(provinceNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes provinces directly because provinceNames was built from it
						// in the same order.
						province = provinces.get(which);
						provinceStr = provinces.get(which).getProvince();
						tvProvince.setText(provinceStr);
						// Opening the city list straight away keeps the shown city from belonging
						// to the previous province.
						chooseCity();
					}
				}).setNegativeButton(R.string.content_cancel, null).show();
	}

	private final class SelectCityClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == tvSubmit) {
				// Without a listener, submit only closes the dialog.
				if (selectAreaListener != null) {
					selectAreaListener.onSelectedArea(provinceStr, cityStr);
				}
				dismiss();
			} else if (v == rlProvince) {
				chooseProvince();
			} else if (v == rlCity) {
				chooseCity();
			} else if (v == ivReturn) {
				dismiss();
			}
		}
	}

	/**
	 * 选择城市
	 */
	private void chooseCity() {
		// Each call re-queries the current province, so cities and cityList are rebuilt to match
		// it.
		cities = areaDao.getCities(province.getProvinceid());
		if (!isAccuracyCity) {
			cities.add(0, new City(province.getProvinceid(), "全部", provinces.get(0)));
		}
		// The city resets to the first entry before the list appears, so cancelling keeps that
		// entry, for example "全部" when isAccuracyCity is false.
		tvCity.setText(cities.get(0).getCity());
		cityStr = cities.get(0).getCity();
		cityList.clear();
		for (City c : cities) {
			cityList.add(c.getCity());
		}

		new AlertDialog.Builder(context)
				.setTitle(R.string.title_choice_city)
				.setItems(
						cityList.toArray(new String[cityList
								.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// cityList mirrors cities in order, so which maps straight to the
								// tapped name.
								cityStr = cityList.get(which);
								tvCity.setText(cityStr);
							}
						}).setNegativeButton(R.string.content_cancel, null)
				.show();
	}
}
