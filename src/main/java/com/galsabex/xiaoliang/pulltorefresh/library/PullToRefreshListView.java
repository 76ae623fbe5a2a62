package com.galsabex.xiaoliang.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galsabex.xiaoliang.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh ListView. The loading header is the list's only header row, so item positions
 * seen by item listeners start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// attrs also carry this view's id; the inner list takes another one
		lv.setId(android.R.id.list);
		lv.addHeaderView(headerLayout, null, false);
		lv.addFooterView(footerLayout, null, false);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// a list that fits on the screen loads more by pulling up only
				if (scrollState == SCROLL_STATE_IDLE && isReadyForPullEnd() && !isReadyForPullStart()) {
					onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		return lv.getFirstVisiblePosition() == 0
				&& (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int count = lv.getChildCount();
		return lv.getLastVisiblePosition() >= lv.getCount() - 1
				&& (count == 0 || lv.getChildAt(count - 1).getBottom() <= lv.getHeight()
						- lv.getPaddingBottom());
	}

	private final class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
