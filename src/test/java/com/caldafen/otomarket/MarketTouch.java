package com.caldafen.otomarket;

import static cn.bratatec.AppHost.field;
import static cn.bratatec.AppHost.type;
import static cn.bratatec.AppHost.waitFor;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.xiqing.R;
import stubserver.Users;

/** What the home, list, detail and comment tests share: the market's own login, a swipe as a finger would, a tap's toast, and a pull that fails. */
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
        type(login, R.id.login_user_name, "toucher" + n);
        type(login, R.id.login_pwd, "123456");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> App.user != null);
    }

    /** After a test: logs out, and lets the answers still on their way arrive now, not in the next test. */
    static void reset() {
        MarketUser.logout();
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Releasing a pull on a SwipeRefreshLayout calls its OnRefreshListener. */
    static void swipe(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, layout, "mListener")).onRefresh();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a button and waits for the toast it gives (the server's answer, or the form's own check): its text. */
    static String toastOfTap(Activity a, int button) {
        ShadowToast.reset();
        a.findViewById(button).performClick();
        waitFor(() -> toast() != null);
        return toast();
    }

    /** A pull, shown refreshing as a finger releases it, fails (no network): it stops refreshing and says so. */
    static void failedPull(PullToRefreshListView pull, boolean down) {
        try {
            AppHost.offline(true);
            ShadowToast.reset();
            pull.setRefreshing(false);
            AppHost.pull(pull, down);
            waitFor(() -> !pull.isRefreshing() && "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppHost.offline(false);
        }
    }
}
