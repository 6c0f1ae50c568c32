/*
 * Opens one page of the account area inside a single container, picking the page from the string
 * extra "flag" of the launching intent. onCreate builds at most one fragment, attaches a Bundle to
 * some of them, and swaps it into myaccount_fragment_container in one transaction that it commits
 * at the end. The two order pages share one fragment class, and so do the two ticket pages; the
 * int argument "which" (0 or 1) tells each pair apart.
 */
package com.caldafen.otomarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.fragment.MyAccount_CollectFragment;
import com.caldafen.otomarket.fragment.MyAccount_EventFragment;
import com.caldafen.otomarket.fragment.MyAccount_GroupPurchaseTicketFragment;
import com.caldafen.otomarket.fragment.MyAccount_OrderPayYesNoFragment;
import com.caldafen.otomarket.fragment.MyAccount_ReviewFragment;
import com.caldafen.otomarket.fragment.MyAccount_SendAddressFragment;
import com.caldafen.otomarket.fragment.MyAccount_ShoppingCartFragment;

public class MyAccountSkipActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_my_account_skip);
		// All branches add to this one transaction, so the single commit below applies whichever
		// fragment was chosen.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Intent intent = getIntent();
		// If the intent carries no "flag" extra, this is null and the string switch throws a
		// NullPointerException.
		String flag = intent.getStringExtra("flag");
		// savedInstanceState is not checked, so a recreated activity also builds a new fragment
		// here and replace swaps out any fragment restored into the container.
		switch (flag) {
		case "待付款订单":
			MyAccount_OrderPayYesNoFragment f1 = new MyAccount_OrderPayYesNoFragment();
			Bundle b1 = new Bundle();
			// The same fragment class opens with "which" 0 here and 1 in the next case, so the
			// Bundle is the only thing that separates the two pages.
			b1.putInt("which", 0);
			f1.setArguments(b1);
			fragmentTransaction.replace(R.id.myaccount_fragment_container, f1);
			break;
		case "已付款订单":
			MyAccount_OrderPayYesNoFragment f2 = new MyAccount_OrderPayYesNoFragment();
			Bundle b2 = new Bundle();
			b2.putInt("which", 1);
			f2.setArguments(b2);
			fragmentTransaction.replace(R.id.myaccount_fragment_container, f2);
			break;
		case "我的团购券":
			MyAccount_GroupPurchaseTicketFragment f3 = new MyAccount_GroupPurchaseTicketFragment();
			Bundle b3 = new Bundle();
			b3.putInt("which", 0);
			f3.setArguments(b3);
			fragmentTransaction.replace(R.id.myaccount_fragment_container, f3);
			break;
		case "我的优惠券":
			MyAccount_GroupPurchaseTicketFragment f4 = new MyAccount_GroupPurchaseTicketFragment();
			Bundle b4 = new Bundle();
			b4.putInt("which", 1);
			f4.setArguments(b4);
			fragmentTransaction.replace(R.id.myaccount_fragment_container, f4);
			break;

		case "我的收藏":
			MyAccount_CollectFragment f9 = new MyAccount_CollectFragment();
			fragmentTransaction.replace(R.id.myaccount_fragment_container, f9);
			break;
		case "我的活动":
			MyAccount_EventFragment f10 = new MyAccount_EventFragment();
			fragmentTransaction.replace(R.id.myaccount_fragment_container, f10);
			break;
		case "我的点评":
			MyAccount_ReviewFragment f11 = new MyAccount_ReviewFragment();
			fragmentTransaction.replace(R.id.myaccount_fragment_container, f11);
			break;
		case "购物车":
			MyAccount_ShoppingCartFragment f12 = new MyAccount_ShoppingCartFragment();
			Bundle b6 = new Bundle();
			// The cart fragment gets its own "flag" argument, "我的账户", unlike the other pages.
			b6.putString("flag", "我的账户");
			f12.setArguments(b6);
			fragmentTransaction.replace(R.id.myaccount_fragment_container, f12);
			break;

		case "配送地址":
			MyAccount_SendAddressFragment f5 = new MyAccount_SendAddressFragment();
			Bundle b5 = new Bundle();
			b5.putString("flag", "配送地址");
			f5.setArguments(b5);
			fragmentTransaction.replace(R.id.myaccount_fragment_container, f5);
			break;
		// A flag matching no case adds nothing, so the empty transaction below leaves the
		// container as the layout defines it.
		default:
			break;
		}
		fragmentTransaction.commit();
	}

}
