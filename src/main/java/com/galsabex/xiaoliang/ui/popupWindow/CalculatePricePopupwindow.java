/*
 * Shows an order's freight details in a full-screen, focusable popup and reports a submit tap to a
 * caller-supplied callback. The constructor inflates the layout, initView binds the widgets, and
 * initListener attaches one shared click handler to both buttons. setData fills the fields and
 * works only after construction, because the fields are bound in initView. Every button tap closes
 * the popup; submit first notifies the callback, if one is set.
 */
package com.galsabex.xiaoliang.ui.popupWindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.Order;

public class CalculatePricePopupwindow extends PopupWindow {

	private Activity activity;
	private View popView;
	private Button btnCancel;
	private EditText etMail;
	private EditText etIncome;
	private EditText etWeight;
	private EditText etCube;
	private EditText etTotalPrice;
	private Button btnSubmit;
	
	private CalculatePriceClickListner calculatePriceClickListener;
	
	private View.OnClickListener clickListener;
	
	/**
	 * The layout must be inflated before initView, which sets popView as the content and looks up
	 * its children. initListener must run last, because it needs the bound buttons.
	 */
	public CalculatePricePopupwindow(Activity activity) {
		super(activity);
		this.activity=activity;
		LayoutInflater layoutInflater=(LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		popView=layoutInflater.inflate(R.layout.popupwindow_calculate_price, null);
		initView();
		initListener();
	}

	private void initView() {
		super.setFocusable(true);
		// Focusable with a non-null background, so touches outside the popup and the Back key can
		// close it, as the note in ServicesPopupWindow explains.
		super.setBackgroundDrawable(new BitmapDrawable());
		// Both dimensions fill the parent, so the popup covers the whole window it is shown over.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setContentView(popView);
		
		btnCancel=(Button) popView.findViewById(R.id.button_cancel);
		etMail=(EditText) popView.findViewById(R.id.editText_mail);
		etIncome=(EditText) popView.findViewById(R.id.editText_income);
		etWeight=(EditText) popView.findViewById(R.id.editText_weight);
		etCube=(EditText) popView.findViewById(R.id.editText_cube);
		etTotalPrice=(EditText) popView.findViewById(R.id.editText_totalPrice);
		btnSubmit=(Button) popView.findViewById(R.id.button_submit);
	}
	
	private void initListener(){
		clickListener=new MyClickListener();
		btnCancel.setOnClickListener(clickListener);
		btnSubmit.setOnClickListener(clickListener);
	}
	
	
	/**
	 * 设置运费计算数据
	 * @param order
	 */
	public void setData(Order order){
		// Each address is built from its province, city and detail parts, in that order.
		etMail.setText(order.startPointProvince+order.startPointCity+order.startPointDetail);
		etIncome.setText(order.destinationProvince+order.destinationCity+order.destinationDetail);
		// A unit label follows the number after a space; for example, a weight of 12.5 shows as
		// "12.5 重量/KG".
		etWeight.setText(order.weight+" 重量/KG");
		etCube.setText(order.volume+" 体积/M");
		etTotalPrice.setText(order.price+" 元");
	}
	
	/**
	 * May be replaced at any time before a tap. If it is null, submit only closes the popup.
	 */
	public void setCalculatePriceClickListener(
			CalculatePriceClickListner calculatePriceClickListener) {
		this.calculatePriceClickListener = calculatePriceClickListener;
	}

	/**
	 * submit carries no data, so the caller must keep its own reference to the order it showed.
	 */
	public static interface CalculatePriceClickListner{
		void submit();
	}


	private final class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Cancel does nothing of its own; it falls through to the shared dismiss below.
			if(v==btnCancel){
				
			}else if(v==btnSubmit){
				if(calculatePriceClickListener!=null){
					calculatePriceClickListener.submit();
				}
			}
			// Runs after the callback for every button, so the callback executes while the popup
			// is still showing.
			dismiss();
		}
		
	}

	
}
