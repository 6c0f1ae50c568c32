package com.caldafen.otomarket;

import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.caldafen.otomarket.activity.CouponDetailActivity;
import com.caldafen.otomarket.activity.CouponListActivity;
import com.caldafen.otomarket.activity.EventDetailActivity;
import com.caldafen.otomarket.activity.EventListActivity;
import com.caldafen.otomarket.activity.GoodsListActivity;
import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.activity.GrouponListActivity;
import com.caldafen.otomarket.activity.IntegraDeailActivity;
import com.caldafen.otomarket.activity.IntegralListActivity;
import com.caldafen.otomarket.activity.MainActivity;
import com.caldafen.otomarket.activity.MerchantDetailActivity;
import com.caldafen.otomarket.activity.MerchantListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.xiqing.R;

@RunWith(RobolectricTestRunner.class)
public class MarketListsTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void reset() {
        MarketTouch.reset();
    }

    private static ListView rows(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lv_merchant_show)).getRefreshableView();
    }

    private static int count(Activity a) {
        ListView lv = rows(a);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static void awaitRows(Activity a, int n) {
        waitFor(() -> count(a) == n);
    }

    /** Taps data row k (from 0) as a finger would, the list's header rows first: the id passed on, or null while there is no row k. */
    private static String idAt(Activity a, int k) {
        ListView lv = rows(a);
        if (count(a) <= k || !lv.performItemClick(null, lv.getHeaderViewsCount() + k, 0)) {
            return null;
        }
        return shadowOf(a).getNextStartedActivity().getStringExtra("id");
    }

    private static Intent tap(Activity a, int k, Class<? extends Activity> detail) {
        ListView lv = rows(a);
        lv.performItemClick(null, lv.getHeaderViewsCount() + k, 0);
        return nextIntent(a, detail);
    }

    /** Checks a filter box and taps the rows of the popup it shows (first level, then second level). */
    private static void choose(Activity a, int box, int list, int row, int subList, int subRow) {
        ((CheckBox) a.findViewById(box)).setChecked(true);
        android.view.View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) pop.findViewById(list)).performItemClick(null, row, 0);
        if (subList != 0) {
            ((ListView) pop.findViewById(subList)).performItemClick(null, subRow, 0);
        }
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * A list of {@code all} rows (two pages): a failed pull-up skips no page; a sort picked after paging on starts at
     * its first page (row 0 {@code first}) and pages on in that sort (row 4 {@code fifth}); a popup the back key
     * closed makes way for the next box's own popup.
     */
    private static void pagesOnInTheSortPicked(Activity a, int all, int sort, String first, String fifth) {
        PullToRefreshListView pull = a.findViewById(R.id.lv_merchant_show);
        awaitRows(a, 4);
        MarketTouch.failedPull(pull, false);
        AppHost.pull(pull, false);
        awaitRows(a, all);
        choose(a, R.id.checkbox_order, R.id.lv_popwindow_order, sort, 0, 0);
        waitFor(() -> count(a) == 4 && first.equals(idAt(a, 0)));
        AppHost.pull(pull, false);
        waitFor(() -> count(a) == all && fifth.equals(idAt(a, 4)));

        ((CheckBox) a.findViewById(R.id.checkbox_class)).setChecked(true);
        popup().dismiss(); // the back key
        ((CheckBox) a.findViewById(R.id.checkbox_order)).setChecked(true);
        assertNotNull(popup().getContentView().findViewById(R.id.lv_popwindow_order));
        popup().dismiss();
    }

    @Test
    public void storeListAndStoresTabPageOnInTheirSort() {
        // 最新入驻: stores 8-5, then 4-1
        pagesOnInTheSortPicked(Robolectric.buildActivity(MerchantListActivity.class).setup().get(), 8, 3, "8", "4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("name", "本地商城")).setup().get();
        main.findViewById(R.id.rb_main_menu2).performClick();
        pagesOnInTheSortPicked(main, 8, 3, "8", "4");
    }

    @Test
    public void pointsAndEventListsPageOnInTheirSort() {
        // 积分最少: 205, 201, 204, 203, then 202
        pagesOnInTheSortPicked(Robolectric.buildActivity(IntegralListActivity.class).setup().get(), 5, 1, "205", "202");
        // 最新发布: 305-302, then 301 (a tap opens an event once logged in)
        MarketTouch.login();
        pagesOnInTheSortPicked(Robolectric.buildActivity(EventListActivity.class).setup().get(), 5, 3, "305", "301");
    }

    @Test
    public void storeListPagesFiltersSortsAndOpensAStore() {
        Activity list = Robolectric.buildActivity(MerchantListActivity.class).setup().get();
        PullToRefreshListView pull = list.findViewById(R.id.lv_merchant_show);
        awaitRows(list, 4);
        assertEquals("1", tap(list, 0, MerchantDetailActivity.class).getStringExtra("id"));
        AppHost.pull(pull, false);
        awaitRows(list, 8);
        assertEquals("5", tap(list, 4, MerchantDetailActivity.class).getStringExtra("id"));
        AppHost.pull(pull, false);
        toast("没有更多数据了");
        AppHost.pull(pull, true);
        awaitRows(list, 4);

        // after paging on, a class starts again at its first page: 美食 / 全部 holds stores 1-3
        AppHost.pull(pull, false);
        awaitRows(list, 8);
        choose(list, R.id.checkbox_class, R.id.lv_popwindow_class, 1, R.id.lv_popwindow_subclass, 0);
        awaitRows(list, 3);
        assertEquals("美食", ((CheckBox) list.findViewById(R.id.checkbox_class)).getText().toString());
        // 最新入驻 sorts that class by newest first
        choose(list, R.id.checkbox_order, R.id.lv_popwindow_order, 3, 0, 0);
        waitFor(() -> count(list) == 3 && "3".equals(idAt(list, 0)));
        // 川菜 holds store 2 alone
        choose(list, R.id.checkbox_class, R.id.lv_popwindow_class, 1, R.id.lv_popwindow_subclass, 2);
        awaitRows(list, 1);
        assertEquals("2", tap(list, 0, MerchantDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void storesTabListsStoresAndOpensTheTappedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("name", "本地商城")).setup().get();
        main.findViewById(R.id.rb_main_menu2).performClick();
        awaitRows(main, 4);
        assertEquals("2", tap(main, 1, MerchantDetailActivity.class).getStringExtra("id"));
        choose(main, R.id.checkbox_class, R.id.lv_popwindow_class, 2, R.id.lv_popwindow_subclass, 0);
        awaitRows(main, 2);
        assertEquals("4", tap(main, 0, MerchantDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void dealGoodsPointsEventAndCouponListsOpenTheTappedItem() {
        Activity tuan = Robolectric.buildActivity(GrouponListActivity.class).setup().get();
        awaitRows(tuan, 4);
        Intent deal = tap(tuan, 1, GrouponDetailActivity.class);
        assertEquals("102", deal.getStringExtra("id"));
        assertEquals(1, deal.getIntExtra("flag", 0));
        // the sort request names its list in the JSON: 销量最高 puts the cinema ticket first
        choose(tuan, R.id.checkbox_order, R.id.lv_popwindow_order, 1, 0, 0);
        waitFor(() -> "104".equals(idAt(tuan, 0)));

        Activity goods = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        awaitRows(goods, 4);
        Intent g = tap(goods, 1, GrouponDetailActivity.class);
        assertEquals("108", g.getStringExtra("id"));
        assertEquals(2, g.getIntExtra("flag", 0));
        // goods pick the sub class by its own id: 购物 / 食品特产
        choose(goods, R.id.checkbox_class, R.id.lv_popwindow_class, 4, R.id.lv_popwindow_subclass, 1);
        awaitRows(goods, 3);

        Activity scores = Robolectric.buildActivity(IntegralListActivity.class).setup().get();
        awaitRows(scores, 4);
        assertEquals("202", tap(scores, 1, IntegraDeailActivity.class).getStringExtra("id"));
        // so do points; 全部 of a class keeps to the class: 购物 / 全部 holds the bag and the cup
        choose(scores, R.id.checkbox_class, R.id.lv_popwindow_class, 4, R.id.lv_popwindow_subclass, 0);
        awaitRows(scores, 2);
        assertEquals("购物", ((CheckBox) scores.findViewById(R.id.checkbox_class)).getText().toString());

        Activity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        awaitRows(coupons, 4);
        assertEquals("402", tap(coupons, 1, CouponDetailActivity.class).getStringExtra("id"));

        Activity events = Robolectric.buildActivity(EventListActivity.class).setup().get();
        waitFor(() -> count(events) > 2);
        tap(events, 1, LoginActivityCMS.class);
        MarketTouch.login();
        assertEquals("302", tap(events, 1, EventDetailActivity.class).getStringExtra("id"));
    }

    /** Waits until the request the screen sent last has its answer (its "请稍候..." dialog closes). */
    private static void answered() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A list of rows on pages of 4: a failed pull-up asks again for its page; after a popup closed by back the order box
     * shows the orders; a sort (row sort of the order popup) starts at page 1 and keeps to the pages after it, and a class
     * picked then; a failed pull-down keeps the rows shown tappable. second: the first row of page 2; sorted: the first
     * rows of the sorted pages 1 and 2.
     */
    private static void pagesSortsAndFailedPulls(Activity a, int rows, String second, int sort, String... sorted) {
        PullToRefreshListView pull = a.findViewById(R.id.lv_merchant_show);
        awaitRows(a, 4);
        MarketTouch.failedPull(pull, false);
        AppHost.pull(pull, false);
        answered();
        assertEquals(rows, count(a));
        assertEquals(second, idAt(a, 4));

        ((CheckBox) a.findViewById(R.id.checkbox_class)).setChecked(true);
        popup().dismiss();
        choose(a, R.id.checkbox_order, R.id.lv_popwindow_order, sort, 0, 0);
        answered();
        assertEquals(sorted[0], idAt(a, 0));
        AppHost.pull(pull, false);
        answered();
        assertEquals(rows, count(a));
        assertEquals(sorted[1], idAt(a, 4));
        // a class (全部分类 / 全部) starts again at page 1, in the sort picked
        choose(a, R.id.checkbox_class, R.id.lv_popwindow_class, 0, R.id.lv_popwindow_subclass, 0);
        answered();
        assertEquals(4, count(a));
        assertEquals(sorted[0], idAt(a, 0));

        MarketTouch.failedPull(pull, true);
        assertEquals(sorted[0], idAt(a, 0));
    }

    @Test
    public void dealGoodsAndCouponListsPageSortAndFailAsTheyShow() {
        // 价格最低 of the six deals: 104 106 103 105 | 101 102
        pagesSortsAndFailedPulls(Robolectric.buildActivity(GrouponListActivity.class).setup().get(), 6, "105", 2, "104", "101");
        // 价格最低 of the five goods: 110 108 107 111 | 109
        pagesSortsAndFailedPulls(Robolectric.buildActivity(GoodsListActivity.class).setup().get(), 5, "111", 2, "110", "109");
        // 最新发布 of the five coupons: 405 404 403 402 | 401
        pagesSortsAndFailedPulls(Robolectric.buildActivity(CouponListActivity.class).setup().get(), 5, "405", 2, "405", "401");
    }
}
