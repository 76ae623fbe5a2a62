/*
 * Keeps a single SQLite database of provinces and cities, created through OrmLite, and fills it
 * once from the asset area.txt when the database is first created. getInstance hands out one
 * shared helper built on the application context. onCreate creates both tables and imports every
 * line in the same pass, so the data exists before any Dao reads it.
 */
package com.galsabex.xiaoliang.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galsabex.xiaoliang.bean.City;
import com.galsabex.xiaoliang.bean.Province;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 地区(省、市)数据库，首次创建时从 assets/area.txt 导入
 *
 */
public class AreaHelper extends OrmLiteSqliteOpenHelper {

	private static AreaHelper helper = null;
	private Context context;

	private AreaHelper(Context context) {
		super(context, "area.db", null, 1);
		this.context = context;
	}

	public static synchronized AreaHelper getInstance(Context context) {
		if (helper == null) {
			// The application context outlives any Activity, so the shared helper holds no screen.
			helper = new AreaHelper(context.getApplicationContext());
		}
		return helper;
	}

	/**
	 * area.txt: one province a line, its name then its cities, separated by spaces. The line
	 * number (from 1) is the provinceid.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Province.class);
			TableUtils.createTable(connectionSource, City.class);
			Dao<Province, Integer> provinceDao = getDao(Province.class);
			Dao<City, Integer> cityDao = getDao(City.class);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("area.txt"), "UTF-8"));
			String line;
			// The counter advances only on non-blank lines, so a first line "A B C" becomes
			// province A with id 1 and cities B and C under id 1.
			int provinceid = 0;
			while ((line = reader.readLine()) != null) {
				String[] names = line.trim().split(" +");
				if (names[0].length() == 0) {
					continue;
				}
				provinceid++;
				// A raw insert gives the row this explicit provinceid, which the cities created
				// below refer to.
				provinceDao.updateRaw("INSERT INTO province (provinceid, province) VALUES (?, ?)",
						String.valueOf(provinceid), names[0]);
				for (int i = 1; i < names.length; i++) {
					cityDao.create(new City(provinceid, names[i], null));
				}
			}
			reader.close();
		} catch (Exception e) {
			// Wrapping the failure makes database creation fail instead of leaving half-filled
			// tables.
			throw new RuntimeException("地区数据导入失败", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
	}
}
