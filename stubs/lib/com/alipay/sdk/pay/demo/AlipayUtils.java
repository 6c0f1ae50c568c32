/*
 * Stand-in for the Alipay SDK's pay helper (billing), which can't be had. It takes no payment: every pay
 * ends unpaid, with a toast, and pay_ok is never called.
 */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.widget.Toast;

public class AlipayUtils {
	private final Activity activity;

	public AlipayUtils(Activity activity, MyAlipayCallBack callBack) {
		this.activity = activity;
	}

	/** orderSpec: the order as the server signed it for Alipay. */
	public void pay(String orderSpec) {
		Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
	}

	public interface MyAlipayCallBack {
		void pay_ok();
	}
}
