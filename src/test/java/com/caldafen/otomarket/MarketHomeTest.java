/*
 * Robolectric tests that drive the market home, its tabs and its notice list against a stub server
 * started once for the class, then check the screen text and the intents each tap starts. After
 * each test `MarketTouch.reset` runs, so every test begins logged out. The home is reached either
 * from the portal's menu or by building `MainActivity` with the name extra. One test swaps the
 * stub server's shared data and puts it back in a `finally`. Another holds the `MarketApi` class
 * lock so that the home's requests are answered only after the activity is destroyed.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldafen.otomarket.activity.CouponDetailActivity;
import com.caldafen.otomarket.activity.EventDetailActivity;
import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.activity.GrouponListActivity;
import com.caldafen.otomarket.activity.MainActivity;
import com.caldafen.otomarket.activity.MerchantDetailActivity;
import com.caldafen.otomarket.activity.MoreActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.guoguang.activity.MainContainerActivityCMS;
import cn.bratatec.xiqing.R;
import stubserver.StubServer;
import stubserver.MarketApi;

@RunWith(RobolectricTestRunner.class)
public class MarketHomeTest {
    @BeforeClass
    public static void server() {
        // Runs once per class, so every test here shares one server and its data.
        AppHost.startServer();
    }

    @After
    public void reset() {
        // Each test then starts logged out, which the login-gated taps below depend on.
        MarketTouch.reset();
    }

    @Test
    public void portalColumnOpensTheMarketHomeFilledFromIndex() {
        Activity portal = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        // The menu fills asynchronously, so the adapter is searched only after the column's title
        // is on screen.
        waitFor(() -> text(portal).contains("本地商城"));
        GridView menu = portal.findViewById(R.id.main_menu_gridview);
        int o2o = 0;
        // Scans the adapter for the item titled 本地商城, since its position is not fixed; the wait
        // above ensures it is there.
        while (!"本地商城".equals(((cn.bratatec.guoguang.bean.MainMenuCMS) menu.getAdapter().getItem(o2o)).getTitle())) {
            o2o++;
        }
        menu.performItemClick(null, o2o, 0);
        Activity main = follow(portal, MainActivity.class);
        // This deal title comes with the index data, so the whole text is read only once it has
        // loaded.
        waitFor(() -> text(main).contains("2D电影票单人"));
        String home = text(main);
        // The message is the whole screen text, so a failure shows what was rendered.
        assertTrue(home, home.contains("本地商城")
                && home.contains("京味坊点心礼盒") && home.contains("观影立减10元") && home.contains("积分商城"));

        // the index grid opens its list, and notices open MoreActivity with the list flag
        GridView index = main.findViewById(R.id.gv_homopage_index);
        // Grid position 0 opens the deal list and position 6 the notice list.
        index.performItemClick(null, 0, 0);
        nextIntent(main, GrouponListActivity.class);
        index.performItemClick(null, 6, 0);
        assertEquals("公告列表", nextIntent(main, MoreActivity.class).getStringExtra("flag"));

        // a store slot opens that store, deals and goods open the detail with their flag, a coupon its detail
        main.findViewById(R.id.layout_homepage_merchant1).performClick();
        // Read before the store opens, so the detail's loaded name can be compared with the
        // slot's.
        String shown = ((TextView) main.findViewById(R.id.tv_homepage_merchant1)).getText().toString();
        Activity store = follow(main, MerchantDetailActivity.class);
        waitFor(() -> shown.equals(((TextView) store.findViewById(R.id.tv_merchantdetail_name)).getText().toString()));
        ((ListView) main.findViewById(R.id.lv_homepage_groupon)).performItemClick(null, 0, 0);
        Intent deal = nextIntent(main, GrouponDetailActivity.class);
        assertEquals("104", deal.getStringExtra("id"));
        // Deals and goods open the same detail activity; flag 1 marks a deal and flag 2 marks
        // goods, as the next tap checks.
        assertEquals(1, deal.getIntExtra("flag", 0));
        ((ListView) main.findViewById(R.id.lv_homepage_goods)).performItemClick(null, 0, 0);
        Intent goods = nextIntent(main, GrouponDetailActivity.class);
        assertEquals("107", goods.getStringExtra("id"));
        assertEquals(2, goods.getIntExtra("flag", 0));
        ((ListView) main.findViewById(R.id.lv_homepage_coupon)).performItemClick(null, 0, 0);
        assertEquals("403", nextIntent(main, CouponDetailActivity.class).getStringExtra("id"));
        // an event needs a login first
        main.findViewById(R.id.iv_homepage_event1).performClick();
        // No user is logged in here, so the event slot starts the login instead of the event
        // detail.
        nextIntent(main, LoginActivityCMS.class);

        // pull reloads the index
        SwipeRefreshLayout swipe = main.findViewById(R.id.id_swipe_ly);
        // Calls the refresh listener directly; the spinner is already on before any answer
        // arrives.
        MarketTouch.swipe(swipe);
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());

        // a pull without a network stops spinning and says so
        AppHost.offline(true);
        // The network is switched back on in `finally`, so a failed assertion cannot leave later
        // tests offline.
        try {
            MarketTouch.swipe(swipe);
            AppHost.toast("加载失败");
            assertFalse(swipe.isRefreshing());
        } finally {
            AppHost.offline(false);
        }
    }

    /** The first n rows of a list of the stub server's market data. */
    private static JsonArray first(JsonArray rows, int n) {
        // Copies rows 0 to n-1; `JsonArray.get` throws if `rows` holds fewer than n rows.
        JsonArray out = new JsonArray();
        for (int i = 0; i < n; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    @Test
    public void slotsBeyondShortListsAndAnIndexOfAnotherKindOpenNothing() {
        // the server's data for this test: two stores, two events, and an index entry of a kind the app has no list for
        JsonObject db = (JsonObject) AppHost.field(MarketApi.class, null, "db");
        JsonArray stores = db.getAsJsonArray("stores"), events = db.getAsJsonArray("events"), indexs = db.getAsJsonArray("indexs");
        // A deep copy, so the extra entry never reaches the saved `indexs` restored below.
        JsonArray more = indexs.deepCopy();
        // With this entry the grid has an eighth item, at position 7, of a kind that is tapped
        // below.
        more.add(JsonParser.parseString("{\"id\": \"8\", \"name\": \"外卖\", \"icon\": \"http://images.example:8080/img/index_waimai.jpg\", \"ctl\": \"waimai\"}"));
        // With only two stores and two events, slot 3 of each has no row behind it.
        db.add("stores", first(stores, 2));
        db.add("events", first(events, 2));
        db.add("indexs", more);
        try {
            // Logged in, so event slot 2 opens the event detail rather than the login.
            MarketUser.login("zhangsan", "123456");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("name", "本地商城")).setup().get();
            waitFor(() -> text(main).contains("外卖") && text(main).contains("2D电影票单人"));
            main.findViewById(R.id.layout_homepage_merchant3).performClick();
            main.findViewById(R.id.iv_homepage_event3).performClick();
            ((GridView) main.findViewById(R.id.gv_homopage_index)).performItemClick(null, 7, 0);
            // None of the three taps above started an activity.
            assertNull(shadowOf(main).getNextStartedActivity());
            main.findViewById(R.id.layout_homepage_merchant2).performClick();
            nextIntent(main, MerchantDetailActivity.class);
            main.findViewById(R.id.iv_homepage_event2).performClick();
            nextIntent(main, EventDetailActivity.class);
        } finally {
            // Restores the original arrays even if an assertion failed.
            db.add("stores", stores);
            db.add("events", events);
            db.add("indexs", indexs);
        }
    }

    /** The home's ad slide timer, a thread started since {@code before}. */
    private static Thread slideTimer(Set<Thread> before) {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // A thread counts only if it did not exist in `before` and its stack passes through
            // `Navigation_HomeFragment`.
            if (!before.contains(t.getKey()) && Arrays.toString(t.getValue()).contains("Navigation_HomeFragment")) {
                return t.getKey();
            }
        }
        return null;
    }

    @Test
    public void closingTheMarketStopsItsSlideTimerAndDropsTheAnswersThatComeAfter() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // An array, so the lambda below can store the thread it finds.
        Thread[] timer = new Thread[1];
        // The log size now marks where this test's requests begin.
        int sent = StubServer.ACCESS_LOG.size();
        synchronized (MarketApi.class) { // the home and stores tabs are answered after the market is closed
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("name", "本地商城")).setup();
            // The timer is found while the lock still holds back every answer, so the market is
            // destroyed before any of them lands.
            waitFor(() -> (timer[0] = slideTimer(before)) != null);
            c.pause().stop().destroy();
        }
        // Destroying the activity must end the timer thread.
        waitFor(() -> !timer[0].isAlive());
        AppHost.answered(sent, "market.example");
    }

    @Test
    public void tabsShowTheirPagesAndMineAsksForALoginFirst() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("name", "本地商城")).setup();
        MainActivity main = c.get();
        ViewPager pager = main.findViewById(R.id.vp_main_show);
        // Menu buttons 2, 3 and 5 select pager pages 1, 2 and 4.
        main.findViewById(R.id.rb_main_menu2).performClick();
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> text(main).contains("老北京涮肉馆"));
        main.findViewById(R.id.rb_main_menu3).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.rb_main_menu5).performClick();
        assertEquals(4, pager.getCurrentItem());

        // logged out: mine opens the login; back without logging in shows the home again
        main.findViewById(R.id.rb_main_menu4).performClick();
        nextIntent(main, LoginActivityCMS.class);
        // Coming back from the login without logging in returns the pager to page 0 with the first
        // button checked.
        c.pause().stop().restart().start().resume();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_main_menu1)).isChecked());

        // after a login, mine shows the account page
        main.findViewById(R.id.rb_main_menu4).performClick();
        nextIntent(main, LoginActivityCMS.class);
        MarketTouch.login();
        // With a user now set, the same return shows the account page, page 3.
        c.pause().stop().restart().start().resume();
        assertEquals(3, pager.getCurrentItem());
        main.findViewById(R.id.rb_main_menu1).performClick();
        main.findViewById(R.id.rb_main_menu4).performClick();
        // Once logged in, the mine button goes straight to page 3 and starts no login.
        assertEquals(3, pager.getCurrentItem());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noticeListOpensTheTappedNoticesDetail() {
        // The 公告列表 flag makes this `MoreActivity` show the notice list.
        Activity list = Robolectric.buildActivity(MoreActivity.class, new Intent().putExtra("flag", "公告列表")).setup().get();
        waitFor(() -> text(list).contains("关于谨防诈骗的提醒"));
        assertTrue(text(list).contains("积分商城上新"));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.prlv_notice)).getRefreshableView();
        // Skips the header rows and taps the second data row.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        // The notice detail is another `MoreActivity`, carrying the notice's id.
        Activity detail = follow(list, MoreActivity.class);
        assertEquals("502", detail.getIntent().getStringExtra("id"));
        WebView page = detail.findViewById(R.id.more_notice_detail_webview);
        // The page arrives by `loadDataWithBaseURL` once the detail has loaded, so the test waits
        // for that call.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("保温杯、帆布袋等积分商品已上架"));
    }
}
