/*
 * Robolectric tests of the login and registration screen, run against the server that AppHost
 * starts. Each test builds LoginActivityCMS, types into its fields, taps a button, and then waits
 * for the screen to finish or for a toast. It then checks the static login state in AppCMS and App
 * and the values that SharedPreferencesUtilsCMS reads back. That state lives in static fields, so
 * reset clears it after every test. The other test classes of this package reuse logIn, loggedIn,
 * logOut and smsOf.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.type;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.guoguang.activity.WebViewActivityCMS;
import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.utils.MD5CMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.App;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Starts the server before any test of this class runs.
     */
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    /**
     * Runs after every test, so a login made by one test cannot reach the next through the static
     * fields.
     */
    @After
    public void reset() {
        logOut();
    }

    /** Logs the user out of the statics; prefs are reset by Robolectric. */
    static void logOut() {
        AppCMS.account = AppCMS.password = AppCMS.userid = null;
        AppCMS.usericon_bitmap = null;
        // App holds the second login (user and session id) that the tests check; a login without
        // market or forum data leaves it null.
        App.user = null;
        App.sess_id = null;
    }

    /** Logs in on the login screen that {@code from} started, and returns that screen, closed. */
    static Activity logIn(Activity from, String name, String password) {
        // Picks up the LoginActivityCMS that from already started, so the caller must have
        // launched it first, as loggedIn does.
        Activity login = follow(from, LoginActivityCMS.class);
        type(login, R.id.login_account, name);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_btn_login).performClick();
        // The screen finishes only once the login has gone through, so the caller gets back a
        // finished screen whose result code can be read.
        waitFor(login::isFinishing);
        return login;
    }

    /** Logs in from a start screen, as any screen of the app sends the user to log in. */
    static void loggedIn(String name, String password) {
        // A bare Activity is the starting screen; its startActivity call on the next line is what
        // logIn's follow picks up.
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        start.startActivity(new Intent(start, LoginActivityCMS.class));
        // 10 is the result code the login screen sets on success, so any other outcome fails the
        // calling test here.
        assertEquals(10, shadowOf(logIn(start, name, password)).getResultCode());
    }

    @Test
    public void rightPasswordStoresTheUserEverywhereAndReturns10() {
        Activity login = Robolectric.buildActivity(LoginActivityCMS.class).setup().get();
        type(login, R.id.login_account, "zhangsan");
        type(login, R.id.login_password, "123456");
        ((CheckBox) login.findViewById(R.id.login_checkbox_rememberMe)).setChecked(true);
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(login::isFinishing);

        assertEquals(10, shadowOf(login).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("zhangsan", AppCMS.account);
        assertEquals("1001", AppCMS.userid);
        // The stored password is the MD5 of the typed text, not the text itself.
        assertEquals(MD5CMS.getMD5("123456"), AppCMS.password);
        assertEquals("zhangsan", App.user.getUser_name());
        assertNotNull(App.sess_id);
        // Each pair is a key and its expected value; sess_id is compared with whatever App.sess_id
        // the login produced, because the server picks it.
        String[][] prefs = {{"userid", "1001"}, {"sess_id", App.sess_id}, {"user_name", "zhangsan"},
                {"user_pwd", MD5CMS.getMD5("123456")}, {"Qamg_2132_loginuser", "zhangsan"},
                {"account", "zhangsan"}, {"password", MD5CMS.getMD5("123456")}};
        for (String[] p : prefs) {
            // The key doubles as the assertion message, so a failure names the pref that differed.
            assertEquals(p[0], p[1], SharedPreferencesUtilsCMS.getString(login, p[0]));
        }
    }

    @Test
    public void aUserWithoutMarketOrForumLogsInToThePortalAlone() {
        // the server's answer for wangfang has neither "o2o" nor "cookies"
        Activity login = Robolectric.buildActivity(LoginActivityCMS.class).setup().get();
        type(login, R.id.login_account, "wangfang");
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(10, shadowOf(login).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1003", AppCMS.userid);
        // With no market or forum part in the answer, App's user and session id stay null and no
        // forum login pref is written.
        assertNull(App.user);
        assertNull(App.sess_id);
        assertNull(SharedPreferencesUtilsCMS.getString(login, "Qamg_2132_loginuser"));
    }

    @Test
    public void aFailedLoginOrRegistrationRequestClosesTheWaitAndSaysSo() {
        Activity login = Robolectric.buildActivity(LoginActivityCMS.class).setup().get();
        type(login, R.id.login_account, "zhangsan");
        type(login, R.id.login_password, "123456");
        // Offline makes both requests fail; the finally block turns it back off even if an
        // assertion throws, so later tests are not left offline.
        AppHost.offline(true);
        try {
            login.findViewById(R.id.login_btn_login).performClick();
            // Once the failure message has shown, the wait dialog opened by the click must already
            // be closed.
            toast("登录失败.");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // login_btn_reg opens the registration form, whose phone and code fields are typed
            // next.
            login.findViewById(R.id.login_btn_reg).performClick();
            type(login, R.id.login_phone, "15077770003");
            type(login, R.id.login_verifycode, "123456");
            login.findViewById(R.id.login_btn_reg2).performClick();
            toast("注册失败.");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppHost.offline(false);
        }
        // Neither failure may close the screen or set an account.
        assertFalse(login.isFinishing());
        assertNull(AppCMS.account);
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongPasswordShowsTheServersMessage() {
        Activity login = Robolectric.buildActivity(LoginActivityCMS.class).setup().get();
        // With both fields empty the account check fires first; the password check fires only
        // after an account is typed.
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_account, "zhangsan");
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Both messages come from local checks: no request was sent, so no wait dialog was ever
        // created and getLatestDialog is still null.
        assertNull("no request, no wait dialog", ShadowDialog.getLatestDialog());

        type(login, R.id.login_password, "654321");
        login.findViewById(R.id.login_btn_login).performClick();
        // With a password typed, the request reaches the server, and the server's own message for
        // a wrong password is shown.
        toast("密码错误");
        // Same password with an unknown account: the server answers with a different message.
        type(login, R.id.login_account, "nobody");
        login.findViewById(R.id.login_btn_login).performClick();
        toast("用户不存在");
        assertFalse(login.isFinishing());
        assertNull(AppCMS.account);
        // Neither failure writes a sess_id pref.
        assertNull(SharedPreferencesUtilsCMS.getString(login, "sess_id"));
    }

    @Test
    public void registrationWithTheTextedCodeCreatesTheUserAndLogsIn() {
        Activity login = Robolectric.buildActivity(LoginActivityCMS.class).setup().get();
        // login_now_registe switches the screen to its registration form, whose title the next
        // line checks.
        login.findViewById(R.id.login_now_registe).performClick();
        assertEquals("注册", ((TextView) login.findViewById(R.id.login_title)).getText().toString());
        type(login, R.id.login_phone, "15077770001");
        TextView get = login.findViewById(R.id.login_verifycode_get);
        // smsOf captures what the server's SMS gateway prints while the code is requested.
        String sms = smsOf(() -> {
            get.performClick();
            toast("验证码已发送");
            // A second tap during the countdown must send no second SMS; the second find below
            // proves that only one code was printed.
            get.performClick(); // counting down: no second code
            // Runs the tasks posted to the main looper, so the countdown's first tick is applied
            // before the label is read.
            shadowOf(Looper.getMainLooper()).idle();
        });
        // Takes the six digits after this phone's prefix, with \D* skipping any text in between;
        // for example "SMS to 15077770001: code 482913" yields 482913.
        Matcher code = Pattern.compile("SMS to 15077770001: \\D*(\\d{6})").matcher(sms);
        assertTrue(sms, code.find());
        String texted = code.group(1);
        assertFalse(sms, code.find());
        // The label counts down in seconds; idling 60 more seconds brings back the button's
        // original text.
        assertEquals("59", get.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", get.getText().toString());

        type(login, R.id.login_account, "wangwu");
        type(login, R.id.login_password, "abc123");
        // Registers with the code just texted, which the server checks against the one it sent.
        type(login, R.id.login_verifycode, texted);
        login.findViewById(R.id.login_btn_reg2).performClick();
        waitFor(login::isFinishing);
        assertEquals("注册成功.", ShadowToast.getTextOfLatestToast());
        assertEquals("wangwu", AppCMS.account);
        assertEquals(MD5CMS.getMD5("abc123"), AppCMS.password);
        // The server assigns the user id, so only its presence is checked.
        assertNotNull(AppCMS.userid);
        assertNotNull(App.sess_id);
    }

    @Test
    public void registrationRefusesAPhoneOutsideThePatternAndAWrongCode() {
        Activity login = Robolectric.buildActivity(LoginActivityCMS.class).setup().get();
        login.findViewById(R.id.login_btn_reg).performClick();
        type(login, R.id.login_phone, "17012345678"); // 17x: outside the app's 13/15/18 pattern
        login.findViewById(R.id.login_verifycode_get).performClick();
        // The phone format check runs before any request, so its message shows at once.
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_account, "zhaoliu");
        type(login, R.id.login_password, "abc123");
        type(login, R.id.login_phone, "15077770002");
        // A valid phone is sent a real code, captured here and discarded, so the wrong code below
        // is checked against a code that was actually issued.
        smsOf(() -> {
            login.findViewById(R.id.login_verifycode_get).performClick();
            toast("验证码已发送");
        });
        // Seven characters, one of them a letter, cannot match any six-digit code.
        type(login, R.id.login_verifycode, "000000x");
        login.findViewById(R.id.login_btn_reg2).performClick();
        toast("验证码错误");
        assertFalse(login.isFinishing());
        assertNull(AppCMS.account);
    }

    @Test
    public void forgotPasswordOpensTheWebPageScreen() {
        Activity login = Robolectric.buildActivity(LoginActivityCMS.class).setup().get();
        // The forgotten-password link starts the web page screen with the portal's find-password
        // page in its url extra.
        login.findViewById(R.id.login_forget_pass).performClick();
        Activity page = follow(login, WebViewActivityCMS.class);
        assertEquals("http://portal.example/findpassword.php", page.getIntent().getStringExtra("url"));
    }

    /** What the stub server's SMS gateway (stdout) sent while the action ran. */
    static String smsOf(Runnable action) {
        // Keeps the real stdout so the finally block can restore it even when action throws.
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // An autoflushing PrintStream over a byte buffer, so everything printed during action ends
        // up in sent.
        System.setOut(new PrintStream(sent, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        // Converted to text with the platform's default charset.
        return sent.toString();
    }
}
