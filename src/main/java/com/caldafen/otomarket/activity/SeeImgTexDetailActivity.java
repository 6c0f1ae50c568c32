/*
 * Shows the HTML passed in the "data" extra in a WebView, with a back button that closes the
 * screen.
 */
package com.caldafen.otomarket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import cn.bratatec.xiqing.R;

/**
 * 图文详情：显示团购、商品的description或活动的content（HTML），由extra "data"传入
 */
public class SeeImgTexDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_see_img_tex_detail);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.wv_see_detail);
		// A wide viewport together with overview mode scales the page down to the screen's width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		String data = getIntent().getStringExtra("data");
		// Loaded with a null base URL, so relative links in the HTML have no base to resolve
		// against.
		webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}
}
