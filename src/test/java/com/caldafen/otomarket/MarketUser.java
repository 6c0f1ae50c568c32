package com.caldafen.otomarket;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.ConfirmOrderActivity;
import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.activity.MyAccountSkipActivity;
import com.caldafen.otomarket.bean2.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import cn.bratatec.xiqing.R;
import stubserver.Users;

/** The market user as the portal login leaves it (App.user from the answer's "o2o" object, App.sess_id), and the cart. */
final class MarketUser {
    private static int fresh;

    static void login(String name, String password) {
        Users.User u = Users.login(name, Users.md5(password));
        JsonObject o2o = new JsonObject();
        o2o.addProperty("user_name", u.username);
        o2o.addProperty("user_pwd", u.password);
        o2o.addProperty("sess_id", u.sess_id);
        App.user = new Gson().fromJson(o2o, User.class);
        App.sess_id = u.sess_id;
    }

    /** A newly registered user with nothing yet (no cart, orders or addresses), logged in. */
    static void fresh(String mobile) {
        String name = "buyer" + System.nanoTime() % 100000 + (fresh++);
        Users.add(name, Users.md5("pw"), mobile);
        login(name, "pw");
    }

    static void logout() {
        App.user = null;
        App.sess_id = null;
    }

    /** The screen a Mine tab entry opens (MyAccountSkipActivity with the entry's flag), once it shows the given text. */
    static Activity mineEntry(String flag, String shows) {
        Activity a = Robolectric.buildActivity(MyAccountSkipActivity.class, new Intent().putExtra("flag", flag)).setup().get();
        waitFor(() -> text(a).contains(shows));
        return a;
    }

    /** The confirm order as the cart's checkout opens it, once the server's costs show. */
    static Activity confirmCart() {
        Intent i = new Intent().putExtra("flag", "确认订单").putExtra("num", "{}").putExtra("source", "购物车");
        Activity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, i).setup().get();
        waitFor(() -> text(confirm).contains("应付总额"));
        return confirm;
    }

    /** Clicks the shown view below root whose text is the given one. */
    static void click(View root, String label) {
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    /** Buys a deal from its detail screen, which opens the cart; the cart once it shows the deal. */
    static Activity buy(String dealId, String name) {
        Intent i = new Intent().putExtra("id", dealId).putExtra("flag", 1);
        Activity detail = Robolectric.buildActivity(GrouponDetailActivity.class, i).setup().get();
        waitFor(() -> text(detail).contains(name));
        detail.findViewById(R.id.btn_groupondetail_buying).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity cart = follow(detail, MyAccountSkipActivity.class);
        waitFor(() -> text(cart).contains(name));
        return cart;
    }
}
