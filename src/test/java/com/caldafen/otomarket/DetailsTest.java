/*
 * Tests the detail screens for deals, goods, points goods, coupons and stores, each built directly
 * with Robolectric from an intent carrying the item id. The checks look at the shown text, at the
 * intents started by list rows and buttons, and at the toasts from buy, collect and claim actions.
 * The login state is reset after each test. The helpers differ only in their extras: the deal and
 * points screens take an int flag, and the store and coupon screens take only the id.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.waitFor;
import static com.caldafen.otomarket.MarketTouch.toastOfTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldafen.otomarket.activity.CommentActivity;
import com.caldafen.otomarket.activity.CouponDetailActivity;
import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.activity.IntegraDeailActivity;
import com.caldafen.otomarket.activity.MerchantDetailActivity;
import com.caldafen.otomarket.activity.MyAccountSkipActivity;
import com.caldafen.otomarket.activity.SeeImgTexDetailActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.xiqing.R;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void reset() {
        MarketTouch.reset();
    }

    /**
     * The flag is an int extra. The tests pass 1 for a deal (shown as 团购详情), 2 for goods (shown as
     * 商品详情) and 0 for points goods.
     */
    private static Activity open(Class<? extends Activity> type, String id, int flag) {
        return Robolectric.buildActivity(type, new Intent().putExtra("id", id).putExtra("flag", flag)).setup().get();
    }

    private static Activity store(String id) {
        return Robolectric.buildActivity(MerchantDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    private static Activity coupon(String id) {
        return Robolectric.buildActivity(CouponDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    private static int background(View v) {
        // Returns the resource id that the view's background drawable was created from, as
        // recorded by Robolectric's shadow, so the collect state can be compared with a drawable
        // id.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void dealDetailShowsTheDealItsStoreAndBuysIntoTheCart() {
        MarketTouch.login();
        Activity deal = open(GrouponDetailActivity.class, "103", 1);
        waitFor(() -> text(deal).contains("下午茶甜品套餐"));
        String shown = text(deal);
        assertTrue(shown, shown.contains("团购详情") && shown.contains("39") && shown.contains("已售315") && shown.contains("免预约")
                && shown.contains("甜蜜时光甜品店"));
        ((ListView) deal.findViewById(R.id.lv_groupondetail_store)).performItemClick(null, 0, 0);
        // The first store row opens that store's detail, with the store id as a string extra.
        assertEquals("3", nextIntent(deal, MerchantDetailActivity.class).getStringExtra("id"));
        deal.findViewById(R.id.btn_groupondetail_seedetail).performClick();
        // The see-detail button passes the deal's description as the data extra.
        assertTrue(nextIntent(deal, SeeImgTexDetailActivity.class).getStringExtra("data").contains("任选蛋糕2块"));

        deal.findViewById(R.id.btn_groupondetail_buying).performClick();
        // The test waits for the started activity and then checks that it is the cart screen,
        // flagged 购物车.
        waitFor(() -> shadowOf(deal).peekNextStartedActivity() != null);
        assertEquals("购物车", nextIntent(deal, MyAccountSkipActivity.class).getStringExtra("flag"));
    }

    @Test
    public void collectMarksTheGoodsAndTheMarkStaysForThatUser() {
        MarketTouch.login();
        Activity goods = open(GrouponDetailActivity.class, "109", 2);
        waitFor(() -> text(goods).contains("云米蓝牙音箱"));
        assertTrue(text(goods).contains("商品详情"));
        View collect = goods.findViewById(R.id.btn_groupondetail_collection);
        collect.performClick();
        // The collected state shows as the button's background changing to the collected drawable,
        // and the toast then mentions 收藏 (collect).
        waitFor(() -> background(collect) == R.drawable.ic_tuan_detail_collection);
        assertTrue(MarketTouch.toast(), MarketTouch.toast().contains("收藏"));
        Activity again = open(GrouponDetailActivity.class, "109", 2);
        // A fresh screen for the same goods and user starts with the collected background, so the
        // mark outlives the screen that set it.
        assertEquals(R.drawable.ic_tuan_detail_collection, background(again.findViewById(R.id.btn_groupondetail_collection)));
    }

    @Test
    public void pointsGoodsDetailShowsItsScoreCollectsAndBuys() {
        MarketTouch.login();
        Activity points = open(IntegraDeailActivity.class, "203", 0);
        waitFor(() -> text(points).contains("电影兑换券"));
        // Points goods show their price in points, not in yuan.
        assertEquals("200积分", ((TextView) points.findViewById(R.id.tv_integradetail_currprice)).getText().toString());
        ((ListView) points.findViewById(R.id.lv_integradetail_store)).performItemClick(null, 0, 0);
        assertEquals("4", nextIntent(points, MerchantDetailActivity.class).getStringExtra("id"));
        points.findViewById(R.id.btn_integradetail_seedetail).performClick();
        assertTrue(nextIntent(points, SeeImgTexDetailActivity.class).getStringExtra("data").contains("电影单人券"));
        View collect = points.findViewById(R.id.btn_integradetail_collection);
        collect.performClick();
        waitFor(() -> background(collect) == R.drawable.ic_tuan_detail_collection);

        points.findViewById(R.id.btn_integradetail_buying).performClick();
        waitFor(() -> shadowOf(points).peekNextStartedActivity() != null);
        // Buying points goods opens the cart, which must then list them.
        Activity cart = follow(points, MyAccountSkipActivity.class);
        waitFor(() -> text(cart).contains("电影兑换券"));
    }

    @Test
    public void loggedOutBuyAndCollectOpenTheLogin() {
        // No one is logged in here, so buy and collect on both screens lead to the login screen
        // instead of acting.
        Activity deal = open(GrouponDetailActivity.class, "101", 1);
        waitFor(() -> text(deal).contains("涮肉双人套餐"));
        deal.findViewById(R.id.btn_groupondetail_buying).performClick();
        nextIntent(deal, LoginActivityCMS.class);
        deal.findViewById(R.id.btn_groupondetail_collection).performClick();
        nextIntent(deal, LoginActivityCMS.class);
        Activity points = open(IntegraDeailActivity.class, "201", 0);
        points.findViewById(R.id.btn_integradetail_buying).performClick();
        nextIntent(points, LoginActivityCMS.class);
        points.findViewById(R.id.btn_integradetail_collection).performClick();
        nextIntent(points, LoginActivityCMS.class);
    }

    @Test
    public void couponDetailShowsTheCouponAndItsStores() {
        Activity coupon = coupon("401");
        waitFor(() -> text(coupon).contains("涮肉馆满100减20"));
        // a fractional average rating shows as it is
        assertTrue(text(coupon), text(coupon).contains("老北京涮肉馆") && text(coupon).contains("30") && text(coupon).contains("4.5"));
        ((ListView) coupon.findViewById(R.id.lv_coupondetail_store)).performItemClick(null, 0, 0);
        // The coupon's first store row opens store 1, and claiming without a login opens the login
        // screen.
        assertEquals("1", nextIntent(coupon, MerchantDetailActivity.class).getStringExtra("id"));
        coupon.findViewById(R.id.btn_coupondetail_get).performClick();
        nextIntent(coupon, LoginActivityCMS.class);
    }

    @Test
    public void downloadShowsTheServersMessage() {
        MarketTouch.login();
        Activity coupon = coupon("402");
        waitFor(() -> text(coupon).contains("甜品店八折券"));
        String first = toastOfTap(coupon, R.id.btn_coupondetail_get);
        // The first claim may meet a claim left over from an earlier test on the same server, so
        // either the success toast or the per-person limit is accepted. The second claim must hit
        // the limit.
        assertTrue(first, first.startsWith("领取成功") || first.equals("每人限领1张"));
        assertEquals("每人限领1张", toastOfTap(coupon, R.id.btn_coupondetail_get));
        Activity gone = coupon("404");
        waitFor(() -> text(gone).contains("洗车5元券"));
        // A coupon with none left is refused with its own message.
        assertEquals("优惠券已被领完", toastOfTap(gone, R.id.btn_coupondetail_get));
    }

    @Test
    public void storeDetailShowsItsSectionsEachOpeningItsScreen() {
        Activity store = store("1");
        waitFor(() -> text(store).contains("羊肉很新鲜"));
        String shown = text(store);
        assertTrue(shown, shown.contains("老北京涮肉馆") && shown.contains("海淀区中关村大街12号") && shown.contains("蜀香川菜馆")
                && shown.contains("涮肉双人套餐") && shown.contains("涮肉馆满100减20") && shown.contains("查看全部评论"));
        // its reviews (5 and 4) average 4.5: four stars
        assertEquals("4.5", ((TextView) store.findViewById(R.id.tv_merchantdetail_grade)).getText().toString());
        assertEquals(4, ((RatingBar) store.findViewById(R.id.rb_merchantdetail)).getProgress());
        ((ListView) store.findViewById(R.id.lv_marchantdetail_groupon)).performItemClick(null, 0, 0);
        Intent deal = nextIntent(store, GrouponDetailActivity.class);
        assertEquals("101", deal.getStringExtra("id"));
        // The deal row passes flag 1 as an int, the same way the open helper does.
        assertEquals(1, deal.getIntExtra("flag", 0));
        ((ListView) store.findViewById(R.id.lv_marchantdetail_coupon)).performItemClick(null, 0, 0);
        assertEquals("401", nextIntent(store, CouponDetailActivity.class).getStringExtra("id"));
        store.findViewById(R.id.btn_coupondetail_comment).performClick();
        Intent comments = nextIntent(store, CommentActivity.class);
        assertEquals("评论列表", comments.getStringExtra("flag"));
        // When the store has reviews, the comment button opens the list for this store's id.
        assertEquals("1", comments.getStringExtra("id"));

        // the call button asks first, then dials the store
        store.findViewById(R.id.btn_merchantdetail_call).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要拨打电话么？", shadowOf(ask).getMessage().toString());
        // Confirming the dialog starts a CALL intent with the store's number as a tel: URI.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
        Intent call = shadowOf(store).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:010-62510001", call.getDataString());

        // another store of the class replaces this one
        ((ListView) store.findViewById(R.id.lv_marchantdetail_other_supplier)).performItemClick(null, 0, 0);
        assertEquals("2", nextIntent(store, MerchantDetailActivity.class).getStringExtra("id"));
        // Picking another store opens its detail and finishes this one.
        assertTrue(store.isFinishing());
    }

    @Test
    public void storeWithoutReviewsOffersToWriteTheFirst() {
        Activity store = store("5");
        waitFor(() -> text(store).contains("欢唱KTV"));
        store.findViewById(R.id.btn_coupondetail_comment).performClick();
        Intent comments = nextIntent(store, CommentActivity.class);
        // When the store has no reviews, the comment button opens the publish form instead, named
        // after the store.
        assertEquals("发布评论", comments.getStringExtra("flag"));
        assertEquals("欢唱KTV", comments.getStringExtra("name"));
    }

    @Test
    public void aStoreThatFailedToLoadOpensNoComments() {
        AppHost.offline(true);
        try {
            Activity store = store("1");
            // The latest dialog right after setup is the loading one. Waiting for it to close lets
            // the failed load finish before the tap.
            Dialog wait = ShadowDialog.getLatestDialog();
            waitFor(() -> !wait.isShowing());
            store.findViewById(R.id.btn_coupondetail_comment).performClick();
            // With the store not loaded, the comment button starts no activity.
            assertNull(shadowOf(store).getNextStartedActivity());
        } finally {
            AppHost.offline(false);
        }
    }
}
