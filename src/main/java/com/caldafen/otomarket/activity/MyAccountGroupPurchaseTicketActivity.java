/*
 * Opens the group-purchase ticket screen picked by the intent's "flag" extra. For "团购券详情" it takes
 * the Serializable "item" extra and passes it as the "item" argument of a
 * MyAccount_GroupPurchaseTicketptDetailFragment placed in gpt_fragment_container. For "团购详情"
 * nothing is added, so the commit applies an empty transaction.
 */
package com.caldafen.otomarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean2.MyGroupPurchaseTicketItem;
import com.caldafen.otomarket.fragment.MyAccount_GroupPurchaseTicketptDetailFragment;

public class MyAccountGroupPurchaseTicketActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so the title bar is removed
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_account_group_purchase_ticket);	
		Intent intent=getIntent();
		String flag=intent.getStringExtra("flag");
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		switch(flag){
			case "团购详情":
				 
				break;	
			case "团购券详情":
				MyGroupPurchaseTicketItem item= (MyGroupPurchaseTicketItem) getIntent().getSerializableExtra("item");			
	            MyAccount_GroupPurchaseTicketptDetailFragment frag=new MyAccount_GroupPurchaseTicketptDetailFragment();
	            Bundle b=new Bundle();
	            b.putSerializable("item", item);
	            frag.setArguments(b);
	            ft.replace(R.id.gpt_fragment_container,frag);
				break;
		}
		ft.commit();
	}
	

}
