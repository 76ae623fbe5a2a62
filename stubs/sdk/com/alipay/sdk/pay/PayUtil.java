// Stand-in for the app's Alipay helper PayUtil (com.alipay.sdk.pay, built on Alipay's PayTask), which is not
// available. It takes no payment: pay() answers `answer`, unpaid (status 6001) unless a test sets it.
package com.alipay.sdk.pay;

import android.app.Activity;

public class PayUtil {
	public static String answer = "resultStatus={6001};memo={未接入支付宝，未付款};result={}";

	public String pay(Activity activity, String orderId, String subject, String body, double amount) {
		return answer;
	}
}
