/*
 * Shows an order confirmation screen: onCreate inflates the layout, then initView looks up each
 * sender, recipient, goods, price, balance and payment view by id, and initListener attaches one
 * shared click handler plus a listener on the payment radio group. The only action the click
 * handler takes is closing the screen when the return arrow is tapped.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class SubmitOrderActivity extends Activity {

	/**
	 * One instance of MyClickListener is shared by the return arrow and the confirm button, and it
	 * tells them apart by view identity.
	 */
	private View.OnClickListener clickListener;				//点击事件
	
	private ImageView ivReturn;								//返回
	private TextView tvSentInfor;							//发件人
	private TextView tvSentName;							//发件人姓名
	private TextView tvSentPhone;							//发件人电话
	private TextView tvReceiveInfor;						//收件人
	private TextView tvReceiveName;							//收件人姓名
	private TextView tvReceivePhone;						//收件人电话
	private TextView tvGoodsName;							//物品名称
	private TextView tvRemarksInfor;						//备注
	private TextView tvSendTime;							//取件时间
	private TextView tvReferencePrice;						//参考价格
	private TextView tvPreferenPrice;						//优惠价格
	private TextView tvFreightInsurance;					//货物保价
	private TextView tvAccountBalance;						//账户余额
	private RadioGroup rgPayments;							//支付方式
	private RadioButton rbAlipay;							//支付宝
	private RadioButton rbCashDelivery;						//货到付款
	private Button btnConfirmPayment;						//确认支付
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		
		// The order matters: initListener dereferences the view fields, so it must follow
		// initView, or setOnClickListener would throw a NullPointerException.
		initData();
		initView();
		initListener();
		
	}

	
	private void initData() {
		
		
	}


	private void initView() {
		ivReturn = (ImageView)findViewById(R.id.imageView_return);
		tvSentInfor = (TextView)findViewById(R.id.textView_sentInformation);
		tvSentName = (TextView)findViewById(R.id.textView_sentName);
		tvSentPhone = (TextView)findViewById(R.id.textView_sentPhone);
		tvReceiveInfor = (TextView)findViewById(R.id.textView_receiveInformation);
		tvReceiveName = (TextView)findViewById(R.id.textView_receiveName);
		tvReceivePhone = (TextView)findViewById(R.id.textView_receivePhone);
		tvGoodsName = (TextView)findViewById(R.id.textView_goodsName);
		tvRemarksInfor = (TextView)findViewById(R.id.textView_remarksInformation);
		tvSendTime = (TextView)findViewById(R.id.textView_sendTime);
		tvReferencePrice = (TextView)findViewById(R.id.textView_referencePrice);
		tvPreferenPrice = (TextView)findViewById(R.id.textView_preferenPrice);
		tvFreightInsurance = (TextView)findViewById(R.id.textView_freightInsurance);
		tvAccountBalance = (TextView)findViewById(R.id.textView_accountBalance);
		rgPayments = (RadioGroup)findViewById(R.id.radioGroup_payments);
		rbAlipay = (RadioButton)findViewById(R.id.radioButton_alipay);
		rbCashDelivery = (RadioButton)findViewById(R.id.radioButton_cashDelivery);
		btnConfirmPayment = (Button)findViewById(R.id.button_confirmPayment);
	}
	
	private void initListener() {
		clickListener = new MyClickListener();
		ivReturn.setOnClickListener(clickListener);
		btnConfirmPayment.setOnClickListener(clickListener);
		// The RadioGroup calls this each time the checked button changes, with checkedId set to
		// the newly checked button's id, or -1 after clearCheck, which matches neither branch.
		rgPayments.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This compares against the ids the buttons actually carry from the layout rather
				// than against hard-coded values.
				if(checkedId == rbAlipay.getId()) {			//支付宝
					
				}
				else if(checkedId == rbCashDelivery.getId()) {	//货到付款方式
					
				}
			}
		});
	}
	
	private final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reference comparison works because the fields hold the same View objects that the
			// listener was attached to.
			if(v == ivReturn) {
				finish();
			}
		}
		
	}

}
