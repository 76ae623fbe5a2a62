/*
 * A row of the province table, read through ORMLite; provinceid is the primary key that
 * City.provinceid points to.
 */
package com.galsabex.xiaoliang.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 省份(地区数据库)
 */
@DatabaseTable(tableName = "province")
public class Province {
	@DatabaseField(id = true)
	private int provinceid;
	@DatabaseField
	private String province;

	public Province() {
	}

	public int getProvinceid() {
		return provinceid;
	}

	public String getProvince() {
		return province;
	}
}
