package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.MainContainerActivityCMS;
import cn.bratatec.xiqing.R;

import stubserver.PortalApi;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void reset() {
        LoginTest.logOut();
        PortalApi.version = "1.2";
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndAFileNotOfThisAppIsRefused() throws Exception {
        PortalApi.version = "1.3";
        Activity profile = ProfileTest.profileOf("zhangsan", "123456");
        assertEquals("1.2", profile.getPackageManager().getPackageInfo(profile.getPackageName(), 0).versionName);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the about-us rows are in
        profile.findViewById(R.id.user_info_updateversion).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到最新版本", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        toast("更新失败");
        assertEquals("100/100", ((TextView) progress.findViewById(R.id.percent)).getText().toString());
        assertFalse(progress.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), profile.getPackageName() + ".apk").exists());
        assertNull("nothing installed", shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void theSameVersionIsAlreadyTheLatestOnTheMeTab() {
        LoginTest.loggedIn("zhangsan", "123456");
        Activity main = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        main.findViewById(R.id.container_tv_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.user_info_updateversion).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse("no update dialog", ShadowDialog.getLatestDialog().isShowing());
    }
}
