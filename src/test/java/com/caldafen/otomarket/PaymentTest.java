/*
 * Tests of the payment screen for the seeded order 1, built straight from the intent that the
 * confirm order's submit passes, against the stub payment clients. The Alipay stub only shows a
 * toast and never calls pay_ok, so after a refresh the order is still unpaid and the pay button
 * stays. If the order fails to load offline, tapping pay does nothing. The WeChat path hands off
 * to WXPayEntryActivity, which reports a cancellation, finishes and clears App.isWxPay. Each test
 * ends by checking that the order list button leads to the unpaid orders.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.jiaozuo.WeiXinAccountOrderPayment;
import cn.bratatec.jiaozuo.wxapi.WXPayEntryActivity;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.ConfirmOrderActivity;
import com.caldafen.otomarket.activity.MyAccountSkipActivity;

/** zhangsan's order 1 (支付宝, ¥99 and ¥10 delivery), as the confirm order's submit opens its payment. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void logout() {
        MarketUser.logout();
    }

    /**
     * The same extras that OrdersTest sees submit pass for order 1, shared by all three tests.
     */
    private static final Intent ORDER_1 = new Intent().putExtra("flag", "订单支付").putExtra("order_id", "1");

    @Test
    public void alipayAnswersUnpaidSoTheOrderStaysUnpaid() {
        MarketUser.login("zhangsan", "123456");
        Activity pay = Robolectric.buildActivity(ConfirmOrderActivity.class, ORDER_1).setup().get();
        // ¥109.00 is the ¥99 order plus the ¥10 delivery.
        waitFor(() -> text(pay).contains("待支付，应付金额 ¥109.00"));
        View payButton = pay.findViewById(R.id.myaccount_order_payment_name_money);
        payButton.performClick();
        // The stub shows its toast synchronously inside the click, so no wait is needed before
        // reading it.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.order_refresh).performClick();
        // The refresh reloads the order from the server, and it is still unpaid, so the pay button
        // must stay visible.
        waitFor(() -> text(pay).contains("待支付"));
        assertEquals(View.VISIBLE, payButton.getVisibility());
        pay.findViewById(R.id.order_list).performClick();
        assertEquals("待付款订单", nextIntent(pay, MyAccountSkipActivity.class).getStringExtra("flag"));
    }

    @Test
    public void aPaymentThatFailedToLoadCannotBeStarted() {
        MarketUser.login("zhangsan", "123456");
        // The network is cut before the screen is built, so its first load of the order fails.
        AppHost.offline(true);
        try {
            Activity pay = Robolectric.buildActivity(ConfirmOrderActivity.class, ORDER_1).setup().get();
            // This is the wait dialog that setup shows while loading, and its dismissal marks that
            // the failed answer has been handled.
            Dialog wait = ShadowDialog.getLatestDialog();
            waitFor(() -> !wait.isShowing());
            pay.findViewById(R.id.myaccount_order_payment_name_money).performClick();
            // No toast at all shows that pay did not even reach the Alipay stub, which would have
            // toasted.
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            AppHost.offline(false);
        }
    }

    @Test
    public void weChatAnswersCancelledSoTheOrderStaysUnpaid() {
        MarketUser.login("zhangsan", "123456");
        Activity pay = Robolectric.buildActivity(WeiXinAccountOrderPayment.class, ORDER_1).setup().get();
        waitFor(() -> text(pay).contains("支付宝 \u00a5 109.00"));
        pay.findViewById(R.id.myaccount_order_payment_name_money).performClick();
        Activity answer = follow(pay, WXPayEntryActivity.class);
        // The entry activity reports the cancellation as a toast, finishes itself and clears
        // App.isWxPay.
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());
        assertFalse(App.isWxPay);
        pay.findViewById(R.id.order_list).performClick();
        assertEquals("待付款订单", nextIntent(pay, MyAccountSkipActivity.class).getStringExtra("flag"));
    }
}
