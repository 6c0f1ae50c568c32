package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.MainContainerActivityCMS;
import cn.bratatec.guoguang.activity.SplashActivityCMS;
import cn.bratatec.xiqing.R;
import stubserver.PortalApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void splashOpensTheTabbedHomeFilledFromTheServer() {
        Activity splash = Robolectric.buildActivity(SplashActivityCMS.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity main = follow(splash, MainContainerActivityCMS.class);
        waitFor(() -> text(main).contains("多国代表出席国际气候会议"));
        String home = text(main);
        assertTrue(home, home.contains("国广院线") && home.contains("国广新闻联播"));

        main.findViewById(R.id.container_tv_find).performClick();
        waitFor(() -> text(main).contains("关于我们"));
        main.findViewById(R.id.container_tv_me).performClick();
        waitFor(() -> text(main).contains("修改密码"));
    }

    @Test
    public void aHomeLeftBeforeItsAnswerDropsIt() {
        int sent = StubServer.ACCESS_LOG.size();
        synchronized (PortalApi.class) { // the home is answered after the user has left the app
            Robolectric.buildActivity(MainContainerActivityCMS.class).setup().pause().stop().destroy();
        }
        AppHost.answered(sent, "action=home&page=1");
    }

    @Test
    public void aFailedHomeLoadClosesTheWaitAndSaysSo() {
        AppHost.offline(true);
        try {
            Robolectric.buildActivity(MainContainerActivityCMS.class).setup();
            toast("加载失败");
            assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        } finally {
            AppHost.offline(false);
        }
    }
}
