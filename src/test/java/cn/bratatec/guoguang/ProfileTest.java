/*
 * Robolectric tests of the two screens that show the logged-in user, UserInfoActivityCMS and the
 * Me tab of MainContainerActivityCMS, run in native graphics mode so bitmaps hold real pixels.
 * Tests log in through LoginTest and use returnResult to feed screen results back as the system
 * would: 10 after a login, 9 after a logout. changeAvatar drives the avatar by answering the
 * camera or gallery picker. Avatars are compared by the colour at the bitmap's centre, within a
 * tolerance. Gallery is registered under the media authority so that a gallery pick resolves to a
 * file path, and reset logs out and clears user 1002's avatar on the server.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.guoguang.activity.MainContainerActivityCMS;
import cn.bratatec.guoguang.activity.ModifyPwdActivityCMS;
import cn.bratatec.guoguang.activity.UserInfoActivityCMS;
import cn.bratatec.guoguang.activity.UserSettingActivityCMS;
import cn.bratatec.guoguang.activity.WebViewActivityCMS;
import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.App;

import stubserver.Users;

/** The profile (UserInfoActivityCMS), the Me tab (MineFragmentCMS), the avatar and the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * Starts the server before any test of this class runs.
     */
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void reset() {
        LoginTest.logOut();
        // Clearing the avatar that user 1002 holds on the server keeps one test's upload out of
        // the next test.
        Users.byId("1002").avatar = null;
    }

    /** Delivers the result of a screen to the one that started it, as the system does. */
    static void returnResult(Activity to, Activity from) {
        // Hands the finished screen's intent, result code and data to the starter's
        // onActivityResult, as the system does after from finishes.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Logs in through the login screen, then opens the profile as the home's avatar does. */
    static Activity profileOf(String name, String password) {
        LoginTest.loggedIn(name, password);
        // The name extra carries the account that the login just stored.
        Intent me = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivityCMS.class).putExtra("name", AppCMS.account);
        return Robolectric.buildActivity(UserInfoActivityCMS.class, me).setup().get();
    }

    static String name(Activity a) {
        return ((TextView) a.findViewById(R.id.user_info_username)).getText().toString();
    }

    /** The colour at the middle of what the avatar view shows. */
    static int avatarColour(Activity a) {
        // Expects the view to hold a BitmapDrawable; any other drawable makes the cast throw
        // ClassCastException.
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.user_info_userface)).getDrawable()).getBitmap();
        // The centre pixel: for the 96x96 test pictures this is (48, 48), well away from the
        // corners that the round cut makes transparent.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static boolean showsDefaultHead(Activity a) {
        // Decodes the default head drawable and compares centre pixels; equality means the view is
        // showing that drawable.
        Bitmap b = BitmapFactory.decodeResource(a.getResources(), R.drawable.cms_default_round_head);
        return avatarColour(a) == b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static boolean near(int colour, int wanted) {
        // Each channel must be within 39 of the wanted colour and alpha above 200, so resampling
        // does not break the match; for example, red shown as (230, 10, 5) still passes.
        return Math.abs(Color.red(colour) - Color.red(wanted)) < 40 && Math.abs(Color.green(colour) - Color.green(wanted)) < 40
                && Math.abs(Color.blue(colour) - Color.blue(wanted)) < 40 && Color.alpha(colour) > 200;
    }

    static Bitmap picture(int colour) {
        // A solid 96x96 ARGB picture, used both as the camera's data extra and as the gallery's
        // file.
        Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    /** Taps the avatar, picks a row of the picture dialog, and answers the picker it starts. */
    static void changeAvatar(Activity host, int row, Intent answer) {
        // Clearing the toasts first means the success message checked at the end was shown by this
        // change.
        ShadowToast.reset();
        host.findViewById(R.id.user_info_userface).performClick();
        // row is the view id of the picture dialog's camera or gallery entry.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        // The chosen row starts a picker for a result; its intent is answered with RESULT_OK and
        // the given data.
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, answer);
        toast("修改头像成功");
    }

    @Test
    public void meTabSendsALoggedOutUserToLoginAndResults10And9UpdateIt() {
        Activity main = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        main.findViewById(R.id.container_tv_me).performClick();
        // Idling the main looper lets the switch to the Me tab complete before its views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Logged out, each of these entries only starts the login screen, which nextIntent checks
        // in turn.
        for (int entry : new int[] {R.id.user_info_userface, R.id.tv_comment, R.id.user_info_about_us, R.id.user_info_feedback}) {
            main.findViewById(entry).performClick();
            nextIntent(main, LoginActivityCMS.class);
        }
        main.findViewById(R.id.tv_set).performClick();
        // Settings also sends a logged-out user to log in; that login screen's result 10 makes the
        // tab show the user.
        returnResult(main, LoginTest.logIn(main, "zhangsan", "123456"));
        assertEquals("zhangsan", name(main));
        waitFor(() -> !showsDefaultHead(main)); // the stored avatar (a placeholder) from usericon type=0

        // Logged in, the about and function entries open web pages with URLs from the server.
        main.findViewById(R.id.user_info_about_us).performClick();
        assertEquals("http://cms.example/about.html", nextIntent(main, WebViewActivityCMS.class).getStringExtra("url"));
        main.findViewById(R.id.user_info_founction).performClick();
        assertEquals("http://cms.example/function.html", nextIntent(main, WebViewActivityCMS.class).getStringExtra("url"));
        main.findViewById(R.id.textView_updatepsw).performClick();
        nextIntent(main, ModifyPwdActivityCMS.class);

        main.findViewById(R.id.tv_set).performClick();
        Activity settings = follow(main, UserSettingActivityCMS.class);
        settings.findViewById(R.id.user_setting_logout).performClick();
        // Confirming the logout finishes settings with result 9, which returnResult hands to the
        // tab so it empties.
        ShadowDialog.getLatestDialog().findViewById(R.id.userinfo_logout_dialog_ok).performClick();
        returnResult(main, settings);
        assertEquals("", name(main));
        assertTrue(showsDefaultHead(main));
    }

    @Test
    public void settingsLogoutAfterItsConfirmClearsTheLoginAndResult9EmptiesTheProfile() {
        Activity profile = profileOf("zhangsan", "123456");
        assertEquals("zhangsan", name(profile));
        profile.findViewById(R.id.tv_set).performClick();
        Activity settings = follow(profile, UserSettingActivityCMS.class);
        settings.findViewById(R.id.user_setting_modify).performClick();
        nextIntent(settings, ModifyPwdActivityCMS.class);

        settings.findViewById(R.id.user_setting_logout).performClick();
        // Cancelling the confirmation leaves the login in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.userinfo_logout_dialog_cancel).performClick();
        assertEquals("zhangsan", AppCMS.account);
        settings.findViewById(R.id.user_setting_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.userinfo_logout_dialog_ok).performClick();
        // The confirm button both closes its dialog and finishes settings.
        assertTrue(settings.isFinishing() && !confirm.isShowing());
        assertEquals(9, shadowOf(settings).getResultCode());
        assertNull(AppCMS.account);
        assertNull(AppCMS.password);
        assertNull(AppCMS.userid);
        assertNull(App.user);
        assertNull(App.sess_id);
        // The logout removes every pref in this list.
        for (String key : new String[] {"account", "password", "userid", "sess_id", "user_name", "user_pwd", "Qamg_2132_auth"}) {
            assertNull(key, SharedPreferencesUtilsCMS.getString(settings, key));
        }
        returnResult(profile, settings);
        assertEquals("", name(profile));
        assertTrue(showsDefaultHead(profile));

        // logged out, the profile's entries go to the login screen, and its result 10 shows the user again
        profile.findViewById(R.id.tv_set).performClick();
        returnResult(profile, LoginTest.logIn(profile, "lisi", "1234567"));
        assertEquals("lisi", name(profile));
    }

    @Test
    public void aCameraPictureIsShownRoundUploadedAndShownAgainFromTheServer() {
        // External storage is set to mounted before the camera picture is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity profile = profileOf("lisi", "1234567");
        changeAvatar(profile, R.id.userinfo_headpic_camera, new Intent().putExtra("data", picture(Color.RED)));
        assertTrue(near(avatarColour(profile), Color.RED));
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.user_info_userface)).getDrawable()).getBitmap();
        // The corner pixel is transparent, showing the picture was cut into a circle.
        assertEquals("cut round", 0, Color.alpha(shown.getPixel(0, 0)));

        AppCMS.usericon_bitmap = null; // as on the next start
        Intent again = new Intent(profile, UserInfoActivityCMS.class).putExtra("name", AppCMS.account);
        Activity next = Robolectric.buildActivity(UserInfoActivityCMS.class, again).setup().get();
        // With no cached bitmap, the new profile has to fetch the uploaded picture from the
        // server, so the check waits for it.
        waitFor(() -> near(avatarColour(next), Color.RED));
    }

    /**
     * The Me tab's avatar goes where it is read back (usericon by user id), and the last picture is the one kept,
     * a gallery one and then a camera one.
     */
    @Test
    public void meTabStoresTheLastPictureWhereTheAvatarIsReadBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the login is needed here, so the profile is closed straight away.
        profileOf("lisi", "1234567").finish();
        File file = new File(Environment.getExternalStorageDirectory(), "green.png");
        // Writes a green PNG to external storage; Gallery.path then points the provider's DATA
        // column at it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Activity main = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        main.findViewById(R.id.container_tv_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The gallery answer is a media URI, which leads through Gallery's DATA column to the
        // green file.
        changeAvatar(main, R.id.userinfo_headpic_photo, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTrue(near(avatarColour(main), Color.GREEN));
        changeAvatar(main, R.id.userinfo_headpic_camera, new Intent().putExtra("data", picture(Color.BLUE)));
        assertTrue(near(avatarColour(main), Color.BLUE));
        // The cached avatar in AppCMS is the last picture too.
        assertTrue(near(AppCMS.usericon_bitmap.getPixel(48, 48), Color.BLUE));

        AppCMS.usericon_bitmap = null; // as on the next start
        // A new Me tab with no cached bitmap must show blue, so the camera picture replaced the
        // gallery one on the server as well.
        Activity next = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        next.findViewById(R.id.container_tv_me).performClick();
        waitFor(() -> near(avatarColour(next), Color.BLUE));
    }

    @Test
    public void anAboutListThatFailsToLoadClosesItsDialogAndItsRowsHaveNoData() {
        Activity main = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the home is in
        LoginTest.loggedIn("zhangsan", "123456");
        // Offline from here on, so the profile's list and the Me tab's list both fail to load.
        AppHost.offline(true);
        try {
            Intent me = new Intent(main, UserInfoActivityCMS.class).putExtra("name", AppCMS.account);
            Activity profile = Robolectric.buildActivity(UserInfoActivityCMS.class, me).setup().get();
            Dialog loading = ShadowDialog.getLatestDialog();
            // The failure message shows, and the loading dialog must already be closed.
            toast("加载失败");
            assertFalse(loading.isShowing());
            for (int row : new int[] {R.id.user_info_about_us, R.id.user_info_founction, R.id.user_info_updateversion}) {
                // Clearing the toasts before each click ensures the no-data message came from this
                // row.
                ShadowToast.reset();
                profile.findViewById(row).performClick();
                assertEquals("暂无数据...", ShadowToast.getTextOfLatestToast());
            }
            ShadowToast.reset();
            main.findViewById(R.id.container_tv_me).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog mine = ShadowDialog.getLatestDialog();
            toast("加载失败");
            assertFalse(mine.isShowing());
        } finally {
            AppHost.offline(false);
        }
    }

    @Test
    public void aPictureTheGalleryHasNoFileForChangesNoAvatar() {
        // With a null path the provider's cursor has no rows, so the picked image has no file.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Activity profile = profileOf("lisi", "1234567");
        Activity main = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        main.findViewById(R.id.container_tv_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The profile and the Me tab both refuse the pick with the failure message.
        for (Activity host : new Activity[] {profile, main}) {
            ShadowToast.reset();
            host.findViewById(R.id.user_info_userface).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.userinfo_headpic_photo).performClick();
            Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
            shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            assertEquals("修改头像失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anAvatarUploadThatFailsSaysSo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity profile = profileOf("lisi", "1234567");
        Activity main = Robolectric.buildActivity(MainContainerActivityCMS.class).setup().get();
        main.findViewById(R.id.container_tv_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Offline makes the upload from each host fail.
        AppHost.offline(true);
        try {
            for (Activity host : new Activity[] {profile, main}) {
                ShadowToast.reset();
                host.findViewById(R.id.user_info_userface).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.userinfo_headpic_camera).performClick();
                Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
                shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));
                toast("修改头像失败");
            }
        } finally {
            AppHost.offline(false);
        }
        // A failed upload leaves no cached avatar.
        assertNull(AppCMS.usericon_bitmap);
    }

    /** The device's gallery: one picture, at the file path its DATA column gives (none while the path is null). */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates sees the value a test set
         * before registering it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Offers only the DATA column, whatever projection, selection or sort the query
            // passes.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (path != null) {
                c.addRow(new Object[] {path});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, matching the file the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing: the provider only answers queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
