package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.shownText;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.activity.LevelFirstActivityCMS;
import cn.bratatec.guoguang.activity.NewsDetailActivityCMS;
import cn.bratatec.xiqing.R;
import io.vov.vitamio.widget.VideoView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aListRowOpensTheArticleWithItsImagesAndSharesIt() {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), LevelFirstActivityCMS.class)
                .putExtra("from", "search").putExtra("searchContent", "春季").putExtra("name", "搜索结果");
        Activity list = Robolectric.buildActivity(LevelFirstActivityCMS.class, search).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        rows.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).peekNextStartedActivity();
        assertEquals("101", open.getStringExtra("id"));
        assertEquals("16", open.getStringExtra("catid"));
        assertEquals("news", open.getStringExtra("model"));

        Activity detail = follow(list, DetailActivityCMS.class);
        assertEquals("全国春季农业生产全面展开", text(detail, R.id.host_title));
        waitFor(() -> text(detail, R.id.fragment_detail_title).length() > 0);
        assertEquals("全国春季农业生产全面展开", text(detail, R.id.fragment_detail_title));
        assertTrue(text(detail, R.id.fragment_detail_updatetime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("来源 : 新华社", text(detail, R.id.fragment_detail_source));
        assertTrue(text(detail, R.id.fragment_detail_body).startsWith("各地抢抓农时"));
        assertEquals(View.GONE, detail.findViewById(R.id.fragment_detail_videoview_container).getVisibility());

        ViewPager pager = detail.findViewById(R.id.detail_img_viewpager);
        RadioGroup dots = detail.findViewById(R.id.detail_img_viewpager_rg);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals("田间春播", text(detail, R.id.detail_img_viewpager_title));
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        pager.setCurrentItem(2);
        assertEquals("技术指导", text(detail, R.id.detail_img_viewpager_title));
        assertTrue(((RadioButton) dots.getChildAt(2)).isChecked());

        // the fragment's share content and url reach the screen's share button
        detail.findViewById(R.id.host_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("全国春季农业生产全面展开 http://cms.example/api.php?op=ggt_api&action=show&id=101&catid=16"));
    }

    @Test
    public void anArticleWithAVideoPlaysItBehindItsPlayButton() {
        // as the ad route 102 opens it: no model, no catname
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivityCMS.class).putExtra("id", "104").putExtra("catid", "16");
        Activity detail = Robolectric.buildActivity(DetailActivityCMS.class, open).setup().get();
        waitFor(() -> text(detail, R.id.fragment_detail_title).length() > 0);
        assertEquals("正文", text(detail, R.id.host_title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fragment_detail_videoview_container).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_img_layout).getVisibility());
        View play = detail.findViewById(R.id.fragment_detail_videoview_play_start_btn);
        VideoView video = detail.findViewById(R.id.fragment_detail_videoview);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(1000, video.getCurrentPosition());
    }

    @Test
    public void anArticleThatFailsToLoadSaysSoAndOneLeftBeforeItArrivesIsDropped() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivityCMS.class).putExtra("id", "101").putExtra("catid", "16");
        AppHost.offline(true);
        try {
            Robolectric.buildActivity(DetailActivityCMS.class, open).setup();
            toast("加载失败");
        } finally {
            AppHost.offline(false);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // opened and left at once: its answer comes to a closed screen
        int sent = StubServer.ACCESS_LOG.size();
        Robolectric.buildActivity(DetailActivityCMS.class, open).create().start().resume().pause().stop().destroy();
        AppHost.answered(sent, "action=show&id=101&");
    }

    @Test
    public void newsDetailOpensItsLayout() {
        Activity news = Robolectric.buildActivity(NewsDetailActivityCMS.class).setup().get();
        assertEquals("新闻详情\n", shownText(news.getWindow().getDecorView()));
    }
}
