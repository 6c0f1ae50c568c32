/*
 * Drives the two web screens, WebViewActivityCMS and DialgWebViewActivity, by building each with a
 * fixed url and an optional name. Page loads are then fed to the WebView's client by hand: browse
 * pushes two history entries and reports each as finished, which gives back presses a history to
 * walk. The tests check where the title comes from, back handling, the JavaScript bridge named obj
 * opening DetailActivityCMS, survival of an early destroy and of recreation, and the error view
 * after a failed load.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.activity.DialgWebViewActivity;
import cn.bratatec.guoguang.activity.WebViewActivityCMS;
import cn.bratatec.xiqing.R;

/** WebViews load and draw nothing under Robolectric: the page's loads are played through the WebView's client. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * FIRST is also the address each screen must load on start, which browse asserts before it
     * pushes any history.
     */
    static final String FIRST = "http://portal.example/findpassword.php", NEXT = "http://portal.example/activity.html";

    static <T extends Activity> T open(Class<T> screen, String name) {
        return build(screen, name).setup().get();
    }

    static <T extends Activity> ActivityController<T> build(Class<T> screen, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", FIRST).putExtra("name", name);
        return Robolectric.buildActivity(screen, intent);
    }

    /** The page loads its first address, then a link to a second one. */
    static WebView browse(Activity a) {
        WebView web = a.findViewById(R.id.fragment_webview);
        ShadowWebView page = shadowOf(web);
        assertEquals(FIRST, page.getLastLoadedUrl());
        // Each entry is pushed before its onPageFinished, so the client sees the WebView already
        // on that address. After both pushes, back has exactly one step to take before the screen
        // closes.
        page.pushEntryToHistory(FIRST);
        page.getWebViewClient().onPageFinished(web, FIRST);
        page.pushEntryToHistory(NEXT);
        page.getWebViewClient().onPageFinished(web, NEXT);
        return web;
    }

    static void back(Activity a) {
        // Down and then up, as a real key press sends, so a handler on either half sees its event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void webPageTakesThePageTitleAndGoesBackThroughItsHistoryThenCloses() {
        // as the forgot-password link opens it: a url and no name
        WebViewActivityCMS a = open(WebViewActivityCMS.class, null);
        WebView web = browse(a);
        TextView title = a.findViewById(R.id.host_title);
        // With a null name, the screen's title follows the WebView's own title.
        assertEquals(web.getTitle(), title.getText().toString());
        assertEquals(NEXT, web.getUrl());
        back(a);
        assertEquals(FIRST, web.getUrl());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void namedWebPageKeepsItsName() {
        WebViewActivityCMS a = open(WebViewActivityCMS.class, "天气");
        browse(a);
        assertEquals("天气", ((TextView) a.findViewById(R.id.host_title)).getText().toString());
    }

    @Test
    public void dialogPageRoutesThePageBridgeThroughAdUtilsAndGoesBack() throws Exception {
        DialgWebViewActivity a = open(DialgWebViewActivity.class, "活动");
        WebView web = browse(a);
        // The bridge is registered as obj. html is looked up by its five String parameters and
        // made accessible, so it can be invoked even if the bridge class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("obj");
        Method html = bridge.getClass().getMethod("html", String.class, String.class, String.class, String.class, String.class);
        html.setAccessible(true);
        // The third argument becomes the detail id and the second the catid: 101 and 16 here.
        html.invoke(bridge, "102", "16", "101", "", "全国春季农业生产全面展开");
        Intent detail = nextIntent(a, DetailActivityCMS.class);
        assertEquals("101", detail.getStringExtra("id"));
        assertEquals("16", detail.getStringExtra("catid"));

        back(a);
        assertEquals(FIRST, web.getUrl());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPageClosedAtOnceOrTurnedKeepsWorking() {
        // closed before the page's fragment has its view
        build(DialgWebViewActivity.class, "活动").create().destroy();
        // turned: the system restores the page's fragment, without the screen's callback
        ActivityController<WebViewActivityCMS> turned = build(WebViewActivityCMS.class, null).setup().recreate();
        // recreate() leaves the controller on the new activity instance, so get() returns the
        // restored screen with its own new WebView.
        WebViewActivityCMS a = turned.get();
        WebView web = browse(a);
        back(a);
        assertEquals(FIRST, web.getUrl());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheErrorView() {
        WebViewActivityCMS a = open(WebViewActivityCMS.class, null);
        WebView web = a.findViewById(R.id.fragment_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Reports a failed host lookup for FIRST straight to the client, as the WebView would.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", FIRST);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_webview_loaderror).getVisibility());
    }
}
