/*
 * Opens the forum page in a WebView after copying each stored forum cookie from the prefs into the
 * WebView's cookie store for the forum URL. onCreate sets up the title bar and the back button,
 * writes the cookies, and only then loads the page, so the first request already carries them. The
 * back key walks the page history before it leaves the screen.
 */
package cn.bratatec.guoguang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

/**
 * The forum in a WebView. The forum's login cookies, which the portal login keeps in the prefs,
 * go with it, so a logged-in user is logged in there too.
 */
public class BBsActivity extends Activity {

	private static final String BBS_URL = "http://portal.example/bbs/forum.php";

	/**
	 * Each name is both the prefs key read in onCreate and the name of the cookie written for
	 * BBS_URL.
	 */
	private static final String[] COOKIES = { "Qamg_2132_activationauth", "Qamg_2132_auth",
			"Qamg_2132_checkfollow", "Qamg_2132_lastact", "Qamg_2132_lastcheckfeed", "Qamg_2132_lastvisit",
			"Qamg_2132_lip", "Qamg_2132_loginuser", "Qamg_2132_pmnum", "Qamg_2132_saltkey",
			"Qamg_2132_security_cookiereport", "Qamg_2132_sid", "Qamg_2132_ulastactivity" };

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_notice_detail);
		((TextView) findViewById(R.id.title)).setText("论坛");
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.more_notice_detail_webview);
		webView.setWebViewClient(new WebViewClient());
		// The cookies are set before loadUrl below; set after it, the first request would go out
		// without them.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (String key : COOKIES) {
			String value = SharedPreferencesUtilsCMS.getString(this, key);
			// A name with no stored value is skipped, so that cookie is simply not sent. For
			// example, a stored value v under key k becomes the cookie "k=v".
			if (value != null) {
				cookieManager.setCookie(BBS_URL, key + "=" + value);
			}
		}
		webView.loadUrl(BBS_URL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops one page of the WebView's history while there is one; otherwise the default
		// handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
