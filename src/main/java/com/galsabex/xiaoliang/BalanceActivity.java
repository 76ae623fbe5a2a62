/*
 * Shows the account's balance and tops it up through Alipay. onCreate loads the account id, then
 * asks TradeServer for the balance and displays it. Tapping the Alipay row parses the entered
 * amount and asks PayServer to create a recharge order. On a zero code, the order id and amount go
 * to the Alipay SDK on a worker thread. The SDK result comes back through mHandler on the main
 * thread, where status "9000" adds the amount to the displayed balance and other statuses show a
 * toast. rechargeMoney is shared between the tap and the result handler, so the handler uses
 * whatever amount was parsed last.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.PayUtil;
import com.alipay.sdk.pay.Result;
import com.google.gson.Gson;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.RechargeOrder;
import com.galsabex.xiaoliang.constant.ToastMsgConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.PayServer;
import com.galsabex.xiaoliang.netserver.TradeServer;
import com.galsabex.xiaoliang.util.StringUtils;

/**
 * 我的余额
 *
 */
public class BalanceActivity extends Activity {

	private TextView tvBalance;
	private EditText etMoney;
	private ImageView ivReturn;
	private LinearLayout llAlipay;

	private View.OnClickListener balanceClickListener;
	private String accountId;
	/**
	 * Holds the last balance read from the server plus any payments confirmed on this screen. The
	 * displayed text is derived from it.
	 */
	private double balance = 0.0d;
	/**
	 * Set on each tap of the Alipay row, and read again when the payment result arrives.
	 */
	private double rechargeMoney = 0.0d;
	private TradeServer tradeServer = new TradeServer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);

		initData();
		initView();
		initListener();
		// Runs after initData, because the request needs accountId.
		getData();
	}

	private void getData() {
		tradeServer.getBalance(accountId, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				if (netMessage.getCode() == 0) {
					// The balance arrives as a decimal string. It is kept in the field so that a
					// later successful payment can add to it without another request.
					balance = Double.parseDouble(netMessage.getData());
					tvBalance.setText(StringUtils.getNumberFormat(2, balance));
				}else{
					showToast(netMessage.getMsg());
				}
			}

			@Override
			public void onFailure(String error, String msg) {
				showToast(ToastMsgConstants.FailureMessage);
			}
		});

	}

	private void initData() {
		accountId = UserData.getAccountData(this).getAccountId();
	}

	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvBalance = (TextView) findViewById(R.id.textView_balance);
		etMoney = (EditText) findViewById(R.id.editText_money);
		llAlipay = (LinearLayout) findViewById(R.id.linearLayout_alipay);
	}

	private void initListener() {
		balanceClickListener = new BalanceClickListener();

		ivReturn.setOnClickListener(balanceClickListener);
		llAlipay.setOnClickListener(balanceClickListener);
	}

	private final class BalanceClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == ivReturn) {
				finish();
			} else if (v == llAlipay) {
				String moneyStr = etMoney.getText().toString();
				// Blank input is stopped here; text that is no number (a lone ".") is stopped
				// where it is parsed.
				if (TextUtils.isEmpty(moneyStr.trim())) {
					Toast.makeText(getApplicationContext(), "请输入金额",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						rechargeMoney = Double.parseDouble(moneyStr);
					} catch (NumberFormatException e) {
						Toast.makeText(getApplicationContext(), "请输入金额",
								Toast.LENGTH_LONG).show();
						return;
					}
					PayServer payServer = new PayServer();
					// The server creates the recharge order. Its JSON data is parsed into a
					// RechargeOrder, and only the order id travels on to Alipay.
					payServer.recharge(accountId, rechargeMoney,
							new NetMessageResponseHandler() {

								@Override
								public void onSuccess(NetMessage netMessage) {
									if (netMessage.getCode() == 0) {
										RechargeOrder order = new Gson()
												.fromJson(netMessage.getData(),
														RechargeOrder.class);
										// Gson returns null for empty data, so this branch catches
										// a response that carries no order.
										if (order != null) {
											Log.i("RechargeOrder", "RechargeOrder id="+order.id);
											aliPay(rechargeMoney, order.id);
										} else {
											showToast("充值订单出错，请重试！");
										}
									} else {
										showToast(netMessage.getMsg());
									}
								}

								@Override
								public void onFailure(String error, String msg) {
									showToast(msg+"");
								}
							});
				}
			}
		}
	}
	
	/**
	 * The what-code that tags payment results posted from the pay thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Built during activity construction with no Looper argument, so it binds to the main thread.
	 * handleMessage therefore runs there and may touch the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				Log.i("resultStatus", resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// For example, a balance of 10 and a recharge of 5.5 display the sum 15.5
					// through StringUtils, and the field then becomes 15.5. The balance is not
					// fetched again from the server.
					tvBalance.setText(StringUtils.getNumberFormat(2,
							balance + rechargeMoney)+"");
					balance+=rechargeMoney;
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						showToast("支付结果确认中");

					} else {
						// 其他值视为支付失败
						showToast("支付失败");

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * PayUtil.pay runs on a new thread, and its result string is posted to mHandler as an
	 * SDK_PAY_FLAG message, because the views may only be changed on the main thread.
	 */
	private void aliPay(final double money,final String orderId) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayUtil payUtil = new PayUtil();
				String result = payUtil.pay(
						BalanceActivity.this,
						orderId,
						"余额充值", "可用于支付发货费用",
						money);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private void showToast(String msg) {
		Toast.makeText(BalanceActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
}
