/*
 * Copies the intent's "position" int and "oimages" string list into the arguments of a
 * MyAccount_ReviewGridViewPagerFragment, then places that fragment in
 * myaccount_fragment_viewpager_container. This happens only when the "flag" extra is "我的点评". When
 * "position" is absent it defaults to 0.
 */
package com.caldafen.otomarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.fragment.MyAccount_ReviewGridViewPagerFragment;

import java.util.ArrayList;

public class MyAccountReviewGridViewActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_account_review_grid_view);
		Intent intent = this.getIntent();
        String flag = intent.getStringExtra("flag");
        // The transaction begins before the switch and is committed after it, so for any other
        // flag an empty transaction is committed.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch(flag){
			case "我的点评":
            	MyAccount_ReviewGridViewPagerFragment frag1=new MyAccount_ReviewGridViewPagerFragment();
            	int position=intent.getIntExtra("position", 0);
            	ArrayList<String> oimages=intent.getStringArrayListExtra("oimages");
            	Bundle b1=new Bundle();
            	b1.putInt("position", position);
            	b1.putStringArrayList("oimages", oimages);
            	frag1.setArguments(b1);
				ft.replace(R.id.myaccount_fragment_viewpager_container, frag1);
				break;
		}
		ft.commit();
	}

}
