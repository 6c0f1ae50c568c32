/*
 * Tests of the seeded user's tickets, coupons, favourites, sign-ups and reviews, each opened
 * through MyAccountSkipActivity as a Mine tab entry would open it. A login runs before each test
 * and a logout after it, so every test starts from the same static login. Two helpers drive the
 * lists: tapFirst skips the pull-to-refresh header row, and answerAfterLeaving makes a tab's
 * answer arrive after the user has moved to another tab. The tests check that tabs filter rows and
 * that a late answer is kept for its own tab only. They also check that failed loads stop spinning
 * and that paging past the end keeps the rows shown. They also check that list requests are POSTed
 * with their data in the body.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.shownText;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.waitFor;
import static com.caldafen.otomarket.MarketUser.mineEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.xiqing.R;
import stubserver.StubServer;

import com.caldafen.otomarket.activity.CouponDetailActivity;
import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.activity.MyAccountGroupPurchaseTicketActivity;
import com.caldafen.otomarket.activity.MyAccountSkipActivity;
import com.caldafen.otomarket.activity.MyAccountReviewGridViewActivity;

/** zhangsan's lists as the Mine tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void login() {
        MarketUser.login("zhangsan", "123456");
    }

    @After
    public void logout() {
        MarketUser.logout();
    }

    /** Taps a list's first row (the pull-to-refresh header is row 0). */
    private static void tapFirst(Activity a, int list) {
        // The refreshable view is the inner ListView, whose row 0 is the library's header.
        ListView rows = ((PullToRefreshListView) a.findViewById(list)).getRefreshableView();
        // Position and id 1 are the first data row, since the header sits at 0.
        rows.performItemClick(null, 1, 1);
    }

    /** Taps a tab that is still to load, then at once another tab, and waits for the first tab's answer. */
    private static void answerAfterLeaving(Activity a, int loading, int other) {
        a.findViewById(loading).performClick();
        a.findViewById(other).performClick();
        // The dialog is read after both clicks, so waiting for its dismissal waits out the request
        // that the first click started before the caller checks the rows.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
    }

    @Test
    public void ticketsByTabAndATicketsDetail() {
        // Clearing the log first means only this test's requests are searched below.
        StubServer.ACCESS_LOG.clear();
        Activity tickets = mineEntry("我的团购券", "密码 : 20871536");
        // the request data, with the user's password, goes in the body, not in a URL that proxies and logs keep
        assertTrue(StubServer.ACCESS_LOG.toString(), StubServer.ACCESS_LOG.stream()
                .anyMatch(l -> l.startsWith("POST http://market.example/mapi/index.php")));
        assertTrue(StubServer.ACCESS_LOG.toString(), StubServer.ACCESS_LOG.stream().noneMatch(l -> l.contains("requestData")));
        // The first tab shows all three tickets.
        assertTrue(text(tickets), text(tickets).contains("密码 : 20874219") && text(tickets).contains("密码 : 19930472"));
        // The second tab drops 20871536 and keeps 20874219, so it is a filtered view of the same
        // tickets.
        tickets.findViewById(R.id.gpt_event_rb2).performClick();
        waitFor(() -> !text(tickets).contains("20871536"));
        assertTrue(text(tickets), text(tickets).contains("密码 : 20874219") && !text(tickets).contains("19930472"));
        // the unused tab's late answer is not shown on the used tab
        answerAfterLeaving(tickets, R.id.gpt_event_rb1, R.id.gpt_event_rb2);
        // The second tab must still show only its own ticket once the first tab's answer has
        // landed.
        assertTrue(text(tickets), text(tickets).contains("密码 : 20874219") && !text(tickets).contains("20871536"));
        tickets.findViewById(R.id.gpt_event_rb3).performClick();
        // The third tab holds only 19930472, so the first row tapped next is that ticket.
        waitFor(() -> text(tickets).contains("19930472") && !text(tickets).contains("20874219"));
        tapFirst(tickets, R.id.prlv_gpt_event);
        Activity detail = follow(tickets, MyAccountGroupPurchaseTicketActivity.class);
        assertTrue(text(detail), text(detail).contains("19930472"));
    }

    @Test
    public void couponsOpenTheirCoupon() {
        Activity coupons = mineEntry("我的优惠券", "序列号 : YH4040001");
        assertTrue(text(coupons), text(coupons).contains("序列号 : YH4010001"));
        tapFirst(coupons, R.id.prlv_gpt_event);
        // The first coupon row opens CouponDetailActivity with id "404".
        assertEquals("404", nextIntent(coupons, CouponDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void favouritesOpenTheirDeal() {
        Activity favourites = mineEntry("我的收藏", "京味坊点心礼盒");
        assertTrue(text(favourites), text(favourites).contains("涮肉双人套餐"));
        // The failed refresh must leave the rows in place, which the following tap on the first
        // row relies on.
        MarketTouch.failedPull(favourites.findViewById(R.id.prlv_collect), true);
        tapFirst(favourites, R.id.prlv_collect);
        assertEquals("107", nextIntent(favourites, GrouponDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void signUpsByTab() {
        Activity events = mineEntry("我的活动", "序列号 : HD3010001");
        assertTrue(text(events), text(events).contains("序列号 : HD3040001"));
        events.findViewById(R.id.gpt_event_rb2).performClick();
        waitFor(() -> !text(events).contains("HD3010001"));
        assertTrue(text(events), text(events).contains("序列号 : HD3040001"));
        // the unused tab's late answer is kept for that tab, not for the used one
        answerAfterLeaving(events, R.id.gpt_event_rb1, R.id.gpt_event_rb2);
        assertTrue(text(events), text(events).contains("序列号 : HD3040001") && !text(events).contains("HD3010001"));
        // Going back to the first tab must show the answer kept for it, with no new row mixed in
        // from the second tab.
        events.findViewById(R.id.gpt_event_rb1).performClick();
        waitFor(() -> text(events).contains("HD3010001") && !text(events).contains("HD3040001"));
        // Switching again proves each tab swaps in its own rows both ways.
        events.findViewById(R.id.gpt_event_rb2).performClick();
        waitFor(() -> text(events).contains("HD3040001") && !text(events).contains("HD3010001"));
    }

    @Test
    public void listsThatFailToLoadStopSpinningAndSaySo() {
        AppHost.offline(true);
        try {
            // Both entries use the same list id, prlv_gpt_event, so one assertion covers each in
            // turn.
            for (String flag : new String[] {"我的团购券", "我的活动"}) {
                // The toast is reset on every pass so that the second screen's failure toast is
                // not mistaken for the first one's.
                ShadowToast.reset();
                Activity list = Robolectric.buildActivity(MyAccountSkipActivity.class, new Intent().putExtra("flag", flag)).setup().get();
                AppHost.toast("加载失败");
                // A failed first load must leave the list not refreshing.
                assertFalse(((PullToRefreshListView) list.findViewById(R.id.prlv_gpt_event)).isRefreshing());
            }
        } finally {
            AppHost.offline(false);
        }
    }

    @Test
    public void reviewsAndTheirImages() {
        Activity reviews = mineEntry("我的点评", "套餐很划算，两个人吃得很饱。");
        PullToRefreshListView list = reviews.findViewById(R.id.prlv_review);
        // true pulls down to refresh and false pulls up for the next page, and each pull is waited
        // out before the next.
        for (boolean down : new boolean[] {true, false}) {
            AppHost.pull(list, down);
            waitFor(() -> !list.isRefreshing());
        }
        // the page after the last adds nothing and keeps what was shown
        assertTrue(text(reviews), text(reviews).contains("上次观影会很有意思，还抽到了奖。") && text(reviews).contains("套餐很划算"));
        // A failed pull up must also stop spinning and must not wipe the reviews shown.
        MarketTouch.failedPull(list, false);
        ListView rows = ((PullToRefreshListView) reviews.findViewById(R.id.prlv_review)).getRefreshableView();
        // Only the rows attached as children are scanned, and a tap goes to the image grid of each
        // row whose text holds that review.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shownText(rows.getChildAt(i)).contains("套餐很划算")) {
                ((AdapterView<?>) rows.getChildAt(i).findViewById(R.id.myaccount_review_images)).performItemClick(null, 0, 0);
            }
        }
        Activity images = follow(reviews, MyAccountReviewGridViewActivity.class);
        // "1 of 1" shows the image screen opened on the review's only image.
        waitFor(() -> text(images).contains("1 of 1"));
    }
}
