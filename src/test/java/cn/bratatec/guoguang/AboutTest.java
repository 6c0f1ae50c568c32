package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.AboutActivityCMS;
import cn.bratatec.guoguang.activity.WebViewActivityCMS;
import cn.bratatec.xiqing.R;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void aboutRowsAreRoutedAndBackCloses() {
        // as the column grids open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivityCMS.class).putExtra("name", "关于我们");
        Activity about = Robolectric.buildActivity(AboutActivityCMS.class, intent).setup().get();
        ListView rows = about.findViewById(R.id.fragment_about_list_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        String shown = text(about);
        assertTrue(shown, shown.contains("关于我们") && shown.contains("功能介绍") && shown.contains("版本更新"));

        assertEquals("关于我们", ((android.widget.TextView) about.findViewById(R.id.title)).getText().toString());
        rows.performItemClick(null, 1, 1);
        Intent web = nextIntent(about, WebViewActivityCMS.class);
        assertEquals("http://cms.example/function.html", web.getStringExtra("url"));
        assertEquals("功能介绍", web.getStringExtra("name"));
        rows.performItemClick(null, 2, 2);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }
}
