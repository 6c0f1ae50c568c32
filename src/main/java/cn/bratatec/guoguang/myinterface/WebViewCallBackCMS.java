/*
 * Lets an implementer receive a WebView instance, then two plain strings: the first URL and the
 * page title.
 */
package cn.bratatec.guoguang.myinterface;

import android.webkit.WebView;

/**
 * 此类设计用来传递WebView控件和WebView加载的第一个链接
 */

public interface WebViewCallBackCMS {
    public void transferWebView(WebView webView);
    public void transferFirstUrl(String url);
    public void transferTitle(String title);
}
