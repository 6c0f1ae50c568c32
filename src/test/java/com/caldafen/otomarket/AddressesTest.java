/*
 * Exercises the delivery-address screens against the stub server: listing in
 * MyAccountSkipActivity, adding and editing through ConfirmOrderActivity with its region chooser
 * dialog, deleting, and choosing an address for an order. Each test starts with mounted external
 * storage and a fresh MarketUser, and logs out afterwards. Helpers open a list and wait for it to
 * settle, find a dialog by a view it holds, fill and submit the form, and leave a page while its
 * request is still out to check that its loading dialog is closed afterwards.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.type;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.AppHost;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.ConfirmOrderActivity;
import com.caldafen.otomarket.activity.MyAccountSkipActivity;
import com.caldafen.otomarket.bean2.DeliveryRegion;

@RunWith(RobolectricTestRunner.class)
public class AddressesTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void freshUser() {
        // Mounted storage lets getExternalCacheDir() return a directory; fill and the load test
        // look for region.txt beside it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MarketUser.fresh("");
    }

    @After
    public void logout() {
        MarketUser.logout();
    }

    private static Activity list(String flag, String shows) {
        Intent i = new Intent().putExtra("flag", flag);
        // The plain address list is MyAccountSkipActivity; every other flag opens
        // ConfirmOrderActivity, which also handles choosing.
        Class<? extends Activity> host = flag.equals("配送地址") ? MyAccountSkipActivity.class : ConfirmOrderActivity.class;
        Activity a = Robolectric.buildActivity(host, i).setup().get();
        // Waits both for the expected text and for the list to stop refreshing, so callers read
        // rows only after the load has ended.
        waitFor(() -> text(a).contains(shows) && !((PullToRefreshListView) a.findViewById(R.id.prlv_sendaddress)).isRefreshing());
        return a;
    }

    /** The last shown dialog that holds the view (the loading dialog may have come after it). */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first, so when the chooser has been shown more than once, as in the
        // failed-load test, the later dialog is returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog shows it");
    }

    /** Fills the new-or-edit form; a province picked in the region chooser when one is named. */
    private static void fill(Activity edit, String name, String province) {
        type(edit, R.id.myaccount_sendstyle_new_edit_name, name);
        type(edit, R.id.myaccount_sendstyle_new_edit_mobile, "13511112222");
        type(edit, R.id.myaccount_sendstyle_new_edit_address_detail, "人民路1号");
        type(edit, R.id.myaccount_sendstyle_new_edit_postcode, "450000");
        // Tapping the city field opens the region chooser. Waiting for region.txt to have content
        // makes sure the regions are stored before a level is opened.
        edit.findViewById(R.id.myaccount_sendstyle_new_edit_city).performClick();
        Dialog regions = dialogWith(R.id.myaccount_sendaddress_chooseregion_ok);
        waitFor(() -> new File(edit.getExternalCacheDir().getParent(), "region.txt").length() > 0);
        if (province != null) {
            // The second-level button opens the province list in a dialog of its own. Each
            // matching entry is clicked with no view, only its index as both position and id.
            regions.findViewById(R.id.myaccount_sendaddress_chooseregion_lv2).performClick();
            ListView provinces = dialogWith(R.id.myaccount_sendaddress_chooseregion_listview)
                    .findViewById(R.id.myaccount_sendaddress_chooseregion_listview);
            for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
                if (((DeliveryRegion) provinces.getAdapter().getItem(i)).getName().equals(province)) {
                    provinces.performItemClick(null, i, i);
                }
            }
        }
        // OK confirms the chooser; with no province named, it confirms whatever region the chooser
        // starts on.
        regions.findViewById(R.id.myaccount_sendaddress_chooseregion_ok).performClick();
    }

    private static void submit(Activity edit) {
        edit.findViewById(R.id.myaccount_sendstyle_new_edit_submit).performClick();
        // Waits until the form screen finishes, so the next list is loaded only after the save.
        waitFor(edit::isFinishing);
    }

    @Test
    public void newWithTheRegionChooserThenEditAndDelete() {
        Activity addresses = list("配送地址", "配送地址");
        addresses.findViewById(R.id.addsendaddress).performClick();
        Activity add = follow(addresses, ConfirmOrderActivity.class);
        // A new address has no delete button.
        assertEquals(View.GONE, add.findViewById(R.id.del).getVisibility());
        type(add, R.id.myaccount_sendstyle_new_edit_name, "王五");
        // Submitting with only a name is refused with the empty-mobile toast, before fill
        // completes the form.
        add.findViewById(R.id.myaccount_sendstyle_new_edit_submit).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        fill(add, "王五", "河南");
        submit(add);

        // The new address shows with its full region, its name and the default mark.
        Activity after = list("配送地址", "中国 河南 郑州 金水区");
        assertTrue(text(after), text(after).contains("王五") && text(after).contains("[默认]"));
        ((PullToRefreshListView) after.findViewById(R.id.prlv_sendaddress)).getRefreshableView().performItemClick(null, 1, 1);
        // The list's position 0 is taken by the pull view's header, so position 1 is the first
        // address.
        Activity edit = follow(after, ConfirmOrderActivity.class);
        assertEquals("编辑配送地址", edit.getIntent().getStringExtra("flag"));
        assertTrue(text(edit), text(edit).contains("中国 河南 郑州 金水区"));
        type(edit, R.id.myaccount_sendstyle_new_edit_name, "王五五");
        submit(edit);
        Activity edited = list("配送地址", "王五五");

        ((PullToRefreshListView) edited.findViewById(R.id.prlv_sendaddress)).getRefreshableView().performItemClick(null, 1, 1);
        // The started intent is rebuilt under a controller so the page's lifecycle can be driven
        // while its delete request is out.
        ActivityController<ConfirmOrderActivity> del =
                Robolectric.buildActivity(ConfirmOrderActivity.class, nextIntent(edited, ConfirmOrderActivity.class)).setup();
        del.get().findViewById(R.id.del).performClick();
        leaveBeforeTheAnswer(del);
        // Reloaded after the delete has been answered: 王五五 is gone.
        Activity none = list("配送地址", "配送地址");
        assertFalse(text(none), text(none).contains("王五五"));
    }

    @Test
    public void choosingAnAddressForTheOrderMakesItTheDefault() {
        // Adds two addresses, 甲 and then 乙, each with the chooser's starting region.
        for (String name : new String[] {"甲", "乙"}) {
            Intent i = new Intent().putExtra("flag", "新增配送地址");
            Activity add = Robolectric.buildActivity(ConfirmOrderActivity.class, i).setup().get();
            fill(add, name, null);
            submit(add);
        }
        ActivityController<ConfirmOrderActivity> page =
                Robolectric.buildActivity(ConfirmOrderActivity.class, new Intent().putExtra("flag", "选择配送地址")).setup();
        Activity choose = page.get();
        PullToRefreshListView rows = choose.findViewById(R.id.prlv_sendaddress);
        waitFor(() -> text(choose).contains("乙") && !rows.isRefreshing());
        // Before any choice, the default mark comes before 乙's name.
        assertTrue(text(choose), text(choose).indexOf("[默认]") < text(choose).indexOf("乙"));
        // The choice is made offline: the failure toast shows, the list stops refreshing and the
        // page stays open.
        AppHost.offline(true);
        try {
            rows.getRefreshableView().performItemClick(null, 2, 2);
            waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()) && !rows.isRefreshing());
        } finally {
            AppHost.offline(false);
        }
        assertFalse(choose.isFinishing());
        // back on the page (say from 管理), it lists the addresses again
        page.pause().stop().restart().start().resume();
        waitFor(() -> !rows.isRefreshing());
        assertTrue(text(choose), text(choose).contains("甲"));
        // Online, the same choice finishes the page, and the address list then shows the default
        // mark after 乙.
        rows.getRefreshableView().performItemClick(null, 2, 2);
        waitFor(choose::isFinishing);
        Activity after = list("配送地址", "乙");
        String shown = text(after);
        assertTrue(shown, shown.indexOf("[默认]") > shown.indexOf("乙"));

        ActivityController<ConfirmOrderActivity> again =
                Robolectric.buildActivity(ConfirmOrderActivity.class, new Intent().putExtra("flag", "选择配送地址")).setup();
        waitFor(() -> text(again.get()).contains("甲"));
        ((PullToRefreshListView) again.get().findViewById(R.id.prlv_sendaddress)).getRefreshableView().performItemClick(null, 1, 1);
        // A second choice is left before its answer arrives.
        leaveBeforeTheAnswer(again);
    }

    @Test
    public void failedOrUnfinishedLoadsLeaveTheListAndTheRegionChooserUsable() {
        // Offline from the list's very first load.
        AppHost.offline(true);
        try {
            Intent i = new Intent().putExtra("flag", "配送地址");
            PullToRefreshListView rows = Robolectric.buildActivity(MyAccountSkipActivity.class, i).setup().get()
                    .findViewById(R.id.prlv_sendaddress);
            waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()) && !rows.isRefreshing());
        } finally {
            AppHost.offline(false);
        }

        ActivityController<ConfirmOrderActivity> add =
                Robolectric.buildActivity(ConfirmOrderActivity.class, new Intent().putExtra("flag", "新增配送地址")).setup();
        // The regions file does not exist yet, so the chooser's first opening below has to
        // download it, and it does so offline.
        File regions = new File(add.get().getExternalCacheDir().getParent(), "region.txt");
        assertFalse(regions.exists());
        ShadowToast.reset();
        AppHost.offline(true);
        try {
            add.get().findViewById(R.id.myaccount_sendstyle_new_edit_city).performClick();
            AppHost.toast("加载失败");
        } finally {
            AppHost.offline(false);
        }
        // The chooser that was opened offline still takes a tap on its second level.
        dialogWith(R.id.myaccount_sendaddress_chooseregion_lv2).findViewById(R.id.myaccount_sendaddress_chooseregion_lv2).performClick();
        // again, and a level opened before the regions arrive; then the page is left before they do, and they are kept
        add.get().findViewById(R.id.myaccount_sendstyle_new_edit_city).performClick();
        dialogWith(R.id.myaccount_sendaddress_chooseregion_lv1).findViewById(R.id.myaccount_sendaddress_chooseregion_lv1).performClick();
        // The page is destroyed before the region download ends, and the file must still be
        // written.
        add.pause().stop().destroy();
        waitFor(() -> regions.length() > 0);
    }

    /** Leaves the page (its activity destroyed) while its request is on the way, then lets the answer arrive. */
    private static void leaveBeforeTheAnswer(ActivityController<?> page) {
        // The latest dialog must be the loading dialog opened by the request. It is captured
        // before teardown so it can still be checked afterwards.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        page.pause().stop().destroy();
        // The dialog is closed once the answer arrives, even though its activity has been
        // destroyed.
        waitFor(() -> !loading.isShowing());
    }
}
