/*
 * Tests of the order lists reached through Mine tab entries, and of their pay and cancel actions,
 * run against the stub server. The first test takes the seeded user's unpaid order through the
 * confirm order screen: it picks a delivery style from a dialog and a payment method, then
 * submits, which starts the payment screen for order 1. The second test registers a fresh user and
 * buys a deal through the cart, which leaves one unpaid order of its own. It then cancels that
 * order once offline, which fails, and once online, which removes it.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.waitFor;
import static com.caldafen.otomarket.MarketUser.click;
import static com.caldafen.otomarket.MarketUser.mineEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.ConfirmOrderActivity;
import com.caldafen.otomarket.activity.MyAccountSkipActivity;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void logout() {
        MarketUser.logout();
    }

    @Test
    public void paidAndUnpaidListsAndPayOpensTheConfirmOrderForTheOrder() {
        MarketUser.login("zhangsan", "123456");
        Activity paid = mineEntry("已付款订单", "涮肉双人套餐");
        // The paid list must hold neither the unpaid order's item nor any cancel action.
        assertFalse(text(paid), text(paid).contains("京味坊点心礼盒") || text(paid).contains("取消"));

        Activity unpaid = mineEntry("待付款订单", "京味坊点心礼盒");
        unpaid.findViewById(R.id.myaccount_order_item_pay).performClick();
        Activity confirm = follow(unpaid, ConfirmOrderActivity.class);
        // The source extra tells the confirm screen that it came from the unpaid list rather than
        // from the cart.
        assertEquals("待付款订单", confirm.getIntent().getStringExtra("source"));
        waitFor(() -> text(confirm).contains("应付总额"));
        assertTrue(text(confirm), text(confirm).contains("京味坊点心礼盒") && text(confirm).contains("张三"));
        confirm.findViewById(R.id.fragment_confirmorder_item_delivery).performClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.myaccount_confirmorder_sendstyle_listview))
                .performItemClick(null, 0, 0);
        // click walks the whole view tree and taps each TextView whose text is exactly this label.
        click(confirm.getWindow().getDecorView(), "支付宝");
        waitFor(() -> text(confirm).contains("支付方式：支付宝"));
        confirm.findViewById(R.id.fragment_confirmorder_submit).performClick();
        // Submitting goes through the server, so the next started activity appears only after its
        // answer.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent payment = shadowOf(confirm).getNextStartedActivity();
        assertEquals("订单支付", payment.getStringExtra("flag"));
        // Order id "1" is the seeded unpaid order that the pay button opened.
        assertEquals("1", payment.getStringExtra("order_id"));
    }

    @Test
    public void cancelRemovesTheUnpaidOrder() {
        // A fresh user with a unique mobile owns only this order, so cancelling it leaves the
        // seeded orders that other tests read untouched.
        MarketUser.fresh("13600000004");
        MarketUser.buy("104", "2D电影票单人");
        Activity confirm = MarketUser.confirmCart();
        click(confirm.getWindow().getDecorView(), "支付宝");
        confirm.findViewById(R.id.fragment_confirmorder_submit).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        // The payment screen is ConfirmOrderActivity again, started by submit with the new order.
        Activity payment = follow(confirm, ConfirmOrderActivity.class);
        payment.findViewById(R.id.order_list).performClick();
        Activity unpaid = follow(payment, MyAccountSkipActivity.class);
        waitFor(() -> text(unpaid).contains("2D电影票单人"));
        PullToRefreshListView rows = unpaid.findViewById(R.id.prlv_order_pay);
        // Going offline makes the cancel request fail; the finally block restores the network even
        // if the wait times out, so later tests are not left offline.
        AppHost.offline(true);
        try {
            unpaid.findViewById(R.id.myaccount_order_item_cancel).performClick();
            // Both conditions are needed, the failure toast and the list no longer spinning.
            waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()) && !rows.isRefreshing());
        } finally {
            AppHost.offline(false);
        }
        // the failed cancel is not sent again by the next refresh
        AppHost.pull(rows, true);
        waitFor(() -> !rows.isRefreshing());
        // A newly opened unpaid list that still shows the order proves that the failed cancel
        // changed nothing on the server.
        Activity still = mineEntry("待付款订单", "2D电影票单人");
        still.findViewById(R.id.myaccount_order_item_cancel).performClick();
        // Online, the same cancel removes the row.
        waitFor(() -> !text(still).contains("2D电影票单人"));
    }
}
