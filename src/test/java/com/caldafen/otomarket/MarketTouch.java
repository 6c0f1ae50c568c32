package com.caldafen.otomarket;

import static cn.bratatec.AppHost.shownText;
import static cn.bratatec.AppHost.waitFor;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.xiqing.R;
import stubserver.Users;

/** What the home, list, detail and comment tests share: the market's own login, and pulling a list as a finger would. */
final class MarketTouch {
    private MarketTouch() {
    }

    /**
     * Registers a user of this test's own (zhangsan's score, so points limits pass; none of zhangsan's seeded lists, which
     * UserListsTest reads and must stay as seeded) and logs it in through LoginActivity (user/dologin), which sets App.user.
     */
    static void login() {
        int n = 1;
        while (Users.byName("toucher" + n) != null) {
            n++;
        }
        Users.add("toucher" + n, Users.md5("123456"), "").score = 300;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText("toucher" + n);
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> App.user != null);
    }

    /** After a test: logs out, and lets the answers still on their way arrive now, not in the next test. */
    static void reset() {
        App.user = null;
        App.sess_id = null;
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Releasing a pull on a PullToRefreshListView calls its OnRefreshListener2 (down: from the top). */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshBase<ListView> list, boolean down) {
        PullToRefreshBase.OnRefreshListener2<ListView> l =
                (PullToRefreshBase.OnRefreshListener2<ListView>) field(PullToRefreshBase.class, list, "mOnRefreshListener2");
        if (down) {
            l.onPullDownToRefresh(list);
        } else {
            l.onPullUpToRefresh(list);
        }
    }

    /** Releasing a pull on a SwipeRefreshLayout calls its OnRefreshListener. */
    static void swipe(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, layout, "mListener")).onRefresh();
    }

    static String text(Activity a) {
        return shownText(a.getWindow().getDecorView());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Object field(Class<?> type, Object on, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(on);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
