/*
 * Stacks two full-size FrameLayouts, behind for the menu and above for the content, and switches
 * between them at once by translating above horizontally. Opening shows behind, shifts above to
 * the right and calls the open listener; closing undoes this and calls the close listener. While
 * the menu is open, this view takes touches on the shifted content. Drawing adds an optional
 * canvas transform for the menu and a shadow along the content's edge.
 */
package com.galsabex.xiaoliang.ui.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧边栏: the menu (behind) lies under the content (above). Opening moves the content to the
 * right so that only behindOffset of it stays visible; a tap on that part closes the menu.
 */
public class SlidingMenu extends FrameLayout {

	public interface CanvasTransformer {
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenListener {
		public void onOpen();
	}

	public interface OnCloseListener {
		public void onClose();
	}

	/**
	 * behind is added first, so it draws under above. menuShowing is the single flag that the
	 * show, touch and draw methods all read.
	 */
	private final FrameLayout behind, above;
	private boolean menuShowing = false;
	private int behindOffset, shadowWidth;
	private Drawable shadowDrawable;
	private CanvasTransformer canvasTransformer;
	private OnOpenListener onOpenListener;
	private OnCloseListener onCloseListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		// Only the content is visible until showMenu is called.
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		above.removeAllViews();
		above.addView(view, params);
	}

	public void setMenu(View view, ViewGroup.LayoutParams params) {
		behind.removeAllViews();
		behind.addView(view, params);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (!menuShowing) {
			menuShowing = true;
			behind.setVisibility(VISIBLE);
			// For example, with a width of 1080 px and a behindOffset of 200 px, the content moves
			// 880 px right and 200 px of it stays on screen. getWidth is 0 before layout, and
			// onSizeChanged reapplies the offset once the size is known.
			above.setTranslationX(getWidth() - behindOffset);
			if (onOpenListener != null) {
				onOpenListener.onOpen();
			}
		}
	}

	public void showContent() {
		if (menuShowing) {
			menuShowing = false;
			behind.setVisibility(INVISIBLE);
			above.setTranslationX(0);
			if (onCloseListener != null) {
				onCloseListener.onClose();
			}
		}
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			above.setTranslationX(w - behindOffset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches are taken from the children only while open and only at or right of the
		// content's left edge, so the menu itself stays usable.
		return menuShowing && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!menuShowing || ev.getX() < above.getTranslationX()) {
			return false;
		}
		// Down and move events are consumed so the gesture stays here; only the finger lift closes
		// the menu.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child != behind || canvasTransformer == null) {
			return super.drawChild(canvas, child, drawingTime);
		}
		canvas.save();
		// percentOpen is only 0 or 1, since the menu has no gradual opening.
		canvasTransformer.transformCanvas(canvas, menuShowing ? 1 : 0);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return result;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadowDrawable != null) {
			int right = (int) above.getTranslationX();
			// The shadow spans shadowWidth pixels left of the content's edge over the full height.
			// It is drawn after the children so it lies on top.
			shadowDrawable.setBounds(right - shadowWidth, 0, right, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams params = (LayoutParams) behind.getLayoutParams();
		// The right margin keeps the menu out of the strip that the content still covers when the
		// menu is open.
		params.rightMargin = behindOffset;
		behind.setLayoutParams(params);
	}

	/** No effect: the menu opens and closes at once, without fading. */
	public void setFadeDegree(float degree) {
	}

	/** No effect: the menu opens and closes at once, without scrolling. */
	public void setBehindScrollScale(float scale) {
	}

	/** No effect: upstream 0 margin, 1 fullscreen, 2 none; no swipe opens the menu here. */
	public void setTouchModeAbove(int mode) {
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		canvasTransformer = transformer;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}
}
