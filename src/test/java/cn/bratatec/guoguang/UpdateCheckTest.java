/*
 * Tests the app's update check against the stub PortalApi, whose static version field sets the
 * latest version the server reports; reset puts it back to "1.2", which equals the installed
 * versionName, and logs the user out. offered waits for the update offer dialog, downloadIs tells
 * the shadow package manager what archive a downloaded file contains, and signedUpdate makes that
 * archive carry the installed app's signature. install confirms an offer twice, first offline and
 * then online, and hands the online result to installed, which checks the installer intent. The
 * offer comes from launching either main screen, from the profile or Me tab button, or from the
 * about screen's third row.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.AboutActivityCMS;
import cn.bratatec.guoguang.activity.MainActivityCMS;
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
        // Tests log in through ProfileTest or LoginTest, and that login would otherwise carry over
        // into later tests.
        LoginTest.logOut();
        // Putting the version back to the installed one means later tests see no update unless
        // they raise it.
        PortalApi.version = "1.2";
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndAFileNotOfThisAppIsRefused() throws Exception {
        // "1.3" is newer than the installed "1.2", so the check offers an update.
        PortalApi.version = "1.3";
        Activity profile = ProfileTest.profileOf("zhangsan", "123456");
        assertEquals("1.2", profile.getPackageManager().getPackageInfo(profile.getPackageName(), 0).versionName);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the about-us rows are in
        profile.findViewById(R.id.user_info_updateversion).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到最新版本", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work the confirm click posted, so the progress dialog exists before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // No archive info is registered for the download path in this test, so the downloaded file
        // is not recognised as this app and the update fails.
        toast("更新失败");
        // The bar reads "100/100", which shows the refusal came after a complete download, not
        // from a network failure.
        assertEquals("100/100", ((TextView) progress.findViewById(R.id.percent)).getText().toString());
        assertFalse(progress.isShowing());
        // The refused file is not kept in the app's files folder.
        assertFalse(new File(profile.getFilesDir(), profile.getPackageName() + ".apk").exists());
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

    /** The screen, once its update offer shows. */
    static Activity offered(Activity host) {
        // The offer appears only after the asynchronous version check, so this polls;
        // String.valueOf keeps a null message from throwing.
        waitFor(() -> {
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            return ask != null && ask.isShowing() && "是否升级到最新版本".equals(String.valueOf(shadowOf(ask).getMessage()));
        });
        return host;
    }

    /**
     * Confirms the offer twice. Offline, the download that can't connect closes its dialog; online, it goes to the
     * installer from the app's own folder, by a URI it is granted.
     */
    static void install(Supplier<Activity> offer) throws Exception {
        // Each pass calls offer.get() again, so the supplier must raise a fresh offer dialog every
        // time.
        for (boolean offline : new boolean[] {true, false}) {
            Activity host = offer.get();
            // Offline, no archive is registered; online, the download is made to look like a
            // correctly signed update of this app.
            downloadIs(offline ? null : signedUpdate(host));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否升级到最新版本", shadowOf(ask).getMessage().toString());
            // Clearing earlier started activities means the check after the download sees only
            // what this pass launched.
            shadowOf(host).clearNextStartedActivities();
            // The finally block restores network access even when an assertion fails, so later
            // passes and tests run online.
            AppHost.offline(offline);
            try {
                ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Dialog progress = ShadowDialog.getLatestDialog();
                // Both outcomes close the progress dialog: the failed connection offline, and the
                // finished download online.
                waitFor(() -> !progress.isShowing());
            } finally {
                AppHost.offline(false);
            }
            if (offline) {
                assertNull("nothing installed", shadowOf(host).getNextStartedActivity());
            } else {
                installed(host, shadowOf(host).getNextStartedActivity());
            }
        }
    }

    static void installed(Activity host, Intent install) throws Exception {
        // The installer intent must carry the package-archive MIME type and a content URI with
        // read permission granted, not a file path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = host.getContentResolver().openInputStream(install.getData())) {
            // A zip archive starts with the byte 'P', so reading it through the resolver proves
            // the URI serves the downloaded bytes.
            assertEquals('P', in.read()); // the zip the server sent
        }
        // No copy of the package is left on external storage, consistent with the download being
        // kept in the app's own folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), host.getPackageName() + ".apk").exists());
    }

    /** This app's update, signed with the key of the installed app. */
    static PackageInfo signedUpdate(Context app) {
        PackageInfo update = new PackageInfo();
        update.packageName = app.getPackageName();
        update.signatures = new Signature[] {new Signature("cafe")};
        // The same signature array is written into the installed package's mutable info, so the
        // two signature sets compare equal.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = update.signatures;
        return update;
    }

    /** What the package manager reads from the download, whichever folder the app saves it to (null: no package). */
    static void downloadIs(PackageInfo archive) {
        Context app = RuntimeEnvironment.getApplication();
        String apk = app.getPackageName() + ".apk";
        // Registering both the files folder path and the external storage path keeps the test
        // valid wherever the app saves its download.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(app.getFilesDir(), apk).getPath(), archive);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(), apk).getPath(), archive);
    }

    @Test
    public void eachUpdateDownloadEndsWhenOfflineAndGoesToTheInstallerFromTheAppsOwnFolder() throws Exception {
        PortalApi.version = "1.3";
        // Each main screen checks for updates at launch, so building it is enough to raise an
        // offer.
        install(() -> offered(Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get()));
        install(() -> offered(Robolectric.buildActivity(MainActivityCMS.class).setup().get()));
        Activity profile = ProfileTest.profileOf("zhangsan", "123456");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        install(() -> {
            profile.findViewById(R.id.user_info_updateversion).performClick();
            return profile;
        });
        // The launch offer is dismissed with the negative button so the Me tab can be opened and
        // its button raise a new one.
        Activity main = offered(Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        main.findViewById(R.id.container_tv_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        install(() -> {
            main.findViewById(R.id.user_info_updateversion).performClick();
            return main;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivityCMS.class).putExtra("name", "关于我们");
        Activity about = Robolectric.buildActivity(AboutActivityCMS.class, intent).setup().get();
        ListView rows = about.findViewById(R.id.fragment_about_list_view);
        // The third row only exists once the about list has loaded its 3 entries.
        waitFor(() -> rows.getAdapter().getCount() == 3);
        install(() -> {
            // Row position 2 is the update row on the about screen.
            rows.performItemClick(null, 2, 2);
            return about;
        });
    }
}
