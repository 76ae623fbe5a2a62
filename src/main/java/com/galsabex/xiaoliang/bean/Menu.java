/*
 * One side-menu entry: an icon resource, a label, and a flag for showing a hint mark.
 */
package com.galsabex.xiaoliang.bean;

/**
 * 侧边菜单的一项
 */
public class Menu {
	public int icon;
	public String name;
	public boolean isShow;// 是否显示提示

	public Menu(int icon, String name, Boolean isShow) {
		this.icon = icon;
		this.name = name;
		this.isShow = isShow;
	}
}
