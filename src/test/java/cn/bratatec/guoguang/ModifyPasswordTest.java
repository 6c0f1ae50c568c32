/*
 * Robolectric tests of the change-password screen, run after loggedIn has logged lisi in through
 * the login screen. submit fills in the old password and both new ones and taps submit. Each test
 * then checks the toast, AppCMS.password, the password pref and the server's Users record. reset
 * logs out and writes lisi's original MD5 password back into Users after each test.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.type;
import static cn.bratatec.AppHost.waitFor;
import static cn.bratatec.guoguang.LoginTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.guoguang.activity.ModifyPwdActivityCMS;
import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.utils.MD5CMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void reset() {
        LoginTest.logOut();
        // Without this, a successful change would make the next test's loggedIn("lisi", "1234567")
        // be refused by the server.
        Users.byName("lisi").password = MD5CMS.getMD5("1234567");
    }

    /**
     * Types the old password, then both new ones, and taps submit without waiting, so callers wait
     * for the finish or read the toast themselves.
     */
    static void submit(Activity modify, String old, String new1, String new2) {
        type(modify, R.id.modify_password_old, old);
        type(modify, R.id.modify_password_new1, new1);
        type(modify, R.id.modify_password_new2, new2);
        modify.findViewById(R.id.modify_password_submit).performClick();
    }

    @Test
    public void aRightChangeStoresTheNewPasswordForTheNextLogin() {
        loggedIn("lisi", "1234567");
        Activity modify = Robolectric.buildActivity(ModifyPwdActivityCMS.class).setup().get();
        submit(modify, "1234567", "7654321", "7654321");
        // A successful change finishes the screen, so waiting for that keeps the checks after the
        // server's answer.
        waitFor(modify::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MD5CMS.getMD5("7654321"), AppCMS.password);
        assertEquals(MD5CMS.getMD5("7654321"), SharedPreferencesUtilsCMS.getString(modify, "password"));

        // A fresh login proves the server stored the change: the old password is refused and the
        // new one returns result 10.
        Activity login = Robolectric.buildActivity(LoginActivityCMS.class).setup().get();
        type(login, R.id.login_account, "lisi");
        type(login, R.id.login_password, "1234567");
        login.findViewById(R.id.login_btn_login).performClick();
        toast("密码错误");
        type(login, R.id.login_password, "7654321");
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(10, shadowOf(login).getResultCode());
    }

    @Test
    public void emptyFieldsAWrongOldPasswordAndTwoDifferentNewOnesStopWithTheirMessage() {
        loggedIn("lisi", "1234567");
        Activity modify = Robolectric.buildActivity(ModifyPwdActivityCMS.class).setup().get();
        // Each row is old, new1 and new2, paired with the message at the same index: an empty new
        // password, a wrong old one, and two new ones that differ.
        String[][] cases = {{"1234567", "", "abc"}, {"1111111", "abc", "abc"}, {"1234567", "abc", "abd"}};
        String[] messages = {"输入不能为空", "旧密码不正确", "2次新密码不一样"};
        for (int i = 0; i < cases.length; i++) {
            // One screen takes all three submits; none succeeds, so it stays open between them.
            submit(modify, cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(modify.isFinishing());
        assertEquals(MD5CMS.getMD5("1234567"), AppCMS.password);
        assertEquals(MD5CMS.getMD5("1234567"), Users.byName("lisi").password);
        // No password pref exists either: loggedIn stored none and no failed submit wrote one.
        assertNull(SharedPreferencesUtilsCMS.getString(modify, "password"));
    }
}
