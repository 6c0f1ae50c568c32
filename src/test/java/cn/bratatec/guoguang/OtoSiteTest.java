/*
 * Robolectric tests of OtoActivity, whose WebView shows the market's mobile home page with the
 * login passed in as cookies. tap lets the activity's own link handling decide whether a URL is
 * loaded, opens the login screen, or logs the user out. The tests check the last loaded URL, the
 * cookies CookieManager holds for HOME, and the static login state that reset clears after each
 * test.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.guoguang.LoginTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.guoguang.activity.OtoActivity;
import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.App;

/** The market's web site; the page's links are followed through the WebView's client, as a tap would. */
@RunWith(RobolectricTestRunner.class)
public class OtoSiteTest {
    static final String HOME = "http://market.example/wap/index.php";
    /**
     * The market site's login link; a logged-out user who taps it is sent to the login screen.
     */
    static final String LOGIN = HOME + "?ctl=user&act=login";

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void reset() {
        LoginTest.logOut();
    }

    static boolean tap(WebView web, String url) {
        // Returns the client's answer: true means the activity handled the URL itself instead of
        // letting the WebView load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void theLoginLinkWhileLoggedOutOpensLoginAndResult10ReloadsWithTheUsersCookies() {
        Activity oto = Robolectric.buildActivity(OtoActivity.class).setup().get();
        WebView web = oto.findViewById(R.id.more_notice_detail_webview);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Evolving/1.0"));
        // When logged out, the user_name cookie holds the text null instead of being left out.
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains("user_name=null"));

        // The activity handles this link by starting the login screen, which logIn then follows.
        assertTrue(tap(web, LOGIN));
        // Passing result 10 back to OtoActivity makes it reload HOME with the new login's cookies.
        ProfileTest.returnResult(oto, logIn(oto, "zhangsan", "123456"));
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(HOME);
        // The cookies carry the session id from App and the MD5 password from AppCMS; the cookie
        // string is the failure message.
        assertTrue(cookies, cookies.contains("sess_id=" + App.sess_id) && cookies.contains("user_name=zhangsan")
                && cookies.contains("user_pwd=" + AppCMS.password));

        // Other market links are loaded as they are.
        tap(web, HOME + "?ctl=deal&id=1");
        assertEquals(HOME + "?ctl=deal&id=1", shadowOf(web).getLastLoadedUrl());
        tap(web, LOGIN); // logged in: no login screen, nothing loaded
        assertNull(shadowOf(oto).getNextStartedActivity());
        assertEquals(HOME + "?ctl=deal&id=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theLogoutLinkClearsTheLoginAsLogoutDoes() {
        LoginTest.loggedIn("zhangsan", "123456");
        Activity oto = Robolectric.buildActivity(OtoActivity.class).setup().get();
        WebView web = oto.findViewById(R.id.more_notice_detail_webview);
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains("user_name=zhangsan"));

        // The logout link reloads HOME and clears the same statics and prefs that the settings
        // logout in ProfileTest clears.
        tap(web, HOME + "?ctl=user&act=loginout");
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertNull(AppCMS.account);
        assertNull(AppCMS.userid);
        assertNull(App.user);
        assertNull(App.sess_id);
        for (String key : new String[] {"userid", "sess_id", "user_name", "user_pwd", "Qamg_2132_auth"}) {
            assertNull(key, SharedPreferencesUtilsCMS.getString(oto, key));
        }
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains("user_name=null"));
        // Logged out again, the login link once more starts the login screen.
        tap(web, LOGIN);
        nextIntent(oto, LoginActivityCMS.class);
    }
}
