/*
 * Shows a title-less news detail screen whose content comes entirely from its layout, after
 * calling Vitamio's initialization check.
 */
package cn.bratatec.guoguang.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cn.bratatec.xiqing.R;

import io.vov.vitamio.Vitamio;

public class NewsDetailActivityCMS extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Vitamio.isInitialized(NewsDetailActivityCMS.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_news_detail_activity);
		
	}



}
