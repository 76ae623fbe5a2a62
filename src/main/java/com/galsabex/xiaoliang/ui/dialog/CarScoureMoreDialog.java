/*
 * Filter dialog for vehicle listings. Tapping the time row opens a date picker and tapping the
 * type row opens a list from the car_type array; each writes its choice into that row's TextView.
 * The choose button reads those two texts plus the rating bar value, passes them to the
 * OnMoreSelectListener, then dismisses. Because the texts are read back from the views, whatever
 * the layout shows initially is reported if nothing was picked.
 */
package com.galsabex.xiaoliang.ui.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.Order;

import java.util.Calendar;

/**
 * 车源的更多筛选对话框
 * 
 */
public class CarScoureMoreDialog extends Dialog{
	/** 上下文 */
	private Context context;
	/** 时间 */
	private RelativeLayout rlMoreTime;
	/** 车类型 */
	private RelativeLayout rlMoreType;
	/** 车主评价评分 */
	private RatingBar rbMoreAppraisal = null;
	/** 时间内容 */
	public TextView tvMoreTime;
	/** 车辆类型内容 */
	public TextView tvMoreType;
	/** 选择按钮 */
	private Button btMoreChoose;
	public String MoreTime = null;//内容
	public String MoreType = null;
	
	
	private Order order=new Order();
	
	
	private OnMoreSelectListener selectListener =null;
	
	public CarScoureMoreDialog(Context ctx) {
		super(ctx,R.style.DialogTheme);
		context=ctx;
		initData();
		initView();
		initListener();
	}

	private void initData() {

	}

	private void initView() {
		setContentView(R.layout.dialog_more_choose);
		rlMoreTime = (android.widget.RelativeLayout) findViewById(R.id.relativeLayout_more_time);
		rlMoreType = (android.widget.RelativeLayout) findViewById(R.id.relativeLayout_more_type);
		rbMoreAppraisal = (RatingBar)findViewById(R.id.ratingBar_more_appraisal);
		
		tvMoreTime = (TextView) findViewById(R.id.textView_more_time);
		tvMoreType = (TextView) findViewById(R.id.textView_more_type);
		
		btMoreChoose = (Button) findViewById(R.id.button_more_choose);
	}

	/**
	 * Every clickable row and the button share one handler that branches on the clicked view.
	 */
	private void initListener() {
		CarScoureMore carScoureMore = new CarScoureMore();
		btMoreChoose.setOnClickListener(carScoureMore);
		rlMoreTime.setOnClickListener(carScoureMore);
		rlMoreType.setOnClickListener(carScoureMore);
	}
	
	private final class CarScoureMore implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v==rlMoreTime){
				showDateDlg();
			}else if(v==rlMoreType){
				dlgChooseCarType();
			}else if(v==btMoreChoose){
				// Without a listener the button only closes the dialog.
				if(selectListener!=null){
					selectListener.onMoreSelect(tvMoreTime.getText().toString(),
													tvMoreType.getText().toString(),
													rbMoreAppraisal.getRating());
				}
				dismiss();
			}
		}
	}
	
	/**
	 * 获取选取到的值
	 * 
	 * @param l
	 */
	public void setOnMoreSelectListener(OnMoreSelectListener l) {
		selectListener = l;
	}
	
	public interface OnMoreSelectListener {
		void onMoreSelect(String time ,String type ,float appraisal);
	}
	
	/** 显示日期对话框 */
	private void showDateDlg() {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based, hence the +1. Parts are not zero-padded, so the fifth
				// day of the third month yields year-3-5.
				String strTime = year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth;
				tvMoreTime.setText(strTime);
			}
		};

		// The picker opens on the current date.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dateDialog = new DatePickerDialog(context, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}
	// 选择车辆类型
		private void dlgChooseCarType() {
			final String[] carTypes = getContext().getResources()
					.getStringArray(R.array.car_type);
			new AlertDialog.Builder(context)
					.setTitle("选择车型")
					.setItems(carTypes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes carTypes directly because setItems lists the array in
							// its own order.
							tvMoreType.setText(carTypes[which]);
							order.carType = carTypes[which];
						}
					}).setNegativeButton(R.string.content_cancel, null).show();
		}
}
