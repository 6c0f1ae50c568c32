/*
 * Drives the cart screen under Robolectric against a stub server that is started once for the
 * class, and logs the user out after each test. The tests cover the quantity buttons and the price
 * they show, and checkout for a user with no bound phone: the binding dialog, the SMS code and the
 * confirm-order intent. They also cover a rejected code, checkout with a phone already bound, and
 * the logged-out and offline cases. The shared helper opens the phone dialog and fills in the
 * number, and each test enters its own code.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.ConfirmOrderActivity;
import com.caldafen.otomarket.activity.MyAccountSkipActivity;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void logout() {
        MarketUser.logout();
    }

    /** The checkout of a user with no phone: the binding dialog, as the server asks for it. */
    private static AlertDialog checkoutAsksForAPhone(Activity cart) {
        // Tapping pay for a user with no phone should raise the binding dialog. The wait also
        // checks that the latest dialog holds the phone field, so an unrelated earlier dialog
        // cannot satisfy it.
        cart.findViewById(R.id.go_pay).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.verifycode_alertdialog_phone) != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.verifycode_alertdialog_phone)).setText("13712345678");
        return d;
    }

    @Test
    public void cartCountsCheckoutBindsAPhoneThenOpensTheConfirmOrderAndDeletes() {
        MarketUser.fresh("");
        Activity cart = MarketUser.buy("103", "下午茶甜品套餐");
        // One set is shown at ¥39.00, and one tap of add doubles it to ¥78.00, so the price
        // follows the count.
        assertTrue(text(cart), text(cart).contains("¥39.00"));
        cart.findViewById(R.id.myaccount_shoppingcart_add).performClick();
        assertTrue(text(cart), text(cart).contains("¥78.00"));

        AlertDialog d = checkoutAsksForAPhone(cart);
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        // The code arrives only as printed output, so standard output is captured into a buffer
        // with autoflush on. The finally block restores the real stream even if the wait fails, so
        // later tests still print.
        System.setOut(new PrintStream(sms, true));
        try {
            d.findViewById(R.id.verifycode_alertdialog_get).performClick();
            waitFor(() -> sms.toString().contains("[SMS 13712345678]"));
        } finally {
            System.setOut(out);
        }
        // Captures the first six digits after the tag, skipping any non-digits before them; for
        // the output "[SMS 13712345678] code: 123456", group 1 is "123456".
        Matcher code = Pattern.compile("\\[SMS 13712345678\\]\\D*(\\d{6})").matcher(sms.toString());
        assertTrue(code.find());
        ((EditText) d.findViewById(R.id.verifycode_alertdialog_code)).setText(code.group(1));
        d.findViewById(R.id.verifycode_alertdialog_ok).performClick();
        // Binding succeeds only if an activity is started, and it must be the confirm-order screen
        // with flags naming the cart as its source.
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent confirm = nextIntent(cart, ConfirmOrderActivity.class);
        assertEquals("确认订单", confirm.getStringExtra("flag"));
        assertEquals("购物车", confirm.getStringExtra("source"));

        cart.findViewById(R.id.myaccount_shoppingcart_del).performClick();
        // Deleting the only item brings back the buy_car view, which shows when the cart is empty.
        waitFor(() -> cart.findViewById(R.id.buy_car).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aWrongSmsCodeBindsNothing() {
        MarketUser.fresh("");
        Activity cart = MarketUser.buy("104", "2D电影票单人");
        AlertDialog d = checkoutAsksForAPhone(cart);
        ((EditText) d.findViewById(R.id.verifycode_alertdialog_code)).setText("000000x");
        d.findViewById(R.id.verifycode_alertdialog_ok).performClick();
        toast("验证码错误");
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void withABoundPhoneCheckoutGoesStraightOnAndTheCountStaysAtLeastOne() {
        MarketUser.fresh("13600000001");
        Activity cart = MarketUser.buy("104", "2D电影票单人");
        // With the count at 1, reduce is refused by a toast and the count stays at 1.
        cart.findViewById(R.id.myaccount_shoppingcart_reduce).performClick();
        assertEquals("数量不能小于1", ShadowToast.getTextOfLatestToast());
        EditText count = cart.findViewById(R.id.myaccount_shoppingcart_number);
        // After the field is cleared, tapping add yields "1", so an empty count does not break the
        // add.
        count.setText("");
        cart.findViewById(R.id.myaccount_shoppingcart_add).performClick();
        assertEquals("1", count.getText().toString());
        // With a phone already bound, pay goes straight to the confirm-order screen with no
        // dialog.
        cart.findViewById(R.id.go_pay).performClick();
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        nextIntent(cart, ConfirmOrderActivity.class);
    }

    @Test
    public void loggedOutCheckoutFindsTheCartEmptyAndAFailedLoadSaysSo() {
        // When logged out, the cart shows its empty text and pay answers with the empty-cart
        // toast.
        Activity out = MarketUser.mineEntry("购物车", "购物车还是空的");
        out.findViewById(R.id.go_pay).performClick();
        assertEquals("购物车为空", ShadowToast.getTextOfLatestToast());

        MarketUser.fresh("");
        AppHost.offline(true);
        try {
            Activity cart = Robolectric.buildActivity(MyAccountSkipActivity.class, new Intent().putExtra("flag", "购物车")).setup().get();
            PullToRefreshListView rows = cart.findViewById(R.id.prlv_shoppingcart);
            // Both parts of the condition are needed: the failure toast must appear and the
            // pull-to-refresh list must leave its refreshing state.
            waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()) && !rows.isRefreshing());
        } finally {
            AppHost.offline(false);
        }
    }
}
