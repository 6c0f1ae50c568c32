/*
 * Maps the "flag" extra to one of four fragments and hosts it in the shared container, passing
 * every extra on as its arguments.
 */
package com.caldafen.otomarket.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.fragment.MyAccountOrderPayment;
import com.caldafen.otomarket.fragment.MyAccount_ConfirmOrderFragment;
import com.caldafen.otomarket.fragment.MyAccount_SendAddressFragment;
import com.caldafen.otomarket.fragment.MyAccount_SendAddressNewEditFragment;

/**
 * 确认订单、订单支付和配送地址的页面，由extra "flag"选择fragment（同MyAccountSkipActivity）。
 * 所有extra原样作为fragment的参数（num、source、id、order_id、flag、consignee）。
 */
public class ConfirmOrderActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_market_host);
		// Skipped on recreation because the fragment manager restores the current fragment.
		if (savedInstanceState != null) {
			return;
		}
		String flag = getIntent().getStringExtra("flag");
		Fragment f = null;
		// Each flag picks one fragment; the two address-list flags share a fragment, as do edit
		// and new address, which tell them apart from the flag in their arguments.
		if ("确认订单".equals(flag)) {
			f = new MyAccount_ConfirmOrderFragment();
		} else if ("订单支付".equals(flag)) {
			f = new MyAccountOrderPayment();
		} else if ("选择配送地址".equals(flag) || "配送地址".equals(flag)) {
			f = new MyAccount_SendAddressFragment();
		} else if ("编辑配送地址".equals(flag) || "新增配送地址".equals(flag)) {
			f = new MyAccount_SendAddressNewEditFragment();
		}
		// 未知的flag留空页面
		if (f != null) {
			f.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.market_fragment_container, f).commit();
		}
	}
}
