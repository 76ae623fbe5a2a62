/*
 * A popup with a cylinder-style TimeWheelView for picking a day, hour and minute. It spans the
 * full width and is as tall as its layout. The constructor inflates the layout, binds the wheel
 * and two buttons, and routes both buttons through one handler. Callers preset the wheel with
 * setTime, can watch it scroll through setOnTimeChangeListener, and receive the final choice
 * through OnTimeClickListener when determine is tapped. Either button closes the popup.
 */
package com.galsabex.xiaoliang.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.ui.view.TimeWheelView;

public class ChooseDatePopupWindow extends PopupWindow{
	
	private View popView=null;
	//圆柱滚轮
	private TimeWheelView timeWheelView=null;
	private Button btnCancel;
	private Button btnDetermine;
	
	private View.OnClickListener clickListener;
	
	private OnTimeClickListener timeClickListener;
	public ChooseDatePopupWindow(Context context) {
		super(context);
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		popView=inflater.inflate(R.layout.popupwindow_choose_date, null);
		initView();
		initListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		super.setFocusable(true);
		super.setBackgroundDrawable(new BitmapDrawable());
		this.setWidth(LayoutParams.FILL_PARENT);
		// WRAP_CONTENT height, unlike the full-screen popups, so the window is only as tall as the
		// wheel layout.
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setContentView(popView);
		
		btnCancel=(Button) popView.findViewById(R.id.button_cancel);
		btnDetermine=(Button) popView.findViewById(R.id.button_determine);
		timeWheelView=(TimeWheelView) popView.findViewById(R.id.timeWheelView_choose_date);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener(){
		clickListener=new MyClickListener();
		btnCancel.setOnClickListener(clickListener);
		btnDetermine.setOnClickListener(clickListener);
	}

	/**
	 * The listener is handed straight to the wheel and not kept here, so the wheel owns it.
	 */
	public void setOnTimeChangeListener(TimeWheelView.OnTimeChangeListener onTimeChangeListener){
		timeWheelView.setOnTimeChangeListener(onTimeChangeListener);
	}
	
	public void setOnTimeClickListener(OnTimeClickListener timeClickListener){
		this.timeClickListener=timeClickListener;
	}

	/**
	 * Receives the wheel's values at the moment determine is tapped.
	 */
	public static interface OnTimeClickListener{
		public void onTimeClick(int day,int hour,int minute);
	}



	/**
	 * Presets the wheel so that it opens on the given time. Day, hour and minute are applied in
	 * that order.
	 */
	public void setTime(int day,int hour,int minute){
		timeWheelView.setDay(day);
		timeWheelView.setHour(hour);
		timeWheelView.setMinute(minute);
	}


	private final class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v==btnDetermine){
				if(timeClickListener!=null){
					// The values are read from the wheel at tap time rather than cached, so they
					// reflect the last scroll.
					timeClickListener.onTimeClick(timeWheelView.getDay(),timeWheelView.getHour(),timeWheelView.getMinute());
				}
			}
			// Reached by cancel as well, which closes the popup without notifying anyone.
			dismiss();
		}
		
	}
	

}
