/*
 * A full-screen, focusable popup for an immediate shipment. It has fields for total price,
 * kilometres, weight and vehicle model, plus cancel, delivery and calculate-price buttons. The
 * constructor inflates the layout, binds the widgets, and attaches one shared click handler to all
 * three buttons. Only calculate-price reaches the caller, through FillShipImmediatelyClickListner.
 * Every tap, whichever button, closes the popup after any callback runs.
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

public class FillShipImmediatelyPopupwindow extends PopupWindow {

	private Activity activity;
	private View popView;
	private Button btnCancel;
	private Button btnDelivery;
	private EditText etTotalPrice;
	private EditText etKilometer;
	private EditText etWeight;
	private EditText etModels;
	private Button btnCalculatePrice;
	
	private FillShipImmediatelyClickListner fillShipImmediatelyClickListener;
	
	private View.OnClickListener clickListener;
	
	/**
	 * The layout must be inflated before initView looks up its children, and initListener needs
	 * the buttons bound by initView.
	 */
	public FillShipImmediatelyPopupwindow(Activity activity) {
		super(activity);
		this.activity=activity;
		LayoutInflater layoutInflater=(LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		popView=layoutInflater.inflate(R.layout.popupwindow_fill_ship_immediately, null);
		initView();
		initListener();
	}

	private void initView() {
		super.setFocusable(true);
		super.setBackgroundDrawable(new BitmapDrawable());
		// Fills the parent in both directions, so the popup covers the window it is shown over.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setContentView(popView);
		
		btnCancel=(Button) popView.findViewById(R.id.button_cancel);
		btnDelivery=(Button) popView.findViewById(R.id.button_delivery);
		etTotalPrice=(EditText) popView.findViewById(R.id.editText_totalPrice);
		etKilometer=(EditText) popView.findViewById(R.id.editText_kilometer);
		etWeight=(EditText) popView.findViewById(R.id.editText_weight);
		etModels=(EditText) popView.findViewById(R.id.editText_models);
		btnCalculatePrice=(Button) popView.findViewById(R.id.button_calculatePrice);
	}
	
	private void initListener(){
		clickListener=new MyClickListener();
		btnCancel.setOnClickListener(clickListener);
		btnDelivery.setOnClickListener(clickListener);
		// All three buttons share one listener instance, and onClick tells them apart by comparing
		// the view's identity with each field.
		btnCalculatePrice.setOnClickListener(clickListener);
	}
	
	/**
	 * If this is never set, or is set to null, a calculate-price tap only closes the popup.
	 */
	public void setFillShipImmediatelyClickListener(
			FillShipImmediatelyClickListner fillShipImmediatelyClickListener) {
		this.fillShipImmediatelyClickListener = fillShipImmediatelyClickListener;
	}

	/**
	 * calculatePrice takes no arguments, so no field values from this popup reach the caller
	 * through it.
	 */
	public static interface FillShipImmediatelyClickListner{
		void calculatePrice();
	}


	private final class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The cancel and delivery branches run nothing of their own; both continue to the
			// dismiss below.
			if(v==btnCancel){
				
			}else if(v==btnDelivery){
				
			}else if(v==btnCalculatePrice){
				if(fillShipImmediatelyClickListener!=null){
					fillShipImmediatelyClickListener.calculatePrice();
				}
			}
			// Because the popup closes after calculatePrice returns, anything the callback shows
			// next appears once this popup is gone.
			dismiss();
		}
		
	}

	
}
