/*
 * Installs a SlidingMenu as the window content in onCreate. The three setContentView overloads
 * then feed its content layer, and the three setBehindContentView overloads feed its menu layer;
 * the int and View forms end in the View-plus-params form. Subclasses must call super.onCreate
 * before setting content, because mSlidingMenu is created there. Show, hide and toggle calls go
 * straight to the SlidingMenu.
 */
package com.galsabex.xiaoliang.ui.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galsabex.xiaoliang.ui.slidingmenu.lib.SlidingMenu;

/**
 * FragmentActivity whose window holds a SlidingMenu: setContentView fills the content (above),
 * setBehindContentView the menu (behind). Back closes an open menu.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// super.setContentView is used so the menu view goes to the window rather than into its
		// own content layer.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the root's layout params, so the MATCH_PARENT params
		// below apply instead.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		mSlidingMenu.setContent(v, params);
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams) {
		mSlidingMenu.setMenu(v, layoutParams);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/** There is no secondary (right) menu: shows the only one. */
	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	/** No effect: the themes used have no action bar to slide. */
	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up and is consumed only while the menu is open; otherwise the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
