/*
 * Shows a web page in a window without a title bar. The "url" extra goes to MyWebViewFragmentCMS
 * as its "url" argument, and the fragment's callback stores its WebView and first url in this
 * activity's fields. The back key then steps back through that WebView's history until the start
 * page is reached, and closes the activity otherwise. The stored WebView is destroyed with the
 * activity.
 */
package cn.bratatec.guoguang.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import cn.bratatec.guoguang.fragment.MyWebViewFragmentCMS;
import cn.bratatec.guoguang.myinterface.WebViewCallBackCMS;
import cn.bratatec.xiqing.R;

public class DialgWebViewActivity extends FragmentActivity {
    private WebView webView;
    private String url;
    private String name;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cms_diallog_activity_web);
        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MyWebViewFragmentCMS wvf = new MyWebViewFragmentCMS();
        // This callback is the only place webView is set, and it may replace url, so both fields
        // follow what the fragment reports.
        wvf.setWvcb(new WebViewCallBackCMS() {
            public void transferTitle(String title) {

            }

            public void transferWebView(WebView webView) {
                DialgWebViewActivity.this.webView = webView;
            }

            public void transferFirstUrl(String url) {
                DialgWebViewActivity.this.url = url;
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        wvf.setArguments(bundle);
        ft.replace(R.id.dialog_fragment_container, wvf);
        ft.commit();

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;
        // Only the first event of a back press is handled here; repeats and other keys get the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Until the fragment has reported its WebView, back closes at once.
            if (webView==null){
                finish();
            }else {
                // Goes back only while neither the current nor the originally requested url equals
                // the stored first url; on that start page back closes even if history remains.
                if (webView.canGoBack() && !url.equals(webView.getUrl())  && !url.equals(webView.getOriginalUrl()) ){
                    if (webView.canGoBack()){
                        webView.goBack();
                    }else{
                        DialgWebViewActivity.this.finish();
                    }
                }else {
                    DialgWebViewActivity.this.finish();
                }

            }

        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
