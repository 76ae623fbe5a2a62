package com.galsabex.xiaoliang.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载容器: a vertical LinearLayout around the refreshable view. Pulling down at the
 * top (or setRefreshing) runs onPullDownToRefresh, pulling up or scrolling to the end runs
 * onPullUpToRefresh; until onRefreshComplete no other refresh starts.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		BOTH
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private Mode mode = Mode.BOTH;
	private OnRefreshListener2<T> refreshListener;
	private boolean refreshing = false;
	/** header (pull down) and footer (pull up) of the refreshable view */
	protected final LoadingLayout headerLayout, footerLayout;
	/** pull distance in px that starts a refresh */
	private final float pullDistance;
	private float downY;
	private boolean pullFromStart;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = 60 * getResources().getDisplayMetrics().density;
		headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		footerLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the inner view; headerLayout and footerLayout are ready to be placed in it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The inner view shows its first item at its top edge. */
	protected abstract boolean isReadyForPullStart();

	/** The inner view shows its last item at its bottom edge. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return headerLayout;
	}

	/**
	 * Shows the refreshing header and runs the pull-down listener, unless a refresh is running.
	 * 
	 * @param doScroll
	 *            upstream: scroll to the header; the header here is shown at once
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!refreshing) {
			refresh(true);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		headerLayout.hide();
		footerLayout.hide();
	}

	/** Called by subclasses when the user has scrolled to the end. */
	protected final void onLastItemVisible() {
		if (!refreshing && mode == Mode.BOTH) {
			refresh(false);
		}
	}

	private void refresh(boolean pullDown) {
		refreshing = true;
		(pullDown ? headerLayout : footerLayout).showRefreshing();
		if (refreshListener != null) {
			if (pullDown) {
				refreshListener.onPullDownToRefresh(this);
			} else {
				refreshListener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!refreshing && mode == Mode.BOTH) {
			float dy = ev.getY() - downY;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				pullFromStart = isReadyForPullStart();
				break;
			case MotionEvent.ACTION_MOVE:
				if (pullFromStart && dy > 0) {
					headerLayout.showPull(dy >= pullDistance);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (pullFromStart && dy >= pullDistance) {
					refresh(true);
				} else if (dy <= -pullDistance && isReadyForPullEnd()) {
					refresh(false);
				} else {
					headerLayout.hide();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				headerLayout.hide();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Loading row: a wrapper whose content is GONE (height 0) while idle.
	 */
	protected static final class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final LinearLayout content;
		private final TextView tvLabel, tvLastUpdated;
		private CharSequence pullLabel, releaseLabel, refreshingLabel;

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
				CharSequence refreshingLabel) {
			super(context);
			this.pullLabel = pullLabel;
			this.releaseLabel = releaseLabel;
			this.refreshingLabel = refreshingLabel;
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			content = new LinearLayout(context);
			content.setOrientation(VERTICAL);
			content.setPadding(0, padding, 0, padding);
			tvLabel = new TextView(context);
			tvLabel.setGravity(Gravity.CENTER);
			tvLabel.setTextSize(15);
			tvLabel.setTextColor(0xff6e6e6e);
			tvLastUpdated = new TextView(context);
			tvLastUpdated.setGravity(Gravity.CENTER);
			tvLastUpdated.setTextSize(12);
			tvLastUpdated.setTextColor(0xff9e9e9e);
			tvLastUpdated.setVisibility(GONE);
			content.addView(tvLabel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			content.addView(tvLastUpdated, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			hide();
		}

		void showPull(boolean release) {
			tvLabel.setText(release ? releaseLabel : pullLabel);
			content.setVisibility(VISIBLE);
		}

		void showRefreshing() {
			tvLabel.setText(refreshingLabel);
			content.setVisibility(VISIBLE);
		}

		void hide() {
			content.setVisibility(GONE);
		}

		@Override
		public void setPullLabel(CharSequence label) {
			pullLabel = label;
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label;
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			tvLabel.setTypeface(tf);
			tvLastUpdated.setTypeface(tf);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			tvLastUpdated.setText(label);
			tvLastUpdated.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			tvLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}
}
