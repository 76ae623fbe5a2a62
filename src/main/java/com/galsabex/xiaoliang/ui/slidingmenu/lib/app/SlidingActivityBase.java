package com.galsabex.xiaoliang.ui.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.galsabex.xiaoliang.ui.slidingmenu.lib.SlidingMenu;

/**
 * SlidingActivity 基类.
 */
public interface SlidingActivityBase {

	/**
	 * 显示左侧菜单
	 */
	public void showMenu();

	/**
	 * 显示右侧导航
	 */
	public void showSecondaryMenu();

	/**
	 * 显示内容区域
	 */
	public void showContent();
	
	/**
	 * 切换当前菜单显示
	 */
	public void toggle();
	
	/**
	 * 设置左侧菜单的布局
	 * @param v 左侧菜单布局对象
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams);
	
	/**
	 * 设置左侧菜单的布局
	 * @param v 左侧菜单布局对象
	 */
	public void setBehindContentView(View v);
	
	/**
	 * 设置左侧菜单的布局
	 * @param id 左侧菜单的布局的资源ID
	 */
	public void setBehindContentView(int id);
	
	/**
	 * 获取菜单控制对象
	 * @return 菜单控制对象
	 */
	public SlidingMenu getSlidingMenu();
	
	/**
	 * 设置是否允许更新ActionBar
	 * @param enabled 是否允许更新
	 */
	public void setSlidingActionBarEnabled(boolean enabled);

}
