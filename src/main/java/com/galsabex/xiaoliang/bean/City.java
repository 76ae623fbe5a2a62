/*
 * A row of the city table, read through ORMLite. provinceid links it to a Province row. The
 * province field is not a column and is set only by the three-argument constructor.
 */
package com.galsabex.xiaoliang.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 城市(地区数据库), 按provinceid属于某个省
 */
@DatabaseTable(tableName = "city")
public class City {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int provinceid;
	@DatabaseField
	private String city;
	private Province province;

	public City() {
	}

	public City(int provinceid, String city, Province province) {
		this.provinceid = provinceid;
		this.city = city;
		this.province = province;
	}

	public String getCity() {
		return city;
	}
}
