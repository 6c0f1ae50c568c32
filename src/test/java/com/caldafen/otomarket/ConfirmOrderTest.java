package com.caldafen.otomarket;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static com.caldafen.otomarket.MarketUser.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.bratatec.AppHost;
import cn.bratatec.xiqing.R;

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
        assertTrue(shown, shown.contains("下午茶甜品套餐") && shown.contains("微信支付") && shown.contains("商品总价：¥39.00"));
        click(confirm.getWindow().getDecorView(), "支付宝");
        waitFor(() -> text(confirm).contains("支付方式：支付宝"));
        confirm.findViewById(R.id.fragment_confirmorder_submit).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        Activity payment = follow(confirm, ConfirmOrderActivity.class);
        assertEquals("订单支付", payment.getIntent().getStringExtra("flag"));
        waitFor(() -> text(payment).contains("应付金额 ¥39.00"));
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
        deliveries.performItemClick(null, 0, 0);
        waitFor(() -> text(confirm).contains("运费：¥10.00"));
        assertTrue(text(confirm), text(confirm).contains("应付总额：¥109.00"));
        click(confirm.getWindow().getDecorView(), "支付宝");
        confirm.findViewById(R.id.fragment_confirmorder_submit).performClick();
        toast("请选择配送地址");
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }
}
