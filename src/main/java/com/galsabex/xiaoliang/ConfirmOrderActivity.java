/*
 * Shows an order's price breakdown and the account balance, loads one coupon usable at payment,
 * and lets the user pay from the balance with a password, through Alipay, or offline as sender or
 * receiver. Balance and offline payments go through PayServer and share afterPayResponseHandler.
 * On code 0 that handler parses the returned order and hands it back to the caller with RESULT_OK
 * before finishing. Alipay first asks the server for the amount, runs the SDK call on a worker
 * thread and posts the result string to mHandler. The loaded userCoupon, if any, is sent with
 * balance and Alipay payments.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.PayUtil;
import com.alipay.sdk.pay.Result;
import com.google.gson.Gson;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.bean.UserCoupon;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.PayWay;
import com.galsabex.xiaoliang.netserver.PayServer;
import com.galsabex.xiaoliang.netserver.TradeServer;
import com.galsabex.xiaoliang.ui.dialog.SingleInputboxDialog;
import com.galsabex.xiaoliang.util.StringUtils;
import com.galsabex.xiaoliang.util.UISkip;

/**
 * 确认支付订单页面
 */
public class ConfirmOrderActivity extends Activity {
	/**
	 * Message.what set by aliPay's worker thread and matched in mHandler to recognise the Alipay
	 * result.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private ImageView ivReturn;// 返回

	private TextView tvShopName;// 费用明细
	private TextView tvGoodsMoney;// 商品的总金额
	private TextView tvBalanceMoney;// 可用余额
	private LinearLayout llAlipay;// 支付宝付款
	private Button offlinePayButton;// 线下付款
	private LinearLayout llGoods;// 商品信息
	private TextView tvCouponInfo;// 优惠券

	/**
	 * Filled asynchronously by the getBalance reply in initView and stays 0 until then; in this
	 * class it is only displayed.
	 */
	private double balance;// 可用余额
	/**
	 * Order passed in by the caller under the "order" extra. It is replaced by the server's copy
	 * after a balance or offline payment, updated in place after Alipay success, and then returned
	 * in the result Intent.
	 */
	private Order order;// 订单

	private String accountId;// 用户Id

	private PayServer payServer;
	private TradeServer tradeServer;

	private View.OnClickListener paymentOptionsClickListener;

	/**
	 * Coupon set by getCouponOfPay; while it is null, before the reply or when none is available,
	 * payments are sent with a null coupon id.
	 */
	private UserCoupon userCoupon;// 优惠券

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_confirm_order);

		// Order matters: initView reads order and calls tradeServer, both set in initData, and
		// initListener needs the views found in initView.
		initData();// 数据初始化
		initView();// View初始化
		initListener();// 监听初始化
		getCouponOfPay();// 获取支付时可用的优惠券
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		order = (Order) getIntent().getSerializableExtra("order");

		if (getIntent().hasExtra("position")) {
			// Stays -1 when the extra is absent; it is only forwarded to the order details screen.
			position = getIntent().getIntExtra("position", -1);
		}
		accountId = UserData.getAccountData(getApplicationContext())
				.getAccountId();
		payServer = new PayServer();
		tradeServer = new TradeServer();
	}

	/**
	 * View初始化
	 */
	private void initView() {
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvShopName = (TextView) findViewById(R.id.textView_shopName);
		tvGoodsMoney = (TextView) findViewById(R.id.textView_goodsMoney);
		tvCouponInfo = (TextView) findViewById(R.id.textView_coupon_info);
		llAlipay = (LinearLayout) findViewById(R.id.linearLayout_alipay);
		tvBalanceMoney = (TextView) findViewById(R.id.textView_balanceMoney);
		offlinePayButton = (Button) findViewById(R.id.button_cash_pay);
		llGoods = (LinearLayout) findViewById(R.id.linearLayout_goods);

		// 订单费用明细
		tvShopName.setText("订单价格:" + order.price + " 提货费用:" + order.pickupFee
				+ " 送货费用:" + order.homeDeliveryFee);
		Log.i("ConfirmOrderActivity", "订单价格:" + order.price + " 提货费用:"
				+ order.pickupFee + " 送货费用:" + order.homeDeliveryFee);

		// Total is price plus pickup fee plus delivery fee, for example 100 + 5 + 10 gives 115.
		tvGoodsMoney.setText("合计:"
				+ (order.price + order.pickupFee + order.homeDeliveryFee) + "元");
		Log.i("ConfirmOrderActivity", "合计:"
				+ (order.price + order.pickupFee + order.homeDeliveryFee)
				+ "元");
		tradeServer.getBalance(accountId,
				new NetMessageResponseHandler() {

					@Override
					public void onSuccess(NetMessage netMessage) {
						if (netMessage.getCode() == 0) {
							// The balance arrives as a numeric string in the data field and is
							// shown with two decimals.
							balance = Double.valueOf(netMessage
									.getData());
							tvBalanceMoney.setText(StringUtils
									.getNumberFormat(2, balance));
						} else {
							Toast.makeText(getApplicationContext(),
									netMessage.getMsg(), Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
					}

				});
	}

	/**
	 * 监听初始化
	 */
	private void initListener() {
		// One shared listener dispatches by view identity for back, Alipay, offline and the goods
		// row, while the balance button gets its own listener.
		paymentOptionsClickListener = new PaymentOptionsClickListener();
		ivReturn.setOnClickListener(paymentOptionsClickListener);
		llAlipay.setOnClickListener(paymentOptionsClickListener);
		tvShopName.setOnClickListener(paymentOptionsClickListener);
		offlinePayButton.setOnClickListener(paymentOptionsClickListener);
		llGoods.setOnClickListener(paymentOptionsClickListener);
		findViewById(R.id.button_balance_pay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						payWithBalance();
					}
				});
	}

	/**
	 * 线下付款方式
	 */
	private void payWithOffline() {
		final String[] types = { "发货方付", "收货方付" };
		new AlertDialog.Builder(ConfirmOrderActivity.this)
				.setTitle("选择类型")
				.setItems(types, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PayWay payWay;
						// Item 0 maps to sender-pays and any other index to receiver-pays.
						if (which == 0) {
							payWay = PayWay.PAY_OFFLINE_DELIVERY;
						} else {
							payWay = PayWay.PAY_OFFLINE_RECEIVER;
						}
						// Stored in the field so afterPayResponseHandler can dismiss it when the
						// server replies.
						progressDialog = ProgressDialog.show(
								ConfirmOrderActivity.this, null, null);
						payServer.payWithOffline(accountId, order.id, payWay,
								afterPayResponseHandler);
					}
				}).setNegativeButton(R.string.content_cancel, null).show();
	}

	/**
	 * 余额支付
	 */
	private void payWithBalance() {
		// The dialog collects the payment password, and the request is sent only once the user
		// confirms through sure.
		SingleInputboxDialog singleInputboxDialog = new SingleInputboxDialog(
				this);
		singleInputboxDialog
				.setSingleInputboxClickListener(new SingleInputboxDialog.SingleInputboxClickListener() {
					@Override
					public void sure(String pwd) {
						String userCouponId;
						if (userCoupon == null) {
							userCouponId = null;
						} else {
							userCouponId = userCoupon.getId();
						}
						progressDialog = ProgressDialog.show(
								ConfirmOrderActivity.this, null, null);
						payServer.payWithBalance(accountId, order.id,
								userCouponId, pwd, afterPayResponseHandler);
					}
				});
		singleInputboxDialog.show();
	}

	/**
	 * 支付后回调函数
	 */
	NetMessageResponseHandler afterPayResponseHandler = new NetMessageResponseHandler() {
		@Override
		public void onSuccess(NetMessage netMessage) {
			// The dialog opened by payWithOffline or payWithBalance is dismissed first on every
			// outcome. On code 0 the order JSON in the reply replaces the local order and is
			// returned to the caller.
			progressDialog.dismiss();
			if (netMessage.getCode() == 0) {
				order = new Gson().fromJson(netMessage.getData(), Order.class);
				Intent data = new Intent();
				data.putExtra("order", order);
				ConfirmOrderActivity.this.setResult(RESULT_OK, data);
				finish();
			} else {
				showToast(netMessage.getMsg());
			}
		}

		@Override
		public void onFailure(String error, String message) {
			progressDialog.dismiss();
			showToast(message);
		}
	};

	/**
	 * 吐司信息
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Each branch is chosen by comparing the clicked view with a stored field, so the fields must
	 * hold the same views the listener was set on.
	 */
	private final class PaymentOptionsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == ivReturn) {
				finish();
			} else if (v == llAlipay) {

				String userCouponId;
				if (userCoupon == null) {
					userCouponId = null;
				} else {
					userCouponId = userCoupon.getId();
				}
				new PayServer().payWithAli(accountId, order.id, userCouponId,
						new NetMessageResponseHandler() {
							@Override
							public void onSuccess(NetMessage netMessage) {
								if (netMessage.getCode() == 0) {
									// A non-empty needAliPayMoney from the server is charged as
									// is. Otherwise the charge falls back to price plus delivery
									// fee plus pickup fee, for example 100 + 10 + 5 = 115.
									String money = netMessage
											.getData("needAliPayMoney");
									if (!TextUtils.isEmpty(money)) {
										aliPay(Double.valueOf(money));
									} else {
										aliPay(order.price
												+ order.homeDeliveryFee
												+ order.pickupFee);
									}
								} else {
									showToast(netMessage.getMsg());
								}
							}

							@Override
							public void onFailure(String error, String message) {
								showToast("网络异常");
							}
						});
			} else if (v == tvShopName) {
			} else if (v == offlinePayButton) {
				payWithOffline();
			} else if (v == llGoods) {
				// Opens the order details screen with the current order and the position given by
				// the caller.
				UISkip.skipToOrderDetailsActivity(ConfirmOrderActivity.this,
						order, position);
			}
		}
	}

	/**
	 * Created with the activity, so it runs on the main thread and can show toasts and finish the
	 * activity for the result posted from aliPay's worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Only status 9000 marks the order as paid locally with the Alipay pay way and
				// returns it. Status 8000 shows a pending toast and keeps the screen open, and any
				// other status shows a failure toast.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					order.payWay = PayWay.PAY_ONLINE_WITH_ALIPAY;
					order.setPayed(true);
					Intent data = new Intent();
					data.putExtra("order", order);
					ConfirmOrderActivity.this.setResult(RESULT_OK, data);
					finish();
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						showToast("支付结果确认中");

					} else {
						// 其他值判断为支付失败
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
	 * 支付宝付款
	 */
	private void aliPay(double money) {
		// PayUtil.pay returns its result string only when the Alipay flow is done, so it runs off
		// the main thread and the string is posted back through mHandler tagged with SDK_PAY_FLAG.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayUtil payUtil = new PayUtil();
				String result = payUtil.pay(ConfirmOrderActivity.this,
						order.id, order.getGoodsName(),
						order.getGoodsName(), money);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);

			}
		}).start();
	}

	private int position = -1;
	/**
	 * Shared by the balance and offline payment flows and dismissed in afterPayResponseHandler;
	 * getCouponOfPay uses its own local dialog instead.
	 */
	ProgressDialog progressDialog;

	/**
	 * 获取支付时可用的优惠券
	 */
	private void getCouponOfPay() {
		String accountId = UserData.getAccountData(getApplicationContext())
				.getAccountId();
		// A local dialog, separate from the field, covers the screen while the coupon loads and is
		// dismissed on both success and failure.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				null);
		new TradeServer().getCouponOfPay(accountId,
				new NetMessageResponseHandler() {

					@Override
					public void onSuccess(NetMessage netMessage) {
						progressDialog.dismiss();
						if (netMessage.getCode() == 0) {
							// Null data gives a null coupon, shown as no coupon available.
							// Otherwise the label is the coupon type name, a dash and the amount
							// in yuan.
							userCoupon = new Gson().fromJson(
									netMessage.getData(), UserCoupon.class);
							if (userCoupon == null) {
								tvCouponInfo.setText("暂无可用的优惠券");
							} else {
								tvCouponInfo.setText(userCoupon.getCoupon()
										.getType().getName()
										+ "-"
										+ userCoupon.getCoupon().getMoney()
										+ "元");
							}
						} else {
							showToast(netMessage.getMsg());
						}
					}

					@Override
					public void onFailure(String error, String message) {
						progressDialog.dismiss();
						showToast(message);
					}
				});
	}
}
