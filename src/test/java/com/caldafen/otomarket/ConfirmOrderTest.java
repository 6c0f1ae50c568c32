/*
 * Covers the confirm-order screen reached from a filled cart: choosing payment, leaving a message,
 * choosing delivery and submitting. A successful submit opens a second ConfirmOrderActivity
 * flagged as order payment. The helper at the end reads the stored order straight from the stub
 * server's data to check what was sent. Other tests check that a missing address stops the form
 * before any request, and that an emptied cart or no network leaves no payment screen open.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static com.caldafen.otomarket.MarketUser.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.bratatec.AppHost;
import cn.bratatec.xiqing.R;
import stubserver.MarketApi;
import stubserver.StubServer;

import com.caldafen.otomarket.activity.ConfirmOrderActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void logout() {
        MarketUser.logout();
    }

    @Test
    public void submitTurnsTheCartIntoAnOrderAndOpensItsPayment() {
        MarketUser.fresh("13600000002");
        MarketUser.buy("103", "下午茶甜品套餐");
        Activity confirm = MarketUser.confirmCart();
        String shown = text(confirm);
        // The screen starts on 微信支付 (WeChat Pay) and totals the single ¥39.00 set.
        assertTrue(shown, shown.contains("下午茶甜品套餐") && shown.contains("微信支付") && shown.contains("商品总价：¥39.00"));
        // click finds the view showing that text under the decor view, and the summary line then
        // reports the new payment method.
        click(confirm.getWindow().getDecorView(), "支付宝");
        waitFor(() -> text(confirm).contains("支付方式：支付宝"));
        confirm.findViewById(R.id.fragment_confirmorder_leavemessage).performClick();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) message.findViewById(R.id.myaccount_confirmorder_leavemessage_detailcontent)).setText("请下午送到");
        message.findViewById(R.id.myaccount_confirmorder_leavemessage_ok).performClick();
        // Submitting must start an activity, which follow then opens as the payment screen.
        confirm.findViewById(R.id.fragment_confirmorder_submit).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        Activity payment = follow(confirm, ConfirmOrderActivity.class);
        assertEquals("订单支付", payment.getIntent().getStringExtra("flag"));
        // The message typed in the dialog is stored as the order's memo.
        assertEquals("请下午送到", serverOrder(payment.getIntent().getStringExtra("order_id")).get("memo").getAsString());
        waitFor(() -> text(payment).contains("应付金额 ¥39.00"));
        // The payment row shows the chosen method with the same ¥39.00, written with a
        // non-breaking space after the yen sign.
        assertTrue(text(payment), text(payment).contains("支付宝 \u00a5 39.00"));
    }

    @Test
    public void deliveryCostsItsFeeAndWithoutAnAddressNoOrderIsMade() {
        MarketUser.fresh("13600000003");
        MarketUser.buy("107", "京味坊点心礼盒");
        Activity confirm = MarketUser.confirmCart();
        assertTrue(text(confirm), text(confirm).contains("设置配送地址"));
        confirm.findViewById(R.id.fragment_confirmorder_item_delivery).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView deliveries = d.findViewById(R.id.myaccount_confirmorder_sendstyle_listview);
        // Picking the first delivery option adds a ¥10.00 fee, and the shown total becomes
        // ¥109.00.
        deliveries.performItemClick(null, 0, 0);
        waitFor(() -> text(confirm).contains("运费：¥10.00"));
        assertTrue(text(confirm), text(confirm).contains("应付总额：¥109.00"));
        click(confirm.getWindow().getDecorView(), "支付宝");
        waitFor(() -> text(confirm).contains("支付方式：支付宝"));
        // The log is emptied so that the check below sees only requests made by this submit.
        StubServer.ACCESS_LOG.clear();
        confirm.findViewById(R.id.fragment_confirmorder_submit).performClick();
        toast("请选择配送地址");
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // the form's own check: the order is not sent
        assertTrue(StubServer.ACCESS_LOG.toString(), StubServer.ACCESS_LOG.stream().noneMatch(l -> l.startsWith("POST")));
    }

    @Test
    public void aRefusedOrUnsentOrderSaysSoAndOpensNoPayment() {
        MarketUser.fresh("13600000005");
        Activity cart = MarketUser.buy("104", "2D电影票单人");
        Activity confirm = MarketUser.confirmCart();
        click(confirm.getWindow().getDecorView(), "支付宝");
        waitFor(() -> text(confirm).contains("支付方式：支付宝"));
        // The cart is emptied from the cart screen, which is still open, while the confirm screen
        // stays up. The next submit is then answered with the empty-cart toast.
        cart.findViewById(R.id.myaccount_shoppingcart_del).performClick();
        waitFor(() -> cart.findViewById(R.id.buy_car).getVisibility() == View.VISIBLE);
        confirm.findViewById(R.id.fragment_confirmorder_submit).performClick();
        toast("购物车为空");
        AppHost.offline(true);
        try {
            // The same submit made offline gets the load-failure toast instead.
            confirm.findViewById(R.id.fragment_confirmorder_submit).performClick();
            toast("加载失败");
        } finally {
            AppHost.offline(false);
        }
        // After both failures the waiting dialog is closed and nothing has been started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    /** The order as the stub server keeps it. */
    private static JsonObject serverOrder(String id) {
        // Reads the private static db field of MarketApi, which is why the target is null, and
        // scans its orders array for an entry whose id string matches.
        for (JsonElement order : ((JsonObject) AppHost.field(MarketApi.class, null, "db")).getAsJsonArray("orders")) {
            if (((JsonObject) order).get("id").getAsString().equals(id)) {
                return (JsonObject) order;
            }
        }
        // A missing order fails the test with the id in the message.
        throw new AssertionError("no order " + id);
    }
}
