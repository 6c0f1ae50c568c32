/*
 * Robolectric tests of MainActivity's Mine tab against the stub server, which is started once per
 * class. Each test logs the seeded user in through MarketUser.login, which sets App.user and
 * App.sess_id directly. It then builds MainActivity, switches to the Mine tab and waits for the
 * account to render, because the tab fills in from a server answer. One test checks the flag that
 * each entry's click puts in the intent it starts. The other checks that exit clears both the
 * in-memory login and the stored session id.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.MainActivity;
import com.caldafen.otomarket.activity.MoreActivity;
import com.caldafen.otomarket.activity.MyAccountSkipActivity;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void logout() {
        // App.user and App.sess_id are static and outlive the test, so they must be cleared or the
        // next test would start logged in.
        MarketUser.logout();
    }

    @Test
    public void mineTabShowsTheAccountAndEachEntryOpensItsScreen() {
        MarketUser.login("zhangsan", "123456");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rb_main_menu4 is the Mine tab, and clicking it is what makes the user name appear.
        main.findViewById(R.id.rb_main_menu4).performClick();
        waitFor(() -> text(main).contains("zhangsan"));
        // Passing the whole screen text as the message shows what did render if the balance or
        // score differs from the seeded account.
        assertTrue(text(main), text(main).contains("账户余额 : ¥120.50") && text(main).contains("会员积分 : 300"));

        // entries and flags are parallel arrays: entries[i] must start MyAccountSkipActivity with
        // flags[i], so a new entry needs its flag at the same index.
        int[] entries = {R.id.fragment_mine_tuangouquan, R.id.fragment_mine_youhuiquan, R.id.fragment_mine_order_pay_no,
                R.id.fragment_mine_order_pay_yes, R.id.fragment_mine_collect, R.id.fragment_mine_event,
                R.id.fragment_mine_review, R.id.fragment_mine_shoppingcart, R.id.fragment_mine_sendaddress};
        String[] flags = {"我的团购券", "我的优惠券", "待付款订单", "已付款订单", "我的收藏", "我的活动", "我的点评", "购物车", "配送地址"};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(flags[i], nextIntent(main, MyAccountSkipActivity.class).getStringExtra("flag"));
        }

        main.findViewById(R.id.rb_main_menu5).performClick();
        // The notice view exists only once the fifth tab's fragment is inflated, so the test waits
        // for it to be found before clicking.
        waitFor(() -> main.findViewById(R.id.fragment_more_notice) != null);
        main.findViewById(R.id.fragment_more_notice).performClick();
        assertEquals("公告列表", nextIntent(main, MoreActivity.class).getStringExtra("flag"));
    }

    @Test
    public void exitForgetsTheMarketLogin() {
        MarketUser.login("zhangsan", "123456");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The session id is stored first, so the null check below proves that exit removed it
        // rather than that it was never saved.
        SharedPreferencesUtilsCMS.putString(main, "sess_id", App.sess_id);
        main.findViewById(R.id.rb_main_menu4).performClick();
        waitFor(() -> text(main).contains("zhangsan"));
        main.findViewById(R.id.fragment_mine_exit).performClick();
        assertNull(App.user);
        assertNull(SharedPreferencesUtilsCMS.getString(main, "sess_id"));
        assertTrue(main.isFinishing());
    }
}
