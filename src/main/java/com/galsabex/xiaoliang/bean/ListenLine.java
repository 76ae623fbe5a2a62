/*
 * A route that a logistics company listens for orders on, from start province and city to
 * destination, with contact numbers.
 */
package com.galsabex.xiaoliang.bean;

import java.io.Serializable;

/**
 * 物流公司的听单线路
 */
public class ListenLine implements Serializable {
	private static final long serialVersionUID = 1L;

	public Driver driver;
	public String startPointProvince;
	public String startPointCity;
	public String destinationProvince;
	public String destinationCity;
	public String startPointDetailPosition;
	public String destinationDetailPosition;
	public String mobile;
	public String tel;
}
