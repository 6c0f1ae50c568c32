/*
 * Tests the app's two home screens, the tabbed MainContainerActivityCMS and the one-screen
 * MainActivityCMS, under Robolectric against the stub server. It covers the blocks and what each
 * link opens, paging by pulls, the notice ticker, the timer threads, failed loads, and unusual
 * data from the server. Several tests change the stub's shared data (PortalApi.PAGE, columns or
 * items) and put it back in a finally block, because other tests count rows against the defaults.
 * The static helpers pull, tapRow, detailId and rows are package-visible, and ColumnListTest uses
 * pull.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.shownText;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import stubserver.PortalApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.ColumnAllActivityCMS;
import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.activity.LevelFirstActivityCMS;
import cn.bratatec.guoguang.activity.MainActivityCMS;
import cn.bratatec.guoguang.activity.MainContainerActivityCMS;
import cn.bratatec.guoguang.activity.VideoViewActivityCMS;
import cn.bratatec.guoguang.activity.VideoViewPlayActivityCMS;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.GrouponListActivity;
import com.caldafen.otomarket.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    /** A finger pulling the list down (reload) or, at its end, up (next page). */
    static void pull(Activity a, int id, boolean up) {
        PullToRefreshScrollView v = a.findViewById(id);
        // Advancing the paused main looper by one second first runs main-thread work that falls
        // due in that window, so the gesture does not overlap work an earlier pull or load
        // scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ScrollView sv = v.getRefreshableView();
        // The scroll view is placed at the edge the pull starts from: the bottom (the child's
        // height) for the next page, the top for a reload.
        sv.scrollTo(0, up ? sv.getChildAt(0).getHeight() : 0);
        long t = SystemClock.uptimeMillis();
        // The finger starts at the view's centre and travels half its height, upward when up is
        // true. For a view 800 high, y runs from 400 to 0 in ten 40-pixel moves 10 ms apart, then
        // the finger lifts at 120 ms.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dy = (up ? -1 : 1) * v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static void tapRow(Activity a, int id, int position) {
        AdapterView<?> list = a.findViewById(id);
        // The click passes no view, and position doubles as the row id.
        list.performItemClick(null, position, position);
    }

    static String detailId(Activity from) {
        // Returns the id extra of the DetailActivityCMS intent that AppHost.nextIntent gives for
        // the screen.
        return nextIntent(from, DetailActivityCMS.class).getStringExtra("id");
    }

    static int rows(Activity a, int id) {
        return ((ListView) a.findViewById(id)).getAdapter().getCount();
    }

    @Test
    public void tabbedHomeShowsItsBlocksPagesAndOpensEachScreen() {
        Activity home = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        View root = home.getWindow().getDecorView();
        // The test waits on the slide headline, then reads the other block texts from one snapshot
        // of shown text; a missing text is reported together with the whole snapshot.
        waitFor(() -> shownText(root).contains("多国代表出席国际气候会议"));
        String shown = shownText(root);
        for (String s : new String[] {"全国春季农业生产全面展开", "新闻资讯", "国广电视", "国广院线", "本地商城",
                "本市新开通三条公交线路", "国广新闻联播"}) {
            assertTrue(s + " in\n" + shown, shown.contains(s));
        }
        // At the default page size of 10 there are 3 slides, a visible notice bar and recommended
        // images, and 5 rows in the main list.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.main_viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_notice_layout).getVisibility());
        assertEquals("recommended images show", View.VISIBLE, home.findViewById(R.id.main_rec_img_layout).getVisibility());
        assertEquals(5, rows(home, R.id.main_list));

        // Each detailId or nextIntent call takes the intent started by the click just before it,
        // so the ids pair with the clicks in order: head row 1 is 102, image 1 is 103, list row 0
        // is 106, the first video is 201, video row 0 is 209, the first recommendation is 104, and
        // slide 0 is 101.
        tapRow(home, R.id.main_list_head, 1);
        assertEquals("102", detailId(home));
        home.findViewById(R.id.main_list_img1).performClick();
        assertEquals("103", detailId(home));
        tapRow(home, R.id.main_list, 0);
        assertEquals("106", detailId(home));
        home.findViewById(R.id.main_video_img1_layout).performClick();
        assertEquals("201", detailId(home));
        tapRow(home, R.id.main_video_list, 0);
        assertEquals("209", detailId(home));
        home.findViewById(R.id.main_rec_img1).performClick();
        assertEquals("104", detailId(home));
        home.findViewById(R.id.main_rec_img2).performClick();
        // The second recommended image opens the video player and the third opens the groupon
        // list, unlike the first, which opens the article detail.
        assertEquals("209", nextIntent(home, VideoViewPlayActivityCMS.class).getStringExtra("id"));
        home.findViewById(R.id.main_rec_img3).performClick();
        nextIntent(home, GrouponListActivity.class);
        ((ViewPager) home.findViewById(R.id.main_viewpager)).getChildAt(0).performClick();
        assertEquals("101", detailId(home));

        // Menu positions 0 to 3 open the column list, two video screens (one keyed by english, one
        // by requestid) and the shop's main screen.
        tapRow(home, R.id.main_menu_gridview, 0);
        assertEquals("15", nextIntent(home, LevelFirstActivityCMS.class).getStringExtra("requestid"));
        tapRow(home, R.id.main_menu_gridview, 1);
        assertEquals("tv", nextIntent(home, VideoViewActivityCMS.class).getStringExtra("english"));
        tapRow(home, R.id.main_menu_gridview, 2);
        assertEquals("87", nextIntent(home, VideoViewActivityCMS.class).getStringExtra("requestid"));
        tapRow(home, R.id.main_menu_gridview, 3);
        assertEquals("本地商城", nextIntent(home, MainActivity.class).getStringExtra("name"));
        home.findViewById(R.id.main_news_more).performClick();
        assertEquals("新闻资讯", nextIntent(home, LevelFirstActivityCMS.class).getStringExtra("name"));
        home.findViewById(R.id.main_video_more).performClick();
        assertEquals("guoguangfilm", nextIntent(home, VideoViewActivityCMS.class).getStringExtra("english"));

        // A pull up appends page two, so 5 + 10 = 15, and the last row, index 14, is article 120;
        // a pull down goes back to page one's 5.
        pull(home, R.id.main_prsv_scrollview, true);
        waitFor(() -> rows(home, R.id.main_list) == 15);
        tapRow(home, R.id.main_list, 14);
        assertEquals("120", detailId(home));
        pull(home, R.id.main_prsv_scrollview, false);
        waitFor(() -> rows(home, R.id.main_list) == 5);

        // In the tabbed home the more button switches to the find tab inside this window, so the
        // grid text appears under the same root instead of in a started screen.
        home.findViewById(R.id.main_menu_more).performClick();
        waitFor(() -> shownText(root).contains("便民查询"));
    }

    @Test
    public void noticeTapOpensTheNoticeShown() {
        Activity home = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        TextView ticker = home.findViewById(R.id.main_notice_tv);
        waitFor(() -> ticker.getText().length() > 0);
        // The wait uses wall-clock time, 6 s, which is past one 5 s turn of the ticker from the
        // first notice to the second.
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start > 6000);
        assertEquals("the ticker turns after 5 s", "本市新开通三条公交线路", ticker.getText().toString());
        ticker.performClick();
        Intent detail = nextIntent(home, DetailActivityCMS.class);
        // The tap opens the notice currently shown: its title as catname, and id 103.
        assertEquals(ticker.getText().toString(), detail.getStringExtra("catname"));
        assertEquals("103", detail.getStringExtra("id"));
    }

    @Test
    public void oneScreenHomeKeepsItsRecommendationsAndImageRowAcrossLoads() {
        Activity home = Robolectric.buildActivity(MainActivityCMS.class).setup().get();
        View root = home.getWindow().getDecorView();
        // the home answer and the video block's list answer both arrived
        waitFor(() -> shownText(root).contains("山河故人") && shownText(root).contains("高铁新线路今日开通运营"));
        assertEquals("全国春季农业生产全面展开",
                ((TextView) home.findViewById(R.id.main_list_imgs_tittle)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_rec_img_layout).getVisibility());
        // Four rounds of tap then reload; each tap must open article 104 whatever state the
        // previous reload left.
        for (int i = 0; i < 4; i++) {
            // page 1 asks for the home and for the video block: the recommendations work whichever answers last
            home.findViewById(R.id.main_rec_img1).performClick();
            assertEquals("104", detailId(home));
            pull(home, R.id.main_prsv_scrollview, false);
            long start = System.currentTimeMillis();
            waitFor(() -> System.currentTimeMillis() - start > 700);
        }

        // Paging works on the one-screen home too, and image 3 of its image row opens article 103.
        pull(home, R.id.main_prsv_scrollview, true);
        waitFor(() -> rows(home, R.id.main_list) == 15);
        home.findViewById(R.id.main_list_img3).performClick();
        assertEquals("103", detailId(home));
        home.findViewById(R.id.main_rec_img3).performClick();
        nextIntent(home, GrouponListActivity.class);

        home.findViewById(R.id.main_menu_more).performClick();
        Intent all = nextIntent(home, ColumnAllActivityCMS.class);
        // The all-columns screen receives the menu as a serializable list extra with 7 entries,
        // the same count the find grid shows.
        assertEquals(7, ((java.util.List<?>) all.getSerializableExtra("datas")).size());
    }

    @Test
    public void aNextPageThatFailsEndsThePullAndIsAskedForAgain() {
        // Both kinds of home go through the same steps, each as a fresh screen.
        for (Class<? extends Activity> screen : Arrays.asList(MainContainerActivityCMS.class, MainActivityCMS.class)) {
            Activity home = Robolectric.buildActivity(screen).setup().get();
            waitFor(() -> rows(home, R.id.main_list) == 5);
            // Toasts from the first load are cleared, so the check below sees only this pull's
            // failure.
            ShadowToast.reset();
            AppHost.offline(true);
            try {
                pull(home, R.id.main_prsv_scrollview, true);
                toast("加载失败");
            } finally {
                AppHost.offline(false);
            }
            // After the failure neither the pull's refreshing state nor a loading dialog may still
            // be showing.
            assertFalse(((PullToRefreshScrollView) home.findViewById(R.id.main_prsv_scrollview)).isRefreshing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            pull(home, R.id.main_prsv_scrollview, true);
            waitFor(() -> rows(home, R.id.main_list) == 15); // page 2, not 3
            assertEquals(2, rows(home, R.id.main_list_head)); // read after page 2 grew the list it was cut from
        }
    }

    /** The live threads that run one of the one-screen home's timer loops. */
    static Set<Thread> timers() {
        Set<Thread> found = new HashSet<>();
        // Matches frames of MainActivityCMS's nested classes; a thread with several matching
        // frames is added once, because the result is a set.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith(MainActivityCMS.class.getName() + "$")) {
                    found.add(t.getKey());
                }
            }
        }
        return found;
    }

    @Test
    public void theOneScreenHomeEndsItsSlideAndNoticeTimersWhenDestroyed() {
        // Timer threads left over from earlier tests' homes are removed below.
        Set<Thread> before = timers();
        ActivityController<MainActivityCMS> home = Robolectric.buildActivity(MainActivityCMS.class).setup();
        Set<Thread> started = new HashSet<>();
        // Threads are collected across polls because one snapshot sees a timer only while its loop
        // code is on the stack. The wait ends only when exactly two new threads have been seen.
        waitFor(() -> {
            started.addAll(timers());
            started.removeAll(before);
            return started.size() == 2; // slides and notices
        });
        // Destroying the home must end both threads, and the wait returns once none of them is
        // alive.
        home.pause().stop().destroy();
        waitFor(() -> started.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void theTabbedHomeLoadsForAVersionNameThatIsNotAPlainNumber() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's package manager shadow gives the app the version name "1.2.1", which has
        // two dots, before the home is built; the test passes when page one's 5 rows still arrive.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.1";
        Activity home = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        waitFor(() -> rows(home, R.id.main_list) == 5);
    }

    static String imageRowTitle(Activity a) {
        return ((TextView) a.findViewById(R.id.main_list_imgs_tittle)).getText().toString();
    }

    @Test
    public void bothHomesShowAFirstPageOfThreeNewsAndAnImageWithoutOneOpensNothing() {
        // Shrinks the stub's page to 3 items; finally sets it back to the default 10, which the
        // other tests count rows against.
        PortalApi.PAGE = 3;
        try {
            Activity tabbed = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
            waitFor(() -> imageRowTitle(tabbed).equals("本市新开通三条公交线路"));
            // With three items the tabbed home fills its 2 head rows and one image, whose title is
            // the third item. The list stays empty, and image 2, which has no item, opens nothing.
            assertEquals(2, rows(tabbed, R.id.main_list_head));
            assertEquals(0, rows(tabbed, R.id.main_list));
            shadowOf(tabbed).clearNextStartedActivities();
            tabbed.findViewById(R.id.main_list_img2).performClick();
            assertNull(shadowOf(tabbed).getNextStartedActivity());
            tabbed.findViewById(R.id.main_list_img1).performClick();
            assertEquals("103", detailId(tabbed));

            Activity one = Robolectric.buildActivity(MainActivityCMS.class).setup().get();
            waitFor(() -> imageRowTitle(one).equals("全国春季农业生产全面展开"));
            // The one-screen home lays out the same three items differently: no head rows, and
            // image 3 opens article 103.
            assertEquals(0, rows(one, R.id.main_list_head));
            one.findViewById(R.id.main_list_img3).performClick();
            assertEquals("103", detailId(one));
        } finally {
            PortalApi.PAGE = 10;
        }
    }

    @Test
    public void aMenuEntryOfAKindTheHomesDoNotHandleOpensNothing() {
        // get() throws if no column has english "o2o". The edit is made under the PortalApi.class
        // lock and undone in finally.
        PortalApi.Column shop = PortalApi.columns.stream().filter(c -> "o2o".equals(c.english)).findFirst().get();
        synchronized (PortalApi.class) {
            shop.english = "shop";
        }
        try {
            for (Class<? extends Activity> screen : Arrays.asList(MainContainerActivityCMS.class, MainActivityCMS.class)) {
                Activity home = Robolectric.buildActivity(screen).setup().get();
                waitFor(() -> rows(home, R.id.main_list) == 5);
                shadowOf(home).clearNextStartedActivities();
                // Position 3 is the shop entry, now of the unhandled kind "shop", and neither home
                // may start anything for it.
                tapRow(home, R.id.main_menu_gridview, 3);
                assertNull(shadowOf(home).getNextStartedActivity());
            }
        } finally {
            synchronized (PortalApi.class) {
                shop.english = "o2o";
            }
        }
    }

    static void notices(List<PortalApi.Item> items, boolean on) {
        // The flags are changed under the PortalApi.class lock, as the other edits of the stub
        // data in this class are.
        synchronized (PortalApi.class) {
            items.forEach(it -> it.notice = on);
        }
    }

    /** Waits for the slides to turn twice: the notice ticker has ticked meanwhile (both tick every 5 s). */
    static void twoTicks(Activity home) {
        ViewPager slides = home.findViewById(R.id.main_viewpager);
        // One-element arrays hold the last slide and the turn count, because the lambda can only
        // capture effectively final locals.
        int[] last = {slides.getCurrentItem()}, turns = {0};
        waitFor(() -> {
            // A turn is any change of the current slide since the previous poll; two turns mean
            // two 5 s ticks have passed.
            if (slides.getCurrentItem() != last[0]) {
                last[0] = slides.getCurrentItem();
                turns[0]++;
            }
            return turns[0] == 2;
        });
    }

    @Test
    public void aRefreshWithoutNoticesKeepsTheTickerRunningAndItsTapOpensNothing() {
        // Exceptions thrown on any thread that has no handler of its own, such as the timer
        // threads, are collected here; the earlier default handler is put back in finally.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        List<PortalApi.Item> shown = new ArrayList<>();
        // Only the items flagged as notices now are recorded, so exactly those are switched off
        // and later back on.
        PortalApi.items.stream().filter(it -> it.notice).forEach(shown::add);
        try {
            for (Class<? extends Activity> screen : Arrays.asList(MainContainerActivityCMS.class, MainActivityCMS.class)) {
                Activity home = Robolectric.buildActivity(screen).setup().get();
                waitFor(() -> rows(home, R.id.main_list) == 5);
                notices(shown, false);
                // The page reloads with no notices, and the wait on refreshing ends the reload
                // before ticks are counted.
                pull(home, R.id.main_prsv_scrollview, false);
                PullToRefreshScrollView view = home.findViewById(R.id.main_prsv_scrollview);
                waitFor(() -> !view.isRefreshing());
                twoTicks(home);
                shadowOf(home).clearNextStartedActivities();
                home.findViewById(R.id.main_notice_tv).performClick();
                assertNull(shadowOf(home).getNextStartedActivity());
                // Any exception thrown meanwhile on another thread would show up here; the notices
                // are turned back on before the next screen.
                assertEquals("[]", uncaught.toString());
                notices(shown, true);
            }
        } finally {
            notices(shown, true);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aHomeWhoseFirstLoadFailedOpensNothingFromItsLinks() {
        for (Class<? extends Activity> screen : Arrays.asList(MainContainerActivityCMS.class, MainActivityCMS.class)) {
            ShadowToast.reset();
            // Going offline before the build makes the home's first load fail.
            AppHost.offline(true);
            try {
                Activity home = Robolectric.buildActivity(screen).setup().get();
                toast("加载失败");
                shadowOf(home).clearNextStartedActivities();
                // The news and video more links, the first video image and the first list image
                // are each clicked, and none may start a screen when no data arrived.
                for (int link : new int[] {R.id.main_news_more, R.id.main_video_more, R.id.main_video_img1_layout, R.id.main_list_img1}) {
                    home.findViewById(link).performClick();
                }
                assertNull(shadowOf(home).getNextStartedActivity());
            } finally {
                AppHost.offline(false);
            }
        }
    }

    @Test
    public void theOneScreenHomeShowsAVideoColumnOfTwo() {
        // With two videos, the image slot shows the first by name and the video list holds one
        // row.
        PortalApi.PAGE = 2;
        try {
            Activity one = Robolectric.buildActivity(MainActivityCMS.class).setup().get();
            TextView first = one.findViewById(R.id.main_video_img1_name);
            waitFor(() -> first.getText().toString().equals("山河故人"));
            assertEquals(1, ((AdapterView<?>) one.findViewById(R.id.main_video_list)).getAdapter().getCount());
        } finally {
            PortalApi.PAGE = 10;
        }
    }
}
