/*
 * Shows one URL in a web fragment and learns that fragment's WebView, page title and first URL
 * through WebViewCallBackCMS. The back key goes back through the WebView history only while the
 * current page differs from the remembered first URL. At the first page, or before the WebView has
 * been reported, back falls through to the default and closes the activity.
 */
package cn.bratatec.guoguang.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import cn.bratatec.guoguang.fragment.MyWebViewFragmentCMS;
import cn.bratatec.guoguang.myinterface.WebViewCallBackCMS;
import cn.bratatec.xiqing.R;

/**
 * A web page (MyWebViewFragmentCMS) under a title bar. Extras: url, and the title name (without
 * it the page's own title shows). Back steps through the page's history to its first page.
 */
public class WebViewActivityCMS extends FragmentActivity {
	private WebView webView;
	private String url;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_host);
		url = getIntent().getStringExtra("url");
		// Final so the callback can read it; a non-empty name keeps the bar title fixed.
		final String name = getIntent().getStringExtra("name");
		title = (TextView) findViewById(R.id.host_title);
		title.setText(name);
		findViewById(R.id.host_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		MyWebViewFragmentCMS wvf = new MyWebViewFragmentCMS();
		wvf.setWvcb(new WebViewCallBackCMS() {
			public void transferTitle(String pageTitle) {
				// The page's own title replaces the bar title only when no name was passed.
				if (TextUtils.isEmpty(name)) {
					title.setText(pageTitle);
				}
			}

			public void transferWebView(WebView webView) {
				WebViewActivityCMS.this.webView = webView;
			}

			public void transferFirstUrl(String url) {
				// Replaces the intent's url with the first URL the fragment reports, so onKeyDown
				// compares pages against that one.
				WebViewActivityCMS.this.url = url;
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		wvf.setArguments(bundle);
		// replace leaves this fragment as the only one in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.host_fragment_container, wvf).commit();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 acts only on the first event of a held key. The current page is
		// checked against both getUrl and getOriginalUrl, so a first page reached through a
		// redirect also counts as the start.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && webView != null
				&& webView.canGoBack() && url != null && !url.equals(webView.getUrl())
				&& !url.equals(webView.getOriginalUrl())) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
