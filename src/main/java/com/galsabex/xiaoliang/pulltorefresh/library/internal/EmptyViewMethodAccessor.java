/*
 * Lets an implementing class expose two separate methods for setting its empty view.
 */
package com.galsabex.xiaoliang.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
