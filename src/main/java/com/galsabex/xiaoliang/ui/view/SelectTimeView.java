/*
 * A compound view for picking one of three options: it inflates select_time_view and keeps one
 * marker image showing under the chosen option image. Tapping a different option slides the
 * current marker sideways to the tapped image over 300 ms. When the slide ends, only the target
 * marker is shown, selectImageView is updated, and the listener gets index 0, 1 or 2. The
 * clickable flag is cleared at animation start and set again at its end, so taps made mid-slide
 * are ignored. setSelect moves the marker instantly, with no animation and no callback.
 */
package com.galsabex.xiaoliang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsabex.xiaoliang.R;

public class SelectTimeView extends LinearLayout {

	private LayoutInflater inflater = null;
	/**
	 * Each option has a tappable image and a marker image; after a slide or a setSelect call, only
	 * the chosen option's marker is VISIBLE.
	 */
	private ImageView dayImageView, selectDayImageView;
	private ImageView tomorrowImageView, selectTomorrowImageView;
	private ImageView dayAfterTomorrowImageView, selectDayAfterTomorrowImageView;
	/**
	 * The marker currently shown and the view that moves on the next tap; it always refers to one
	 * of the three marker views, and comparing it by reference tells whether a tap hits the option
	 * already chosen.
	 */
	private ImageView selectImageView;
	
	private boolean clickable = true;// 设置该控件是否点击，动画结束后方可点击
	private TranslateAnimation startTranslateAnimation = null;
	/**
	 * Length in milliseconds of every marker slide.
	 */
	private Long durationMillis = 300L;
	private Float endX = 0.0f;
	/**
	 * Reused buffers for getLocationOnScreen, which fills them as [x, y] in screen pixels; only
	 * index 0 is read.
	 */
	private int[] moveLocation = new int[2];
	private int[] endLocation = new int[2];

	/**
	 * Must be set before the first slide ends, because each onAnimationEnd calls it directly.
	 */
	private OnSelectTimeListener onSelectTimeListener;

	public interface OnSelectTimeListener {
		/**
		 * position is 0, 1 or 2 for dayImageView, tomorrowImageView and dayAfterTomorrowImageView,
		 * sent only after the slide finishes.
		 */
		void selectListener(int position);
	}
	public SelectTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// initView must run first, since initListener attaches to the views it looks up.
		initView(context);
		initListener();
	}

	public SelectTimeView(Context context) {
		super(context);

		initView(context);
		initListener();
	}

	private void initView(Context context) {
		inflater = LayoutInflater.from(context);
		// With attachToRoot true the layout's children become children of this view, so the
		// findViewById calls below search them.
		inflater.inflate(R.layout.select_time_view, this, true);
		dayImageView = (ImageView) findViewById(R.id.imageView_choose_today);
		tomorrowImageView = (ImageView) findViewById(R.id.imageView_choose_tomorrow);
		dayAfterTomorrowImageView = (ImageView) findViewById(R.id.imageView_choose_theDyaOfTomorrow);
		
		selectDayImageView = (ImageView) findViewById(R.id.imageView_select_today);
		// The view starts at index 0: its marker is made visible and becomes selectImageView,
		// while the other two markers keep the visibility the layout gives them.
		selectDayImageView.setVisibility(View.VISIBLE);
		
		selectTomorrowImageView = (ImageView) findViewById(R.id.imageView_select_tomorrow);
		selectDayAfterTomorrowImageView = (ImageView) findViewById(R.id.imageView_select_theDyaOfTomorrow);
		
		selectImageView = selectDayImageView;
	}

	private void initListener() {
		dayImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores the tap while a slide runs or when option 0 is already chosen.
				if (clickable && (selectDayImageView != selectImageView)) {

					selectImageView.getLocationOnScreen(moveLocation);
					dayImageView.getLocationOnScreen(endLocation);

					// Horizontal distance between the left edges of the current marker and the
					// tapped image. For example, a marker at x=280 and an image at x=40 give endX
					// = -240.0f, a 240 px slide to the left. The int difference becomes a float
					// through its decimal text.
					endX = Float.parseFloat(new StringBuilder().append(
							endLocation[0] - moveLocation[0]).toString());

					// Moves along x only, starting from the marker's own spot; no fill-after is
					// set, so the view returns to its layout place when the animation ends, and
					// the end callback swaps which marker is shown instead.
					startTranslateAnimation = new TranslateAnimation(0.0f,
							endX.floatValue(), 0f, 0f);
					startTranslateAnimation.setDuration(durationMillis);
					// true makes the animations in the set share one interpolator.
					AnimationSet startSet = new AnimationSet(true);
					startSet.addAnimation(startTranslateAnimation);
					startSet.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							selectDayImageView.setVisibility(View.INVISIBLE);
							selectTomorrowImageView
									.setVisibility(View.INVISIBLE);
							selectDayAfterTomorrowImageView.setVisibility(View.INVISIBLE);

							// Blocks taps until onAnimationEnd re-enables them.
							clickable = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							clickable = true;

							// Shows only the target marker and records it before the listener
							// runs, so the view's state is settled when the index is reported.
							selectDayImageView.setVisibility(View.VISIBLE);
							selectTomorrowImageView
									.setVisibility(View.INVISIBLE);
							selectDayAfterTomorrowImageView.setVisibility(View.INVISIBLE);							
							selectImageView = selectDayImageView;
							onSelectTimeListener.selectListener(0);
						}
					});
					// The old marker is the view that animates; the target marker only appears
					// once the slide ends.
					selectImageView.startAnimation(startSet);
				}
			}
		});

		tomorrowImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the option 0 handler, aimed at option 1.
				if (clickable && (selectTomorrowImageView != selectImageView )) {

					selectImageView.getLocationOnScreen(moveLocation);
					tomorrowImageView.getLocationOnScreen(endLocation);

					endX = Float.parseFloat(new StringBuilder().append(
							endLocation[0] - moveLocation[0]).toString());

					startTranslateAnimation = new TranslateAnimation(0.0f,
							endX.floatValue(), 0f, 0f);
					startTranslateAnimation.setDuration(durationMillis);
					AnimationSet startSet = new AnimationSet(true);
					startSet.addAnimation(startTranslateAnimation);
					startSet.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {							
							clickable = false;
							
							selectDayImageView.setVisibility(View.INVISIBLE);
							selectTomorrowImageView.setVisibility(View.INVISIBLE);
							selectDayAfterTomorrowImageView.setVisibility(View.INVISIBLE); 
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							clickable = true;
							
							selectDayImageView.setVisibility(View.INVISIBLE);
							selectTomorrowImageView.setVisibility(View.VISIBLE);
							selectDayAfterTomorrowImageView.setVisibility(View.INVISIBLE);	
							
							selectImageView = selectTomorrowImageView;
							
							onSelectTimeListener.selectListener(1);
						}
					});
					selectImageView.startAnimation(startSet);
				}				
			}
		});		

		dayAfterTomorrowImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow again, aimed at option 2.
				if (clickable && (selectDayAfterTomorrowImageView != selectImageView)) {

					selectImageView.getLocationOnScreen(moveLocation);
					dayAfterTomorrowImageView.getLocationOnScreen(endLocation);

					endX = Float.parseFloat(new StringBuilder().append(
							endLocation[0] - moveLocation[0]).toString());

					startTranslateAnimation = new TranslateAnimation(0.0f,
							endX.floatValue(), 0f, 0f);
					startTranslateAnimation.setDuration(durationMillis);
					AnimationSet startSet = new AnimationSet(true);
					startSet.addAnimation(startTranslateAnimation);
					startSet.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {							
							clickable = false;
							
							selectDayImageView.setVisibility(View.INVISIBLE);
							selectTomorrowImageView.setVisibility(View.INVISIBLE);
							selectDayAfterTomorrowImageView.setVisibility(View.INVISIBLE); 
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							clickable = true;
							
							selectDayImageView.setVisibility(View.INVISIBLE);
							selectTomorrowImageView.setVisibility(View.INVISIBLE);
							selectDayAfterTomorrowImageView.setVisibility(View.VISIBLE);	
							
							selectImageView = selectDayAfterTomorrowImageView;
							
							onSelectTimeListener.selectListener(2);
						}
					});
					selectImageView.startAnimation(startSet);
				}				
			}
		});
	}
	
	/**
	 * Sets the selection at once: no slide, no listener call, and clickable is left as it is; any
	 * value other than 0, 1 or 2 changes nothing.
	 */
	public void setSelect(int day) {
		//0，今天；1，明天；2，后天
		switch (day) {
			case 0://0，今天
				selectDayImageView.setVisibility(View.VISIBLE);
				selectTomorrowImageView.setVisibility(View.INVISIBLE);
				selectDayAfterTomorrowImageView.setVisibility(View.INVISIBLE);
				selectImageView = selectDayImageView;
				break;
			case 1://1，明天
				selectDayImageView.setVisibility(View.INVISIBLE);
				selectTomorrowImageView.setVisibility(View.VISIBLE);
				selectDayAfterTomorrowImageView.setVisibility(View.INVISIBLE);
				selectImageView = selectTomorrowImageView;
				break;
			case 2://2，后天
				selectDayImageView.setVisibility(View.INVISIBLE);
				selectTomorrowImageView.setVisibility(View.INVISIBLE);
				selectDayAfterTomorrowImageView.setVisibility(View.VISIBLE);
				selectImageView = selectDayAfterTomorrowImageView;
				break;
		default:
			break;
		}
	}
	
	public void setOnSelectTimeListener(OnSelectTimeListener onSelectTimeListener) {
		this.onSelectTimeListener = onSelectTimeListener;
	}
}
