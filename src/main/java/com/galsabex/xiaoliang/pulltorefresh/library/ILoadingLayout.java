package com.galsabex.xiaoliang.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the pull-to-refresh loading view. There is one label for each state (pulling,
 * release, refreshing), plus a last-updated line, a typeface and an image.
 */
public interface ILoadingLayout {

	/**
	 * Set Label in the "Pull to Refresh" State
	 * 
	 * @param label
	 *            - The Label to display
	 */
	public void setPullLabel(CharSequence label);

	/**
	 * Set Label in the "Refreshing" State
	 * 
	 * @param label
	 *            - The Label to display
	 */
	public void setRefreshingLabel(CharSequence label);

	/**
	 * Set Label in the "Release to Refresh" State
	 * 
	 * @param label
	 *            - The Label to display
	 */
	public void setReleaseLabel(CharSequence label);

	/**
	 * Set the Typeface that is used for all of the Text's in this View
	 * 
	 * @param tf
	 *            - Typeface
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * Call this to set the Last Updated Text
	 * 
	 * @param label
	 *            - Label to set
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置加载时显示的图片
	 * 
	 * @param drawable
	 *            - 新的图片
	 */
	public void setLoadingDrawable(Drawable drawable);

}
