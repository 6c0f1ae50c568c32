/*
 * Hosts a WebView that loads the URL from the "url" argument and shows a progress dialog until the
 * page reaches 100% or fails. It reports the WebView, each page title and the first finished URL
 * to an optional WebViewCallBackCMS. setWvcb must be called before onCreateView for the WebView to
 * be passed on. Page scripts can call html(...) on the object exposed as "obj", which forwards to
 * AdUtils.handle. Network images are blocked while each page loads and unblocked when it finishes.
 */
package cn.bratatec.guoguang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bratatec.guoguang.myinterface.WebViewCallBackCMS;
import cn.bratatec.guoguang.utils.AdUtils;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.xiqing.R;

public class MyWebViewFragmentCMS extends Fragment {
	private String url;
	private WebView webView;
	private WebSettings webSettings;
	private ProgressDialog mDialog;
	private WebViewCallBackCMS webViewCallBack;
	/**
	 * Records that onPageStarted turned image blocking on, so onPageFinished undoes it only in
	 * that case.
	 */
	private boolean blockLoadingNetworkImage = false;
	/**
	 * Only the first finished URL is reported. The flag changes only when a callback is set, so a
	 * callback set later still gets the next finished URL as "first".
	 */
	private boolean isFirst = true;
	private LinearLayout view;
	private View loadError;

	public void setWvcb(WebViewCallBackCMS webViewCallBack) {
		this.webViewCallBack = webViewCallBack;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The URL is read at attach time, so arguments must be set before the fragment is
		// attached; onCreateView then loads it.
		url = getArguments().getString("url");
	} 

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = (LinearLayout) inflater.inflate(R.layout.cms_fragment_webview,
				container, false);
		webView = (WebView) view.findViewById(R.id.fragment_webview);
		loadError = view.findViewById(R.id.fragment_webview_loaderror);

		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级

		webView.addJavascriptInterface(getHtmlObject(), "obj");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Dismissing and nulling at 100% keeps later progress events and onReceivedError
				// from dismissing the same dialog again.
				if (100 == newProgress) {
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		// The dialog is created only while none exists; wait receives the current value, which is
		// null here.
		if (mDialog == null) {
			mDialog = LoadingWaitUtilsCMS.wait(getActivity(), mDialog);
			mDialog.show();
		}
		webView.loadUrl(url);
		webView.setWebViewClient(new HelloWebViewClient());
		// A fragment the system restores (after rotation) has no callback.
		if (webViewCallBack != null) {
			webViewCallBack.transferWebView(webView);
		}
		return view;
	}

	@Override
	public void onPause() {
		// WebView.onPause exists only from API level 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}

		super.onPause();
	}

	/*
	 * 加载flash的html代码
	 */
	private void flash(String baseUrl) {
		String temp = "<html><body bgcolor=\"black\"> "
				+ "<br/><embed src=\""
				+ url
				+ "\" width=\"100%\" height=\"90%\" scale=\"noscale\" type=\"application/x-shockwave-flash\">"
				+ " </embed></body></html>";
		String mimeType = "text/html";
		String encoding = "utf-8";
		webView.loadDataWithBaseURL(baseUrl, temp, mimeType, encoding, "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// No view when the host closes before it is created.
		if (view != null) {
			// The WebView is detached from its parent before being destroyed.
			view.removeView(webView);
			webView.destroy();
		}
	}

	/**
	 * 定义js对象，和客户端实现交互
	 */
	private Object getHtmlObject() {
		Object obj = new Object() {
			@SuppressWarnings("unused")
			@JavascriptInterface
			public String html(String type, String relId, String showId,
							   String linkUrl, String name) {
				// Called from page JavaScript on a WebView thread, not the UI thread; the page
				// gets null back.
				AdUtils.handle(getActivity(), type, relId, showId, linkUrl, name);
				return null;
			}
		};
		return obj;
	}

	// Web视图
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load every navigated link itself instead of
			// handing it to another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webSettings.setBlockNetworkImage(true);
			blockLoadingNetworkImage = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (blockLoadingNetworkImage) {
				webSettings.setBlockNetworkImage(false);
				blockLoadingNetworkImage = false;
			}

			// Without a callback the title and first URL are not reported, and isFirst stays true.
			if (webViewCallBack == null) {
				return;
			}
			webViewCallBack.transferTitle(view.getTitle());
			if (isFirst) {
				isFirst = false;
				webViewCallBack.transferFirstUrl(webView.getUrl());
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			// On error the dialog is closed and the error view takes the WebView's place.
			Toast.makeText(getActivity(), "加载失败", 2).show();
			webView.setVisibility(View.GONE);
			loadError.setVisibility(View.VISIBLE);
		}
	}
}
