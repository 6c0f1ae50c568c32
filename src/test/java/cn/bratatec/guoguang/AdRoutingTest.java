package cn.bratatec.guoguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bratatec.guoguang.utils.AdUtils;

import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.bean2.User;

@RunWith(RobolectricTestRunner.class)
public class AdRoutingTest {
    @After
    public void logout() {
        App.user = null;
    }

    /** The screen AdUtils opens for an ad, as "Class key=value ..." (extras sorted), or null when it opens none. */
    private static String route(Activity from, String type, String linkUrl) {
        AdUtils.handle(from, type, "15", "104", linkUrl, "广告");
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        StringBuilder s = new StringBuilder(next.getComponent().getClassName().replaceAll(".*\\.", ""));
        Bundle extras = next.getExtras();
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            s.append(' ').append(key).append('=').append(extras.get(key));
        }
        return s.toString();
    }

    @Test
    public void eachTypeOpensItsScreenWithItsExtras() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] types = {"0", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "101", "102", "103"};
        List<String> routes = new ArrayList<>();
        for (String type : types) {
            routes.add(type + " " + route(host, type, "http://portal.example/activity.html"));
        }
        assertEquals("[0 WebViewActivityCMS name=广告 url=http://portal.example/activity.html,"
                + " 21 GrouponListActivity, 22 GoodsListActivity, 23 IntegralListActivity, 24 EventListActivity,"
                + " 25 CouponListActivity, 26 MerchantListActivity, 27 MoreActivity flag=公告列表,"
                + " 28 GrouponDetailActivity flag=2 id=104, 29 LoginActivityCMS, 30 CouponDetailActivity id=104,"
                + " 31 MerchantDetailActivity id=104, 32 MoreActivity flag=公告详情 id=104,"
                + " 101 LevelFirstActivityCMS name=资讯 requestid=15, 102 DetailActivityCMS catid=15 id=104,"
                + " 103 VideoViewPlayActivityCMS catid=15 id=104 name=广告]", routes.toString());
    }

    @Test
    public void eventDetailNeedsALoginAndSomeTypesOpenNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        App.user = new User();
        assertEquals("EventDetailActivity id=104", route(host, "29", null));
        assertNull("33 opens nothing", route(host, "33", "http://portal.example/activity.html"));
        assertNull("an unknown type opens nothing", route(host, "99", "http://portal.example/activity.html"));
        assertNull("a web page ad without its address opens nothing", route(host, "0", ""));
    }
}
