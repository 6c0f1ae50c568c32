/*
 * Chooses the comment list or the publish form from the "flag" extra and places it in the host
 * layout's container, passing the whole extras bundle on as the fragment's arguments.
 */
package com.caldafen.otomarket.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.fragment.CommentDetailFragment;
import com.caldafen.otomarket.fragment.CommentPublishFragment;

/**
 * 点评：extra "flag"为"评论列表"时显示点评列表，为"发布评论"时显示发布点评。
 * 其余的extra（id、name、type）原样作为fragment的参数。
 */
public class CommentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_market_host);
		// After a recreation the fragment manager restores the fragment itself; adding one again
		// would stack a second copy.
		if (savedInstanceState != null) {
			return;
		}
		Fragment f;
		// Any other flag, including none, shows the list.
		if ("发布评论".equals(getIntent().getStringExtra("flag"))) {
			f = new CommentPublishFragment();
		} else {
			f = new CommentDetailFragment();
		}
		f.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.market_fragment_container, f).commit();
	}
}
