/*
 * Tests the search box on the featured video page and the results screen it opens, against the
 * stub server. featured waits until the page has loaded a known title and then returns the page
 * shown by VideoSectionsTest. search builds the results screen directly with the "searchContent"
 * extra, the same extra the box passes. The tests cover result order and row routing, sending text
 * that contains "&" as a whole, the failure toast, and the clear button.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.shownText;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.activity.VideoGoodSearchActivity;
import cn.bratatec.guoguang.activity.VideoViewActivityCMS;
import cn.bratatec.xiqing.R;

/** The search box of the featured video page and its results. */
@RunWith(RobolectricTestRunner.class)
public class VideoSearchTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    static View featured(VideoViewActivityCMS a) {
        // This title appears only once the featured page has loaded, after which its view can be
        // returned.
        waitFor(() -> text(a).contains("远方的海"));
        return VideoSectionsTest.shown(a).getView();
    }

    @Test
    public void searchBoxListsTheVideosFoundAndARowOpensTheDetail() {
        VideoViewActivityCMS a = VideoSectionsTest.film("国广院线");
        View page = featured(a);
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_rl).getVisibility());
        EditText box = page.findViewById(R.id.column_all_search_edit);
        box.setText("故事");
        // The IME search action submits the box; no button press is involved.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        VideoGoodSearchActivity s = follow(a, VideoGoodSearchActivity.class);
        ListView list = s.findViewById(R.id.list_view);
        // the Chinese text reaches the server: the videos whose title or description hold it, no news
        waitFor(() -> list.getAdapter() != null);
        // The server matches four videos for this text.
        assertEquals(4, list.getCount());
        // Row text is bound after the count is known, so this waits until a later row's title is
        // shown.
        waitFor(() -> shownText(list).contains("音乐之城"));
        String rows = shownText(list);
        // The first shown title sits at index 0 of the joined text, so it is the first result.
        assertEquals(rows, 0, rows.indexOf("城市故事"));
        // Position 1 is the second result, whose detail opens with id "213".
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("213", nextIntent(s, DetailActivityCMS.class).getStringExtra("id"));
    }

    /** The results screen as the search box opens it. */
    static ListView search(String text) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoGoodSearchActivity.class).putExtra("searchContent", text);
        return Robolectric.buildActivity(VideoGoodSearchActivity.class, i).setup().get().findViewById(R.id.list_view);
    }

    @Test
    public void textWithAnAmpersandIsSearchedWholeAndAFailedSearchSaysSo() {
        // no video holds "故事&城市"; cut at the "&", the search would list the four stories
        ListView list = search("故事&城市");
        waitFor(() -> list.getAdapter() != null);
        // Zero results shows the whole text reached the server, including the part after "&".
        assertEquals(0, list.getCount());

        AppHost.offline(true);
        try {
            search("故事");
            toast("加载失败");
        } finally {
            AppHost.offline(false);
        }
        // The loading dialog is closed after the failed search as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clearEmptiesTheBoxAndAnEmptyBoxSearchesNothing() {
        VideoViewActivityCMS a = VideoSectionsTest.film("国广院线");
        View page = featured(a);
        EditText box = page.findViewById(R.id.column_all_search_edit);
        View clear = page.findViewById(R.id.column_all_search_delete);
        box.setText("老街");
        // The clear button shows only while the box holds text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        // Submitting an empty box starts no activity, so no results screen opens.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
