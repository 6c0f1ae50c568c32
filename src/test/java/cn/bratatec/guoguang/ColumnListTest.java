/*
 * Runs the column list screen, LevelFirstActivityCMS, under Robolectric against the stub server,
 * and checks its slides, tabs, paging, article opening, slide timer and search mode. Each test
 * builds the screen from an intent whose extras match what a caller would put, then waits on the
 * adapter's row count because loads answer asynchronously. Paging gestures come from
 * HomeTest.pull: true pulls up for the next page and false pulls down to reload. The AppHost
 * offline switch is shared by every test, so any test that sets it resets it in a finally block.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.activity.LevelFirstActivityCMS;
import cn.bratatec.guoguang.bean.MainListCMS;
import cn.bratatec.xiqing.R;

@RunWith(RobolectricTestRunner.class)
public class ColumnListTest {
    @BeforeClass
    public static void server() {
        // Started once for the class, and every test here loads its rows from this server.
        AppHost.startServer();
    }

    private static Activity open(String... extras) {
        return build(extras).get();
    }

    /**
     * Extras come as key, value pairs, so ("requestid", "15", "name", "新闻资讯") puts two string
     * extras, and an odd count makes extras[i + 1] throw ArrayIndexOutOfBoundsException. setup()
     * takes the screen through create, start and resume, so its first load is already under way
     * when this returns.
     */
    private static ActivityController<LevelFirstActivityCMS> build(String... extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LevelFirstActivityCMS.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(LevelFirstActivityCMS.class, intent).setup();
    }

    /** The live threads running code of the column screen (its slide timer). */
    private static Set<Thread> slideTimers() {
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            // A thread counts when any frame of its stack belongs to a nested or anonymous class
            // of the screen (its name plus "$"). The stacks are a snapshot, so a timer caught
            // outside such code at that moment is missed.
            if (Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(LevelFirstActivityCMS.class.getName() + "$"))) {
                found.add(t);
            }
        });
        return found;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list_view);
    }

    private static int rows(Activity a) {
        return list(a).getAdapter().getCount();
    }

    private static MainListCMS row(Activity a, int i) {
        return (MainListCMS) list(a).getAdapter().getItem(i);
    }

    private static void tab(Activity a, String title) {
        ViewGroup tabs = a.findViewById(R.id.navigation_radiogroup);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Every child is cast to TextView and the first exact title match is clicked; a title
            // that matches no tab fails the test instead of staying on the current tab.
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) {
                tabs.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    @Test
    public void columnShowsItsSlidesTabsAndPagesAndARowOpensTheArticle() {
        // as the home's menu opens it
        Activity column = open("requestid", "15", "name", "新闻资讯");
        // Page one holds 10 rows, and the title comes from the "name" extra.
        waitFor(() -> rows(column) == 10);
        assertEquals("新闻资讯", ((TextView) column.findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((ViewPager) column.findViewById(R.id.main_slide_viewpager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) column.findViewById(R.id.main_slide_viewpager_rg)).getChildCount());
        assertEquals(3, ((ViewGroup) column.findViewById(R.id.navigation_radiogroup)).getChildCount());

        // A pull up appends page two, so 10 + 10 = 20; the pull down then reloads page one alone,
        // back to 10.
        HomeTest.pull(column, R.id.prlv_levelfirst, true);
        waitFor(() -> rows(column) == 20);
        HomeTest.pull(column, R.id.prlv_levelfirst, false);
        waitFor(() -> rows(column) == 10);

        tab(column, "国际");
        waitFor(() -> rows(column) == 8);
        // Position 1 is the second of the 8 rows in the 国际 tab, and its intent carries that row's
        // id and title.
        list(column).performItemClick(null, 1, 1);
        Intent detail = nextIntent(column, DetailActivityCMS.class);
        assertEquals("105", detail.getStringExtra("id"));
        assertEquals("国际油价小幅回落", detail.getStringExtra("catname"));
    }

    @Test
    public void tabAfterPagingLoadsThatColumnFromItsFirstPage() {
        Activity column = open("requestid", "15", "name", "新闻资讯");
        waitFor(() -> rows(column) == 10);
        HomeTest.pull(column, R.id.prlv_levelfirst, true);
        waitFor(() -> rows(column) == 20);
        // The list held 20 rows from two pages; the new tab must show only its own 8, all with
        // catid 18, so the list is replaced rather than appended to.
        tab(column, "本地");
        waitFor(() -> rows(column) == 8);
        for (int i = 0; i < 8; i++) {
            assertEquals("18", row(column, i).getCatid());
        }
    }

    @Test
    public void aFailedPullUpSaysSoAndTheNextAsksForThatPageAgain() {
        Activity column = open("requestid", "15", "name", "新闻资讯");
        waitFor(() -> rows(column) == 10);
        // Online mode is restored in finally, so a failing toast check cannot leave later tests
        // without a server.
        AppHost.offline(true);
        try {
            HomeTest.pull(column, R.id.prlv_levelfirst, true);
            toast("加载失败");
        } finally {
            AppHost.offline(false);
        }
        // After the failure neither a progress dialog nor the pull's refreshing state may remain,
        // and the same pull then brings the list to 20.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((PullToRefreshBase<?>) column.findViewById(R.id.prlv_levelfirst)).isRefreshing());
        HomeTest.pull(column, R.id.prlv_levelfirst, true);
        waitFor(() -> rows(column) == 20);
    }

    @Test
    public void leavingTheColumnEndsItsSlideTimer() {
        // Threads already alive from earlier tests are removed below, so only this screen's timers
        // are tracked.
        Set<Thread> before = slideTimers();
        ActivityController<LevelFirstActivityCMS> column = build("requestid", "15", "name", "新闻资讯");
        waitFor(() -> rows(column.get()) == 10);
        Set<Thread> timers = new HashSet<>();
        // Threads are collected across polls because one snapshot sees a timer only while it is
        // running inner-class code.
        waitFor(() -> {
            timers.addAll(slideTimers());
            timers.removeAll(before);
            return !timers.isEmpty();
        });
        column.get().findViewById(R.id.back).performClick();
        // After the back click the controller still runs pause, stop and destroy, as the system
        // would for a finished screen; the test then waits until every tracked thread has ended.
        column.pause().stop().destroy();
        waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void searchListsItsResultsPagedAndAnEmptyResultClosesWithTheServersWord() {
        // as the search box opens it
        Activity results = open("from", "search", "searchContent", "国", "name", "搜索结果");
        // In search mode the tab strip is hidden. The second page adds 3 rows, giving 13, with id
        // "120" last at index 12.
        waitFor(() -> rows(results) == 10);
        assertEquals(View.GONE, results.findViewById(R.id.navigation_tab).getVisibility());
        HomeTest.pull(results, R.id.prlv_levelfirst, true);
        waitFor(() -> rows(results) == 13);
        assertEquals("120", row(results, 12).getId());
        // A pull past the last page adds no rows and leaves the screen open, unlike the empty
        // first result below.
        HomeTest.pull(results, R.id.prlv_levelfirst, true);
        toast("没有更多数据了");
        assertEquals(13, rows(results));
        assertTrue(!results.isFinishing());

        Activity none = open("from", "search", "searchContent", "火星", "name", "搜索结果");
        // A search with no result finishes the screen and toasts a message that quotes the
        // searched word.
        waitFor(none::isFinishing);
        assertEquals("没有找到与“火星”相关的内容", ShadowToast.getTextOfLatestToast());

        // the text reaches the server whole, "&" and all
        Activity and = open("from", "search", "searchContent", "春耕&春播", "name", "搜索结果");
        waitFor(and::isFinishing);
        assertEquals("没有找到与“春耕&春播”相关的内容", ShadowToast.getTextOfLatestToast());
    }
}
