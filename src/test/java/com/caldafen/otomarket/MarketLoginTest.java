/*
 * Tests `LoginActivity` against the stub server: empty fields, a wrong password and mismatched
 * passwords each give a toast and set no user. A good login sets `App.user`, writes the login to
 * the `user_o2o.xml` preferences and finishes the activity. Registration logs the new user in the
 * same way.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class MarketLoginTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void logout() {
        // Every test then starts with no user.
        MarketUser.logout();
    }

    private static void toastAfter(Activity a, int button, String text) {
        // Clears earlier toasts, so the check below sees only the toast from this tap.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        toast(text);
    }

    @Test
    public void loginSetsTheUserAndItsPrefs() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The fields are checked in order: name first, then password, then the server's answer.
        toastAfter(login, R.id.login_btn, "请输入登录账号");
        type(login, R.id.login_user_name, "zhangsan");
        toastAfter(login, R.id.login_btn, "请输入密码");
        type(login, R.id.login_pwd, "654321");
        toastAfter(login, R.id.login_btn, "用户名或密码错误");
        // A rejected password leaves no user set.
        assertNull(App.user);

        type(login, R.id.login_pwd, "123456");
        toastAfter(login, R.id.login_btn, "登录成功");
        assertEquals("zhangsan", App.user.getUser_name());
        SharedPreferences prefs = login.getSharedPreferences("user_o2o.xml", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("isLogin", false));
        assertEquals("zhangsan", prefs.getString("user_name", null));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registrationThenLogsTheNewUserIn() {
        // A name of its own per run, such as reg456789 for 123456789 ns, so it differs from users
        // registered before on the shared server.
        String name = "reg" + System.nanoTime() % 1000000;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.top_register).performClick();
        type(login, R.id.register_email, name + "@example.com");
        type(login, R.id.register_nickname, name);
        type(login, R.id.register_pwd1, "secret");
        // The two passwords differ only in the case of one letter, so the form must reject them.
        type(login, R.id.register_pwd2, "secreT");
        toastAfter(login, R.id.register_btn, "2次密码不一致");
        type(login, R.id.register_pwd2, "secret");
        toastAfter(login, R.id.register_btn, "登录成功");
        assertEquals(name, App.user.getUser_name());
        assertTrue(login.isFinishing());
    }
}
