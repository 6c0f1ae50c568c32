/*
 * Shows the shop site in a WebView titled 淘西青, after copying the stored session id, user name and
 * user password into its cookies. A custom WebViewClient routes every navigation: the login page
 * opens LoginActivityCMS when no credentials are stored, and the logout page clears the app's
 * login state and preferences before reloading. initData is the single entry point that sets the
 * user agent, syncs cookies and loads the home page. It runs on create, after logout, and when
 * login returns result code 10.
 */
package cn.bratatec.guoguang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.App;

public class OtoActivity extends Activity {

	private WebView webView;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_notice_detail);
		initView();
		initData();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.more_notice_detail_webview);
		title = (TextView) findViewById(R.id.title);
		title.setText("淘西青");

	}

	// 同步一下cookie
	public static void synCookies(Context context, String url) {
		// Removes every cookie first, so the WebView carries only the three set below. Each
		// setCookie adds one name=value pair for the url, and sync flushes them to storage. The
		// logs record only whether a cookie string exists. Any exception is logged, and the page
		// then loads without these cookies.
		try {
			Log.d("Nat: webView.syncCookie.url" , "kkkkkk=" + url);
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			String oldCookie = cookieManager.getCookie(url);
			if (oldCookie != null) {
				Log.d("Nat: webView.syncCookieOutter.oldCookie", "kkkkkk=present");
			}
			
			// Built from the same three preference keys that the logout branch sets to null.
			String sessIdCookie = "sess_id=" + SharedPreferencesUtilsCMS.getString(context, "sess_id");
			String userNameCookie = "user_name=" + SharedPreferencesUtilsCMS.getString(context, "user_name");
			String userPwdCookie = "user_pwd=" + SharedPreferencesUtilsCMS.getString(context, "user_pwd");

			cookieManager.setCookie(url, sessIdCookie);
			cookieManager.setCookie(url, userNameCookie);
			cookieManager.setCookie(url, userPwdCookie);
			CookieSyncManager.getInstance().sync();

			String newCookie = cookieManager.getCookie(url);
			if (newCookie != null) {
				Log.d("Nat: webView.syncCookie.newCookie", "kkkkkk=present");
			}
		} catch (Exception e) {
			Log.e("Nat: webView.syncCookie failed" , "kkkkkk=" + e.toString());
		}
	}
	
	/**
	 * Handles every navigation itself and always returns true, so the WebView never loads a url on
	 * its own.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("   ", "url=========" + url);
			// The login url has three outcomes. If the stored user name and password are both
			// null, the login screen opens for a result. If both are present, the current page
			// stays. Any other url, or a case where only one of the two is null, is loaded in
			// place.
			if ("http://market.example/wap/index.php?ctl=user&act=login".equals(url)
					&&  SharedPreferencesUtilsCMS.getString(OtoActivity.this, "user_name") == null
					&&  SharedPreferencesUtilsCMS.getString(OtoActivity.this, "user_pwd") == null) {
				Intent intent = new Intent();
				intent.setClass(OtoActivity.this, LoginActivityCMS.class);
				// Request code 0; onActivityResult reloads only when the login screen returns
				// result code 10.
				startActivityForResult(intent, 0);
				
			}else if("http://market.example/wap/index.php?ctl=user&act=login".equals(url)
					&&  SharedPreferencesUtilsCMS.getString(OtoActivity.this, "user_name") != null
					&&  SharedPreferencesUtilsCMS.getString(OtoActivity.this, "user_pwd") != null){
				// 已登录时不再加载登录页
			}else {
				view.loadUrl(url);
			}
			// Logout is checked after the branch above, which has already loaded the logout url.
			// The user fields of both AppCMS and App are then cleared, each listed preference key
			// is set to null, and initData reloads the home page with the emptied cookie values.
			if ("http://market.example/wap/index.php?ctl=user&act=loginout".equals(url)) {
				//注销
				AppCMS app = (AppCMS) getApplication();
				app.setUser_cms(null);
				AppCMS.account = null;
                AppCMS.password = null;
                AppCMS.userid = null;
                AppCMS.usericon_bitmap = null;
                App.user = null;
                App.sess_id = null;
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "account", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "password", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "user_pwd", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "userid", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "sess_id", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "user_name", null);
                
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_activationauth", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_auth", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_checkfollow", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_lastact", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_lastcheckfeed", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_lastvisit", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_lip", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_loginuser", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_pmnum", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_saltkey", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_security_cookiereport", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_sid", null);
                SharedPreferencesUtilsCMS.putString(OtoActivity.this, "Qamg_2132_ulastactivity", null);
                initData();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Only logs whether the finished page has any cookie.
			CookieManager cookieManager = CookieManager.getInstance();
			String cookieStr = cookieManager.getCookie(url);
			Log.i("  ", " ===" + (cookieStr != null));
			super.onPageFinished(view, url);
		}
	}

	private void initData() {
		// Appends the Evolving/1.0 token to the agent string read from the WebView's settings.
		String myWebUserAgent  = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(myWebUserAgent+" Evolving/1.0");
		String myWebUserAgent1  = webView.getSettings().getUserAgentString();
		Log.i("", "ua==" + myWebUserAgent + ",,,,,,ua1=" + myWebUserAgent1);
		// Cookies are synced before loadUrl so the first request for the home page carries them.
		synCookies(OtoActivity.this , "http://market.example/wap/index.php");
		webView.loadUrl("http://market.example/wap/index.php");
		// A new client is set on each call; navigations after this load go through it.
		webView.setWebViewClient(new HelloWebViewClient());
		
	}
	/**
	 * 登陆后跳到里面成功后，刷新网页
	 */
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 from the login screen reloads, which rebuilds the cookies from
		// preferences and loads the home page again.
		if (resultCode == 10) {
			initData();
		}
	}
}
