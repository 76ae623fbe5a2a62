/*
 * Reads province and city rows through ORMLite DAOs taken from AreaHelper's shared instance. The
 * constructor fetches both DAOs once, and each query method catches SQLException, prints it and
 * returns null instead of a list, so callers must check for null.
 */
package com.galsabex.xiaoliang.dao;

import android.content.Context;

import com.galsabex.xiaoliang.bean.City;
import com.galsabex.xiaoliang.bean.Province;
import com.galsabex.xiaoliang.util.AreaHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * 地区数据操作
 * 
 */
public class AreaDao {

	private Dao<Province, Integer> provinceDao;
	private Dao<City, Integer> cityDao;

	public AreaDao(Context context) {
		try {
			this.provinceDao = AreaHelper.getInstance(context).getDao(
					Province.class);
			this.cityDao = AreaHelper.getInstance(context).getDao(City.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有省份
	 * 
	 * @return
	 */
	public List<Province> getProvinces() {
		List<Province> provinces = null;
		try {
			provinces = provinceDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return provinces;
	}

	/**
	 * 根据省份的id获得城市的数据
	 * 
	 * @param proId
	 * @return
	 */
	public List<City> getCities(int proId) {
		List<City> cities = null;
		try {
			// Matches rows whose provinceid column equals proId; an id with no cities gives an
			// empty list, not null.
			cities = cityDao.queryForEq("provinceid", proId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cities;
	}
}
