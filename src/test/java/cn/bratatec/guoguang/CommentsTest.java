/*
 * Tests the comment view of the article screen, DetailActivityCMS, under Robolectric against the
 * stub server: paging and reloading, the empty case, failed pulls, and a screen destroyed while a
 * page is in flight. The static helpers open an article with the extras a list row gives, wait for
 * the article to load, then switch to its comments, and other tests can reuse them. In this class
 * AppHost.pull takes the list view, and false asks for the next page while true reloads, the
 * reverse of HomeTest.pull's flag. Row counts come from the unwrapped adapter, so header and
 * footer views are left out.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.answered;
import static cn.bratatec.AppHost.pull;
import static cn.bratatec.AppHost.shownText;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.xiqing.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    /** The article's screen as a list row opens it. */
    static ActivityController<DetailActivityCMS> article(String id, String catid) {
        // The id, catid and model "news" extras are what a list row sets. setup() runs create
        // through resume, so the article load is under way on return.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivityCMS.class)
                .putExtra("id", id).putExtra("catid", catid).putExtra("model", "news");
        return Robolectric.buildActivity(DetailActivityCMS.class, open).setup();
    }

    /** The article's screen as a list row opens it, switched to its comments. */
    static Activity comments(String id, String catid) {
        return comments(article(id, catid));
    }

    static Activity comments(ActivityController<DetailActivityCMS> article) {
        Activity detail = article.get();
        // The comment button is clicked only after the title has text, that is, after the
        // article's answer has been shown.
        waitFor(() -> ((TextView) detail.findViewById(R.id.fragment_detail_title)).length() > 0);
        detail.findViewById(R.id.host_comment).performClick();
        return detail;
    }

    static ListAdapter rows(Activity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.prlv_comment)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added;
        // unwrapping keeps the count to comment rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void commentsPageOnPullUpAndReloadOnPullDown() {
        Activity a = comments("101", "16");
        // Page one of article 101 has 5 comments and page two adds 2, giving 7, so index 6 is the
        // last comment.
        waitFor(() -> rows(a).getCount() == 5);
        assertTrue(shownText(a.findViewById(R.id.prlv_comment)).contains("今年的春耕准备得很充分。"));
        pull(a.findViewById(R.id.prlv_comment), false);
        waitFor(() -> rows(a).getCount() == 7);
        View last = rows(a).getView(6, null, null);
        assertEquals("支持科学种田。", ((TextView) last.findViewById(R.id.item_comment_content)).getText().toString());
        // Only the pattern of the time is checked: four digits, two, two, then hour and minute.
        assertTrue(((TextView) last.findViewById(R.id.item_comment_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // past the last page: the comments stay, with no "no comment" over them
        pull(a.findViewById(R.id.prlv_comment), false);
        toast("没有更多数据了");
        assertEquals(7, rows(a).getCount());
        assertEquals(View.GONE, a.findViewById(R.id.no_comment).getVisibility());
        // A reload drops the second page and shows page one's 5 rows again.
        pull(a.findViewById(R.id.prlv_comment), true);
        waitFor(() -> rows(a).getCount() == 5);

        // back returns to the article
        a.onBackPressed();
        waitFor(() -> a.findViewById(R.id.fragment_detail_title).isShown());
        assertFalse(a.findViewById(R.id.prlv_comment).isShown());
    }

    @Test
    public void anArticleWithoutCommentsShowsNoComment() {
        Activity a = comments("103", "18");
        waitFor(() -> a.findViewById(R.id.no_comment).getVisibility() == View.VISIBLE);
        assertEquals("没有评论", ShadowToast.getTextOfLatestToast());
        // An article with no comments both shows the no-comment view and toasts the same message,
        // and its adapter is empty.
        assertEquals(0, rows(a).getCount());
    }

    @Test
    public void aFailedPullSaysSoAndTheNextPullUpAsksForThatPageAgain() {
        Activity a = comments("101", "16");
        waitFor(() -> rows(a).getCount() == 5);
        PullToRefreshListView list = a.findViewById(R.id.prlv_comment);
        // While offline, a reload and then a next-page pull each fail with their own toast, two in
        // all; finally restores the server for later tests.
        AppHost.offline(true);
        try {
            pull(list, true);
            toast("加载失败");
            assertFalse(list.isRefreshing());
            pull(list, false);
            waitFor(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            AppHost.offline(false);
        }
        // Back online, the next-page pull reaches 7 rows, so the failed page two was requested
        // again rather than skipped.
        pull(list, false);
        waitFor(() -> rows(a).getCount() == 7);
    }

    @Test
    public void leavingBeforeTheCommentsArriveDropsThem() {
        ActivityController<DetailActivityCMS> detail = article("101", "16");
        Activity a = comments(detail);
        waitFor(() -> rows(a).getCount() == 5);
        pull(a.findViewById(R.id.prlv_comment), false);
        waitFor(() -> rows(a).getCount() == 7);
        // the page past the end answers "no more" as a toast, after the screen is gone
        int sent = StubServer.ACCESS_LOG.size();
        pull(a.findViewById(R.id.prlv_comment), false);
        detail.pause().stop().destroy();
        answered(sent, "docid=101&page=3");
    }
}
