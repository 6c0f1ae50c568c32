/*
 * Tests the review screen. It serves both as the list of a store's or an event's reviews and, when
 * opened from that list, as the form to publish one. Each test runs against the shared stub server
 * and resets the login state afterwards. The helper builds the list intent, with an optional type
 * that marks event reviews.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.caldafen.otomarket.activity.CommentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.bratatec.AppHost;
import cn.bratatec.xiqing.R;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void reset() {
        MarketTouch.reset();
    }

    private static Intent reviews(String id, String type) {
        Intent i = new Intent().putExtra("flag", "评论列表").putExtra("id", id);
        // A null type leaves the extra out, and the test below with a null type shows a store's
        // reviews.
        return type == null ? i : i.putExtra("type", type);
    }

    @Test
    public void publishingAStoreReviewAddsItToTheList() {
        MarketTouch.login();
        ActivityController<CommentActivity> c = Robolectric.buildActivity(CommentActivity.class, reviews("3", null)).setup();
        CommentActivity list = c.get();
        waitFor(() -> text(list).contains("蛋糕不太甜，正合口味。"));
        assertTrue(text(list), text(list).contains("甜蜜时光甜品店的点评"));

        list.findViewById(R.id.fragment_comment_me).performClick();
        // The "me" button opens a second CommentActivity as the publish form, which shows the
        // store name.
        CommentActivity publish = follow(list, CommentActivity.class);
        assertTrue(text(publish).contains("甜蜜时光甜品店"));
        publish.findViewById(R.id.publish).performClick();
        // Publishing with empty content is refused by a toast, before any rating or text is set.
        assertEquals("评论内容不能为空", MarketTouch.toast());
        ((RatingBar) publish.findViewById(R.id.fragment_comment_ratingbar)).setRating(3);
        ((EditText) publish.findViewById(R.id.fragment_comment_content)).setText("咖啡现磨，值得再来。");
        publish.findViewById(R.id.publish).performClick();
        // A successful publish finishes the form.
        waitFor(publish::isFinishing);

        // The list is taken back through pause, stop, restart, start and resume, as when returning
        // from the form. The new review must show after that.
        c.pause().stop().restart().start().resume();
        waitFor(() -> text(list).contains("咖啡现磨，值得再来。"));
    }

    @Test
    public void eventReviewsAreTheEventsOwn() {
        MarketTouch.login();
        CommentActivity list = Robolectric.buildActivity(CommentActivity.class, reviews("302", "event")).setup().get();
        waitFor(() -> text(list).contains("上次观影会很有意思，还抽到了奖。"));
        assertTrue(text(list), text(list).contains("周末观影会的点评"));
        // A logged-in user sees the write button on an event's reviews.
        assertEquals(View.VISIBLE, list.findViewById(R.id.fragment_comment_me).getVisibility());
    }

    @Test
    public void aVisitorReadsAStoresReviewsAndAFailedLoadSaysSo() {
        CommentActivity list = Robolectric.buildActivity(CommentActivity.class, reviews("3", null)).setup().get();
        waitFor(() -> text(list).contains("蛋糕不太甜，正合口味。"));
        // A visitor who is not logged in has no write button.
        assertEquals(View.GONE, list.findViewById(R.id.fragment_comment_me).getVisibility());

        AppHost.offline(true);
        try {
            CommentActivity failed = Robolectric.buildActivity(CommentActivity.class, reviews("3", null)).setup().get();
            AppHost.toast("加载失败");
            assertFalse(((PullToRefreshListView) failed.findViewById(R.id.prlv_comment_list)).isRefreshing());
            // After a failed load, the write button starts no activity.
            failed.findViewById(R.id.fragment_comment_me).performClick();
            assertNull(shadowOf(failed).getNextStartedActivity());
        } finally {
            AppHost.offline(false);
        }
    }
}
