// Stand-in for the app's Alipay helper Result (com.alipay.sdk.pay), which is not available: it reads the
// resultStatus out of a raw answer "resultStatus={…};memo={…};result={…}".
package com.alipay.sdk.pay;

public class Result {
	public String resultStatus;

	public Result(String raw) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}
}
