/*
 * Fetches one notice by the id argument and shows its HTML in a WebView. onCreateView configures
 * the WebView and the back button, then loadData builds the encoded request URL with ctl notice
 * and act detail. On success it reads result.content from the JSON reply and loads that text as
 * HTML. Links clicked inside the page stay in the WebView, and onKeyDown steps back through the
 * WebView history when the host forwards key events to it.
 */
package com.caldafen.otomarket.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.bratatec.xiqing.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class More_NoticeDetailFragment extends Fragment {
	private String path;
	private User user;
	private String ctl = "notice";
	private String act = "detail";
	private View view;
	private WebView webView;
	private int id;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		String idText = getArguments().getString("id");
		// Throws NumberFormatException if the id argument is missing or not numeric.
		id = Integer.parseInt(idText);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.more_notice_detail, container, false);
		
		user = App.user;
		
		View back = view.findViewById(R.id.img_back);
		webView = (WebView) view.findViewById(R.id.more_notice_detail_webview);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 使用javascript
		webSettings.setUseWideViewPort(true); // 支持viewport
		webSettings.setLoadWithOverviewMode(true); // 按照webView大小缩放
		
		webView.setWebViewClient(new HelloWebViewClient());
		// Both overrides only call super, so this client behaves like a plain WebChromeClient.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		loadData();
		
		return view;
	}
	
	private void loadData() {
		initRequestData();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {				
				JsonParser jieXi = new JsonParser();//new一个解析json对象
				JsonObject root = jieXi.parse(data).getAsJsonObject();//通过json根键值对象名称，获取json对象，第一层数据
				// Expects a reply shaped like {"result":{"content":"..."}}; if a key is missing,
				// get returns null and the next call throws NullPointerException.
				JsonObject result = root.get("result").getAsJsonObject(); //第二次获取jsonobject对象
				String content = result.get("content").getAsString();
				
				// With a null base URL the WebView uses about:blank as the base, so relative links
				// in the content have no site to resolve against.
				webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			}

			@Override
			public void error(String s) {

			}
		});
	}
	
	/**
	 * 初始化请求的数据，完成路径拼接和参数封装
	 */
	private void initRequestData() {
		RequestData rd;
		
		// A guest request sends null name and password, but it still includes the city, location
		// and session.
		if(user == null) {
			rd = new RequestData(App.city_id, ctl, null, App.m_latitude,
					App.m_longitude, null, App.sess_id);
		} else {
			rd = new RequestData(App.city_id, ctl, user.getUser_name(),
					App.m_latitude, App.m_longitude, user.getUser_pwd(), App.sess_id);
		}
		rd.setAct(act);
		
		String rdJson = RequestData.getJsonNoticeDetail(rd, id);
		String requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);

		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act, "app","android");
		
		path = App.baseUrl + requestData + "&i_type=" + rda.getI_type()
				+ "&r_type=" + rda.getR_type() + "&ctl=" + rda.getCtl()
				+ "&act=" + rda.getAct() + "&from=" + rda.getFrom()
				+ "&dev_type=" + rda.getDev_type();
	}
	
	/**
	 * Loads every clicked link in this same WebView and returns true to tell the WebView the app
	 * has handled the navigation.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	/**
	 * Fragment has no onKeyDown to override, so this runs only if the host activity calls it;
	 * returning false lets the host do its default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 在加载网页的webView中监控返回按钮，如果有网页的的时候就返回上一个网页
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
