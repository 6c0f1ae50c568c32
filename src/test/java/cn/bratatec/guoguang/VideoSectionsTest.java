/*
 * Drives the video screens under Robolectric against the stub server, which is started once for
 * the class. The screens are VideoViewActivityCMS, MainContainerActivityCMS and
 * LevelFirstActivityCMS2, built from hand-made intents. Each test checks which fragment fills the
 * container, the tab labels, the grid counts and the intents that taps start. Helpers build the
 * screens (tv, section, film), read the shown fragment and the tab strip, tap grid cells and
 * simulate released pulls. failedPull and nextPullAsksFor work as a pair: a pull made offline must
 * show the failure, and the pull after it must ask again for the same page, read from
 * StubServer.ACCESS_LOG.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.ColumnAllActivityCMS;
import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.activity.LevelFirstActivityCMS2;
import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.guoguang.activity.MainActivityCMS;
import cn.bratatec.guoguang.activity.MainContainerActivityCMS;
import cn.bratatec.guoguang.activity.UserInfoActivityCMS;
import cn.bratatec.guoguang.activity.VideoViewActivityCMS;
import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.fragment.MyWebViewFragmentCMS;
import cn.bratatec.guoguang.fragment.VideoFragmentCMS;
import cn.bratatec.guoguang.fragment.VideoViewFragmentCMS;
import cn.bratatec.guoguang.fragment.VideoViewFragmentCMS2;
import cn.bratatec.guoguang.fragment.VideoViewFragmentGoodCMS;
import cn.bratatec.guoguang.fragment.ZhiBoDianBoFragmentCMS;
import cn.bratatec.xiqing.R;
import stubserver.PortalApi;
import stubserver.StubServer;

/** The video sections: their tabs, the featured page, the programme grids and the column lists. */
@RunWith(RobolectricTestRunner.class)
public class VideoSectionsTest {
    /**
     * The server starts once per class, so every test here shares it and its access log. That is
     * why nextPullAsksFor clears the log first, and why the failed-pull test takes the last
     * matching entry rather than any.
     */
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void logOut() {
        // The login state lives in static fields of AppCMS, and footerAndAvatarRoutes sets them.
        // Without this reset, later tests would start logged in and the avatar would open
        // UserInfoActivityCMS instead of LoginActivityCMS.
        AppCMS.account = null;
        AppCMS.password = null;
    }

    /** The extras of the home's "tv" menu entry (MainActivityCMS). */
    static VideoViewActivityCMS tv() {
        // setup() drives the activity through create, start and resume, so it is already showing
        // before the caller waits on its content.
        return Robolectric.buildActivity(VideoViewActivityCMS.class, tvIntent()).setup().get();
    }

    /**
     * Kept apart from tv() so aMenuAnsweredWhileTheScreenIsAwayShowsWhenItComesBack can build the
     * same screen with its own controller and step its lifecycle by hand.
     */
    static Intent tvIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), VideoViewActivityCMS.class).putExtra("english", "tv")
                .putExtra("requestid", "20").putExtra("layout", "0").putExtra("type", "0").putExtra("name", "国广电视");
    }

    /** A section of the given kind on another column. */
    static VideoViewActivityCMS section(String english, String requestid, String name) {
        // Unlike tvIntent, no layout extra is set. english picks the kind of section and requestid
        // picks the column; aFirstTabThatIsAWebPageShowsItsOwnAddress runs both kinds on column
        // 90.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivityCMS.class).putExtra("english", english)
                .putExtra("requestid", requestid).putExtra("name", name).putExtra("type", "0");
        return Robolectric.buildActivity(VideoViewActivityCMS.class, i).setup().get();
    }

    /** The extras of the home's video "more" and footer (MainActivityCMS). */
    static VideoViewActivityCMS film(String name) {
        // The datas extra carries a one-entry menu. footerAndAvatarRoutes checks that the find tab
        // passes this list on to ColumnAllActivityCMS, so the size of 1 checked there comes from
        // here.
        ArrayList<MainMenuCMS> menu = new ArrayList<>();
        menu.add(new MainMenuCMS());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivityCMS.class).putExtra("english", "guoguangfilm")
                .putExtra("requestid", "87").putExtra("name", name).putExtra("type", "0").putExtra("datas", menu);
        return Robolectric.buildActivity(VideoViewActivityCMS.class, i).setup().get();
    }

    static Fragment shown(FragmentActivity a) {
        // Returns whatever the support fragment manager holds in fragment_container_video. It can
        // be null before the first tab is shown, which aFirstTabThatIsAWebPageShowsItsOwnAddress
        // waits out.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_video);
    }

    /**
     * Renders a tab strip as its labels in order, with '*' after the selected one. For example,
     * three children with the first selected give "点播* 直播 热播"; the trim drops the space after the
     * last label. Every child is cast to TextView, so a strip holding another kind of view throws
     * ClassCastException.
     */
    static String tabs(ViewGroup rg) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rg.getChildCount(); i++) {
            s.append(((TextView) rg.getChildAt(i)).getText()).append(rg.getChildAt(i).isSelected() ? "* " : " ");
        }
        return s.toString().trim();
    }

    static void tap(AdapterView<?> grid, int position) {
        // Builds the cell's view from the adapter with no convert view and passes position as both
        // position and id. Listeners that read either one get the same number.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** What a released pull ends in: the refreshing state and the refresh listener. */
    static void pull(View v, boolean down) {
        PullToRefreshBase<?> p = (PullToRefreshBase<?>) v;
        // Cleared first so the state left by an earlier pull does not carry into this one. down
        // chooses pull-down (reload) over pull-up (next page); nextPullAsksFor's page=2 query
        // comes from a pull with false.
        p.setRefreshing(false);
        AppHost.pull(p, down);
    }

    /** A pull while the network is down: the spinner stops, the wait dialog goes and "加载失败" shows. */
    static void failedPull(View v, boolean down) {
        // Reset so the toast check below can only match a toast raised by this pull, not one left
        // from an earlier load.
        ShadowToast.reset();
        // The network is brought back in finally, so a failed toast check does not leave it down
        // for the rest of the class.
        AppHost.offline(true);
        try {
            pull(v, down);
            toast("加载失败");
        } finally {
            AppHost.offline(false);
        }
        // Both checks run after the network is back: the spinner and the wait dialog must already
        // have been closed by the failure itself.
        assertFalse(((PullToRefreshBase<?>) v).isRefreshing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The next pull up asks for the page that failed, not the one after it. */
    static void nextPullAsksFor(View v, String query) {
        // Cleared so that only requests made by this pull are searched.
        StubServer.ACCESS_LOG.clear();
        pull(v, false);
        // The pull is answered asynchronously; the view leaving its refreshing state is taken as
        // the sign the request has finished before the log is read.
        waitFor(() -> !((PullToRefreshBase<?>) v).isRefreshing());
        // The whole log is the assertion message, so a miss lists every request made. For example,
        // after a failed pull-up on the first page of column 20, a request ending in
        // catid=20&page=2 must appear.
        assertTrue(StubServer.ACCESS_LOG.toString(), StubServer.ACCESS_LOG.stream().anyMatch(l -> l.endsWith(query)));
    }

    @Test
    public void tvSectionTabsShowTheFragmentTheirTypeAndLayoutAsk() {
        VideoViewActivityCMS a = tv();
        // Waits for a programme name, so both the menu and the first tab's content have loaded
        // before the tabs are read.
        waitFor(() -> text(a).contains("综艺大观"));
        ViewGroup rg = a.findViewById(R.id.fragment_video_radiogroup);
        assertEquals("点播* 直播 热播", tabs(rg));
        assertTrue(shown(a) instanceof ZhiBoDianBoFragmentCMS);
        // The back button shows and the footer is hidden, the reverse of the film() screens in
        // footerAndAvatarRoutes.
        assertEquals(View.VISIBLE, a.findViewById(R.id.back).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.video_footer).getVisibility());

        rg.getChildAt(1).performClick();
        // Idling the main looper lets the pending fragment transaction commit before the shown
        // fragment is read. The web fragment takes its address from its url argument.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof MyWebViewFragmentCMS);
        assertEquals("http://video.example/live.html", shown(a).getArguments().getString("url"));

        rg.getChildAt(2).performClick();
        // The third tab's content comes from the stub server, so this waits on its text rather
        // than just idling the looper.
        waitFor(() -> text(a).contains("美食地图"));
        assertTrue(shown(a) instanceof VideoViewFragmentCMS2);
        assertEquals("点播 直播 热播*", tabs(rg));
    }

    @Test
    public void videoTabOfTheTabbedHomeShowsTheFilmTabs() {
        // The tabbed home puts VideoFragmentCMS in main_fragment_container and nests each tab's
        // page in that fragment's child fragment manager, not in fragment_container_video.
        MainContainerActivityCMS main = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        waitFor(() -> text(main).contains("国广院线"));
        main.findViewById(R.id.container_tv_video).performClick();
        waitFor(() -> text(main).contains("远方的海"));
        Fragment video = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(video instanceof VideoFragmentCMS);
        ViewGroup rg = video.getView().findViewById(R.id.fragment_video_radiogroup);
        assertEquals("精选* 国内影片 国外影片", tabs(rg));
        // The first child fragment is the featured page. After the tab switch below, index 0 is
        // read again and now holds the new tab's page.
        assertTrue(video.getChildFragmentManager().getFragments().get(0) instanceof VideoViewFragmentGoodCMS);

        // a later tab: the whole list in one grid, no featured items
        rg.getChildAt(1).performClick();
        // Both conditions are needed: the new film appearing alone would not prove that the old
        // page's text has gone.
        waitFor(() -> !text(main).contains("远方的海") && text(main).contains("回家的路"));
        View good = video.getChildFragmentManager().getFragments().get(0).getView();
        // The same page class serves the later tab, with its middle featured layout hidden and all
        // three films in the outer grid.
        assertEquals(View.GONE, good.findViewById(R.id.fragment_video_good_go_middle_layout).getVisibility());
        assertEquals(3, ((AdapterView<?>) good.findViewById(R.id.fragment_video_good_gridview_out)).getCount());
    }

    @Test
    public void footerAndAvatarRoutes() {
        VideoViewActivityCMS a = film("国广院线");
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_footer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.back).getVisibility());
        // Logged out, both the avatar and the me tab open LoginActivityCMS, and neither one
        // finishes the screen.
        a.findViewById(R.id.top_login).performClick();
        nextIntent(a, LoginActivityCMS.class);
        a.findViewById(R.id.tv_me).performClick();
        nextIntent(a, LoginActivityCMS.class);
        assertFalse(a.isFinishing());
        // The find tab forwards the one-entry datas list to ColumnAllActivityCMS and finishes this
        // screen, so the next route needs a fresh one.
        a.findViewById(R.id.tv_find).performClick();
        assertEquals(1, ((ArrayList<?>) nextIntent(a, ColumnAllActivityCMS.class).getSerializableExtra("datas")).size());
        assertTrue(a.isFinishing());

        VideoViewActivityCMS b = film("国广院线");
        b.findViewById(R.id.tv_home).performClick();
        nextIntent(b, MainActivityCMS.class);
        assertTrue(b.isFinishing());

        // With an account and password set, both routes open UserInfoActivityCMS with the account
        // as its name extra; only the me tab also finishes the screen.
        AppCMS.account = "zhangsan";
        AppCMS.password = "123456";
        VideoViewActivityCMS c = film("国广院线");
        c.findViewById(R.id.top_login).performClick();
        assertEquals("zhangsan", nextIntent(c, UserInfoActivityCMS.class).getStringExtra("name"));
        assertFalse(c.isFinishing());
        c.findViewById(R.id.tv_me).performClick();
        assertEquals("zhangsan", nextIntent(c, UserInfoActivityCMS.class).getStringExtra("name"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void featuredPageShowsSlidesItemsAndGridsAndItsMoreLinksSwitchTabs() {
        VideoViewActivityCMS a = film("国广院线");
        waitFor(() -> text(a).contains("远方的海"));
        View page = shown(a).getView();
        // The featured page spreads its films over the slide pager, the named featured items, an
        // inner grid of 2 and an outer grid of 6.
        assertEquals(1, ((android.support.v4.view.ViewPager) page.findViewById(R.id.fragment_video_good_viewpager))
                .getAdapter().getCount());
        assertEquals("山河故人", ((TextView) page.findViewById(R.id.fragment_video_good_img1_name)).getText().toString());
        AdapterView<?> in = page.findViewById(R.id.fragment_video_good_gridview_in);
        AdapterView<?> out = page.findViewById(R.id.fragment_video_good_gridview_out);
        assertEquals(2, in.getCount());
        assertEquals(6, out.getCount());
        // The second featured item, the inner grid's second cell and the outer grid's first cell
        // each open DetailActivityCMS with their own id. The outer cell also carries catid 88.
        page.findViewById(R.id.fragment_video_good_img2_layout).performClick();
        assertEquals("215", nextIntent(a, DetailActivityCMS.class).getStringExtra("id"));
        tap(in, 1);
        assertEquals("212", nextIntent(a, DetailActivityCMS.class).getStringExtra("id"));
        tap(out, 0);
        Intent detail = nextIntent(a, DetailActivityCMS.class);
        assertEquals("211", detail.getStringExtra("id"));
        assertEquals("88", detail.getStringExtra("catid"));

        ViewGroup rg = a.findViewById(R.id.fragment_video_radiogroup);
        // The domestic "more" link selects the second tab and replaces the featured page with
        // VideoViewFragmentCMS.
        page.findViewById(R.id.fragment_video_china_more).performClick();
        waitFor(() -> text(a).contains("边城"));
        assertTrue(shown(a) instanceof VideoViewFragmentCMS);
        assertEquals("精选 国内影片* 国外影片", tabs(rg));

        // tab 0 again (its own column of three films), then "more" of the international grid
        rg.getChildAt(0).performClick();
        // Waiting for 边城 to go as well as for 少年的你 to appear makes sure tab 0's page has replaced
        // the grid before its link is clicked.
        waitFor(() -> text(a).contains("少年的你") && !text(a).contains("边城"));
        // The international "more" link selects the third tab and shows the grid fragment again.
        shown(a).getView().findViewById(R.id.fragment_video_internationa_more).performClick();
        waitFor(() -> text(a).contains("雪山救援"));
        assertTrue(shown(a) instanceof VideoViewFragmentCMS);
        assertEquals("精选 国内影片 国外影片*", tabs(rg));
    }

    @Test
    public void programmeGridOpensTheProgrammeWithItsTabsPagingAndDetail() {
        VideoViewActivityCMS a = tv();
        waitFor(() -> text(a).contains("综艺大观"));
        // Tapping the first programme starts LevelFirstActivityCMS2; follow hands back that
        // started screen so it can be driven.
        tap(shown(a).getView().findViewById(R.id.fragment_zhibo_dianbo_gridview), 0);
        LevelFirstActivityCMS2 p = follow(a, LevelFirstActivityCMS2.class);
        waitFor(() -> text(p).contains("晚间新闻"));
        assertEquals("国广新闻", ((TextView) p.findViewById(R.id.title)).getText().toString());
        ViewGroup rg = p.findViewById(R.id.navigation_radiogroup2);
        // The title is the tapped programme's name, and the tab strip starts on that programme.
        assertEquals("国广新闻* 综艺大观 纪录片", tabs(rg));

        rg.getChildAt(1).performClick();
        waitFor(() -> text(p).contains("欢乐周末") && !text(p).contains("晚间新闻"));
        AdapterView<?> grid = p.findViewById(R.id.grid_view);
        // The second tab's two items fit in one page, so pulling up gives the no-more-data toast
        // and leaves the count at 2. Pulling down reloads the first page, and the count stays 2
        // rather than doubling.
        pull(p.findViewById(R.id.prsv_levelfirst2), false);
        toast("没有更多数据了");
        assertEquals(2, grid.getCount());
        pull(p.findViewById(R.id.prsv_levelfirst2), true);
        waitFor(() -> !((PullToRefreshBase<?>) p.findViewById(R.id.prsv_levelfirst2)).isRefreshing());
        assertEquals(2, grid.getCount());
        // The second cell's detail intent carries both its id and its catname.
        tap(grid, 1);
        Intent detail = nextIntent(p, DetailActivityCMS.class);
        assertEquals("204", detail.getStringExtra("id"));
        assertEquals("歌声嘹亮", detail.getStringExtra("catname"));
    }

    @Test
    public void programmeTabAfterPagingShowsThatTabsFirstPage() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LevelFirstActivityCMS2.class)
                .putExtra("requestid", "211").putExtra("name", "国广新闻");
        LevelFirstActivityCMS2 p = Robolectric.buildActivity(LevelFirstActivityCMS2.class, i).setup().get();
        waitFor(() -> text(p).contains("晚间新闻"));
        // The first tab is paged up first. Switching to the third tab must then show that tab's
        // first page (大河之源) and drop the first tab's items.
        pull(p.findViewById(R.id.prsv_levelfirst2), false);
        toast("没有更多数据了");
        ((ViewGroup) p.findViewById(R.id.navigation_radiogroup2)).getChildAt(2).performClick();
        waitFor(() -> text(p).contains("大河之源"));
        assertFalse(text(p).contains("晚间新闻"));
    }

    @Test
    public void aFailedProgrammePullUpSaysSoAndTheNextAsksForThatPageAgain() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LevelFirstActivityCMS2.class)
                .putExtra("requestid", "211").putExtra("name", "国广新闻");
        LevelFirstActivityCMS2 p = Robolectric.buildActivity(LevelFirstActivityCMS2.class, i).setup().get();
        waitFor(() -> text(p).contains("晚间新闻"));
        PullToRefreshBase<?> grid = p.findViewById(R.id.prsv_levelfirst2);
        // Offline only around the pull; finally restores the network even if the toast check
        // fails.
        AppHost.offline(true);
        try {
            pull(grid, false);
            toast("加载失败");
        } finally {
            AppHost.offline(false);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(grid.isRefreshing());
        // The retried pull-up ends in the no-more-data toast. Its request is what the log scan
        // below must find.
        pull(grid, false);
        toast("没有更多数据了");
        // Keeps the last logged request for column 211. The trailing & in the match leaves out
        // other ids that begin with 211, such as catid=2110. That request must ask for page 2, the
        // page that failed, not page 3.
        String last = "";
        for (String request : StubServer.ACCESS_LOG) {
            last = request.contains("catid=211&") ? request : last;
        }
        assertTrue(last, last.endsWith("catid=211&page=2"));
    }

    @Test
    public void columnListsPageAndOpenTheDetail() {
        VideoViewActivityCMS a = tv();
        waitFor(() -> text(a).contains("综艺大观"));
        ViewGroup rg = a.findViewById(R.id.fragment_video_radiogroup);
        rg.getChildAt(2).performClick();
        waitFor(() -> text(a).contains("健康课堂"));
        View list = shown(a).getView();
        AdapterView<?> rows = list.findViewById(R.id.fragment_video2_listview);
        // The third tab's list holds 3 rows in one page, so pulling up stops with the toast and
        // pulling down reloads without duplicating rows. The second row's detail id is 207.
        pull(list.findViewById(R.id.prsv_video2), false);
        toast("没有更多数据了");
        assertEquals(3, rows.getCount());
        pull(list.findViewById(R.id.prsv_video2), true);
        waitFor(() -> !((PullToRefreshBase<?>) list.findViewById(R.id.prsv_video2)).isRefreshing());
        assertEquals(3, rows.getCount());
        tap(rows, 1);
        assertEquals("207", nextIntent(a, DetailActivityCMS.class).getStringExtra("id"));

        // VideoViewFragmentCMS, through the featured page's "more"
        VideoViewActivityCMS f = film("国广院线");
        waitFor(() -> text(f).contains("远方的海"));
        shown(f).getView().findViewById(R.id.fragment_video_china_more).performClick();
        waitFor(() -> text(f).contains("边城"));
        View grid = shown(f).getView();
        // For the film grid only the end of the pull is awaited; then its 3 cells and the first
        // cell's detail id are checked.
        pull(grid.findViewById(R.id.prsv_video), false);
        waitFor(() -> !((PullToRefreshBase<?>) grid.findViewById(R.id.prsv_video)).isRefreshing());
        AdapterView<?> cells = grid.findViewById(R.id.fragment_video_gridview);
        assertEquals(3, cells.getCount());
        tap(cells, 0);
        assertEquals("212", nextIntent(f, DetailActivityCMS.class).getStringExtra("id"));
    }

    @Test
    public void aFirstTabThatIsAWebPageShowsItsOwnAddress() {
        // 国外影片 (90) has one sub-column, 预告片, a web page
        for (String english : new String[] {"tv", "guoguangfilm"}) {
            VideoViewActivityCMS a = section(english, "90", "国外影片");
            // Waits for any fragment at all, because a web page puts no text on screen to wait
            // for.
            waitFor(() -> shown(a) != null);
            assertTrue(shown(a) instanceof MyWebViewFragmentCMS);
            assertEquals(english, "http://video.example/trailer.html", shown(a).getArguments().getString("url"));
        }
    }

    @Test
    public void aFilmColumnOfThreeFilmsShowsThemAll() {
        VideoViewActivityCMS a = section("guoguangfilm", "89", "国内影片");
        waitFor(() -> text(a).contains("边城"));
        View page = shown(a).getView();
        // Three films fill the first featured item and the two inner cells, which leaves the outer
        // grid empty.
        assertEquals("老街", ((TextView) page.findViewById(R.id.fragment_video_good_img1_name)).getText().toString());
        assertEquals(2, ((AdapterView<?>) page.findViewById(R.id.fragment_video_good_gridview_in)).getCount());
        assertEquals(0, ((AdapterView<?>) page.findViewById(R.id.fragment_video_good_gridview_out)).getCount());
        page.findViewById(R.id.fragment_video_good_img2_layout).performClick(); // no fourth film
        // The click on the second featured item starts nothing, so no next activity is recorded.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aMenuAnsweredWhileTheScreenIsAwayShowsWhenItComesBack() {
        ActivityController<VideoViewActivityCMS> c;
        synchronized (PortalApi.class) { // the server answers after the user left for another app
            c = Robolectric.buildActivity(VideoViewActivityCMS.class, tvIntent()).setup();
            // Inside the lock the screen is paused, its state saved and then stopped, in the order
            // the system uses. Any fragment commit made on the answer therefore comes after
            // onSaveInstanceState.
            c.pause().saveInstanceState(new Bundle()).stop();
        }
        ViewGroup rg = c.get().findViewById(R.id.fragment_video_radiogroup);
        // The three tabs are built from the answer while the screen is still stopped. After start
        // and resume, the first tab's programme grid must still appear.
        waitFor(() -> rg.getChildCount() == 3);
        c.start().resume();
        waitFor(() -> text(c.get()).contains("综艺大观"));
        assertTrue(shown(c.get()) instanceof ZhiBoDianBoFragmentCMS);
    }

    @Test
    public void videoTabOfTheTabbedHomeFailsAloudAndOutlivesItsScreen() {
        ActivityController<MainContainerActivityCMS> c = Robolectric.buildActivity(MainContainerActivityCMS.class).setup();
        waitFor(() -> text(c.get()).contains("国广院线"));
        // Reset so the failure toast is known to come from the tab click.
        ShadowToast.reset();
        AppHost.offline(true);
        try {
            c.get().findViewById(R.id.container_tv_video).performClick();
            toast("加载失败");
        } finally {
            AppHost.offline(false);
        }
        // The wait dialog must have been closed by the failure itself.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ActivityController<MainContainerActivityCMS> d = Robolectric.buildActivity(MainContainerActivityCMS.class).setup();
        waitFor(() -> text(d.get()).contains("国广院线"));
        synchronized (PortalApi.class) { // the film tabs are answered after the user left
            // The click and the full teardown both happen inside the lock, so the film tabs'
            // answer reaches a screen that has already been destroyed.
            d.get().findViewById(R.id.container_tv_video).performClick();
            d.pause().stop().destroy();
        }
        // The json line logged under TAG shows that the answer reached the screen's handler after
        // its destruction.
        waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.startsWith("json--->")));
    }

    @Test
    public void failedLoadsSayLoadFailedAndPagingGoesOnFromThePageShown() {
        ShadowToast.reset();
        AppHost.offline(true);
        try {
            // The screen built offline is thrown away; only its failure toast and the closed wait
            // dialog are checked.
            tv();
            toast("加载失败");
        } finally {
            AppHost.offline(false);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        VideoViewActivityCMS a = tv();
        waitFor(() -> text(a).contains("综艺大观"));
        View programmes = shown(a).getView().findViewById(R.id.prsv_zhibo_dianbo);
        // Each paged list gets a failed pull-up, then a retry that must ask for page 2 of its own
        // column: 20 for the programme grid, 23 for the third tab's rows and 89 for the domestic
        // film grid.
        failedPull(programmes, false);
        nextPullAsksFor(programmes, "catid=20&page=2");
        ((ViewGroup) a.findViewById(R.id.fragment_video_radiogroup)).getChildAt(2).performClick();
        waitFor(() -> text(a).contains("健康课堂"));
        View rows = shown(a).getView().findViewById(R.id.prsv_video2);
        failedPull(rows, false);
        nextPullAsksFor(rows, "catid=23&page=2");

        VideoViewActivityCMS f = film("国广院线");
        waitFor(() -> text(f).contains("远方的海"));
        // The featured page gets only a failed pull-down; no next-page query is checked for it.
        failedPull(shown(f).getView().findViewById(R.id.prsv_video_good), true);
        shown(f).getView().findViewById(R.id.fragment_video_china_more).performClick();
        waitFor(() -> text(f).contains("边城"));
        View grid = shown(f).getView().findViewById(R.id.prsv_video);
        failedPull(grid, false);
        nextPullAsksFor(grid, "catid=89&page=2");
    }
}
