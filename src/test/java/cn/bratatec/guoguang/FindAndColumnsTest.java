/*
 * Tests the all-columns grid in two places: as the find tab of the tabbed home and as its own
 * screen opened from the one-screen home, both under Robolectric and the stub server.
 * tapEveryColumn clicks each grid cell in turn and turns each started intent into "Class extra",
 * so the whole routing table is compared as one string. search checks the search box on the same
 * screen. The two expected lists differ only at position 4, the forum column, which the tabbed
 * home opens as BBsActivity and the one-screen home as a web page.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.ColumnAllActivityCMS;
import cn.bratatec.guoguang.activity.LevelFirstActivityCMS;
import cn.bratatec.guoguang.activity.MainActivityCMS;
import cn.bratatec.guoguang.activity.MainContainerActivityCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.xiqing.R;
import stubserver.PortalApi;

@RunWith(RobolectricTestRunner.class)
public class FindAndColumnsTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    /** Taps every column of the grid; each started screen as "Class extra", the extra being url, english or requestid. */
    private static List<String> tapEveryColumn(Activity a) {
        GridView grid = a.findViewById(R.id.column_all_gridview);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(null, i, i);
            // Each call takes one started intent off Robolectric's record; if a tap starts nothing
            // and none is pending, this is null and the next line throws.
            Intent next = shadowOf(a).getNextStartedActivity();
            // url is preferred over english, and english over requestid; a column with none of the
            // three prints "null", as OtoActivity, BBsActivity and AboutActivityCMS do.
            String extra = next.getStringExtra("url") != null ? next.getStringExtra("url")
                    : next.getStringExtra("english") != null ? next.getStringExtra("english") : next.getStringExtra("requestid");
            // The greedy ".*\\." strips everything up to the last dot, so both
            // ".activity.LevelFirstActivityCMS" and a full class name become the simple name.
            opened.add(next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + extra);
        }
        return opened;
    }

    /** Search action with an empty box opens nothing; the clear icon shows only with text; a search opens the results. */
    private static void search(Activity a) {
        EditText box = a.findViewById(R.id.column_all_search_edit);
        View clear = a.findViewById(R.id.column_all_search_delete);
        // Searching with an empty box must start nothing, and the clear icon stays hidden.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.GONE, clear.getVisibility());
        box.setText("国际");
        assertEquals(View.VISIBLE, clear.getVisibility());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = nextIntent(a, LevelFirstActivityCMS.class);
        assertEquals("search", results.getStringExtra("from"));
        assertEquals("国际", results.getStringExtra("searchContent"));
        // Clearing empties the box and hides the icon again, which is the starting state.
        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void findTabListsEveryColumnOpensEachAndSearches() {
        Activity main = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        // The home's headline shows that its first load arrived before the find tab is opened;
        // "便民查询" then shows that the grid is filled.
        waitFor(() -> text(main).contains("多国代表出席国际气候会议"));
        main.findViewById(R.id.container_tv_find).performClick();
        waitFor(() -> text(main).contains("便民查询"));
        assertEquals("[LevelFirstActivityCMS 15, VideoViewActivityCMS tv, VideoViewActivityCMS guoguangfilm, OtoActivity null,"
                + " BBsActivity null, AboutActivityCMS null, WebViewActivityCMS http://portal.example/service.html]",
                tapEveryColumn(main).toString());
        search(main);
        // a forum column of another type than 2 matches no screen: it opens nothing
        GridView grid = main.findViewById(R.id.column_all_gridview);
        ((MainMenuCMS) grid.getAdapter().getItem(4)).setType("1");
        // The forum item was changed in place in the adapter, so this tap uses the type "1".
        grid.performItemClick(null, 4, 4);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void findAndVideoTabsOpenedBeforeTheMenuArrivesShowItWhenItDoes() {
        Activity main;
        synchronized (PortalApi.class) { // the stub server answers the menu only after both tabs are opened
            // Both tabs are opened and the main looper drained while the lock is held, so the grid
            // still has 0 columns.
            main = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
            main.findViewById(R.id.container_tv_find).performClick();
            main.findViewById(R.id.container_tv_video).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((GridView) main.findViewById(R.id.column_all_gridview)).getAdapter().getCount());
        }
        // "国内影片" shows that the video tab got its data after the lock was released; going back to
        // the find tab must then show the columns that arrived in the meantime.
        waitFor(() -> text(main).contains("国内影片"));
        main.findViewById(R.id.container_tv_find).performClick();
        waitFor(() -> text(main).contains("便民查询"));
    }

    @Test
    public void allColumnsFromTheOneScreenHomeOpenEachAndSearch() {
        Activity home = Robolectric.buildActivity(MainActivityCMS.class).setup().get();
        waitFor(() -> text(home).contains("国广院线"));
        home.findViewById(R.id.main_menu_more).performClick();
        // follow is given the home and the expected screen class and returns that screen for the
        // taps below.
        Activity all = follow(home, ColumnAllActivityCMS.class);
        assertEquals("[LevelFirstActivityCMS 15, VideoViewActivityCMS tv, VideoViewActivityCMS guoguangfilm, OtoActivity null,"
                + " WebViewActivityCMS http://portal.example/bbs.html, AboutActivityCMS null,"
                + " WebViewActivityCMS http://portal.example/service.html]", tapEveryColumn(all).toString());
        search(all);
        all.findViewById(R.id.back).performClick();
        // The back button finishes the all-columns screen.
        assertEquals(true, all.isFinishing());
    }
}
