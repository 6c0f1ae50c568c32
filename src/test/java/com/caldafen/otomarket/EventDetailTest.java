/*
 * Tests event sign-up on the event detail screen, which shows one of three forms depending on the
 * event. The forms are contact name with head count, a phone number alone, or name, phone, sex and
 * age. Each test logs in through the open helper, fills in fields, then reads back the toast that
 * each submit tap produces. Sign-ups go to the shared stub server, so a repeat submit is reported
 * as a change. The pick helper drives the choice dialogs that the sex and age buttons open.
 */
package com.caldafen.otomarket;

import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.text;
import static cn.bratatec.AppHost.type;
import static cn.bratatec.AppHost.waitFor;
import static com.caldafen.otomarket.MarketTouch.toastOfTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.caldafen.otomarket.activity.CommentActivity;
import com.caldafen.otomarket.activity.EventDetailActivity;
import com.caldafen.otomarket.activity.SeeImgTexDetailActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.bratatec.AppHost;
import cn.bratatec.xiqing.R;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void reset() {
        MarketTouch.reset();
    }

    /**
     * Logs in before building the screen, then waits until the event's name is shown before any
     * test step runs.
     */
    private static Activity open(String id, String name) {
        MarketTouch.login();
        Activity event = Robolectric.buildActivity(EventDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> text(event).contains(name));
        return event;
    }

    private static void pick(Activity a, int button, int choice) {
        a.findViewById(button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Taps the list row at the given position, passing that child view, the position and an id
        // of 0 to the dialog's item click handling.
        d.getListView().performItemClick(d.getListView().getChildAt(choice), choice, 0);
    }

    @Test
    public void contactFormSignsUpAndCommentsOpenTheEventsReviews() {
        Activity event = open("302", "周末观影会");
        assertEquals(View.VISIBLE, event.findViewById(R.id.layout_eventdetail_apply2).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.layout_eventdetail_apply1).getVisibility());
        // An empty form is refused with a toast.
        assertEquals("填写信息不能为空！", toastOfTap(event, R.id.btn_eventdetail_submit2));
        type(event, R.id.et_eventdetail_linkman2, "张三");
        type(event, R.id.et_eventdetail_sumnum2, "2");
        String answer = toastOfTap(event, R.id.btn_eventdetail_submit2);
        // Either answer is accepted, since an earlier test on the same server may already have
        // signed this user up.
        assertTrue(answer, answer.equals("报名成功") || answer.equals("修改报名成功"));
        // After a sign-up, the button offers to change it.
        assertEquals("修改报名", ((Button) event.findViewById(R.id.btn_eventdetail_submit2)).getText().toString());

        event.findViewById(R.id.tv_eventdetail_seedetail).performClick();
        assertTrue(nextIntent(event, SeeImgTexDetailActivity.class).getStringExtra("data").contains("现场抽奖"));
        event.findViewById(R.id.btn_eventdetail_comment).performClick();
        Intent comments = nextIntent(event, CommentActivity.class);
        assertEquals("评论列表", comments.getStringExtra("flag"));
        assertEquals("302", comments.getStringExtra("id"));
        // The comment button opens the event's review list, typed as event reviews.
        assertEquals("event", comments.getStringExtra("type"));
    }

    @Test
    public void phoneFormChecksThePhoneBeforeSubmitting() {
        Activity event = open("301", "亲子烘焙体验课");
        assertEquals(View.VISIBLE, event.findViewById(R.id.layout_eventdetail_apply1).getVisibility());
        assertEquals("手机号不能为空！", toastOfTap(event, R.id.btn_eventdetail_submit1));
        type(event, R.id.et_eventdetail_tel1, "12345678901");
        // An 11-digit number that fails the pattern is rejected with the format message.
        assertEquals("手机号格式不正确，请输入正确的手机号码！", toastOfTap(event, R.id.btn_eventdetail_submit1));
        type(event, R.id.et_eventdetail_tel1, "13912345678");
        assertEquals("报名成功", toastOfTap(event, R.id.btn_eventdetail_submit1));
        // A second submit for the same user reports a change instead of a new sign-up.
        assertEquals("修改报名成功", toastOfTap(event, R.id.btn_eventdetail_submit1));
        // newer mobile prefixes are numbers too
        type(event, R.id.et_eventdetail_tel1, "17712345678");
        assertEquals("修改报名成功", toastOfTap(event, R.id.btn_eventdetail_submit1));
    }

    @Test
    public void fourFieldFormTakesSexAndAgeFromTheFieldsChoices() {
        Activity event = open("303", "美食达人品鉴会");
        assertEquals(View.VISIBLE, event.findViewById(R.id.layout_eventdetail_apply3).getVisibility());
        type(event, R.id.et_eventdetail_name3, "张三");
        type(event, R.id.et_eventdetail_tel3, "13812345678");
        // Name and phone alone are not enough; sex and age must be picked too.
        assertEquals("请选择具体信息", toastOfTap(event, R.id.btn_eventdetail_submit3));
        pick(event, R.id.btn_eventdetail_sex3, 1);
        pick(event, R.id.btn_eventdetail_age3, 2);
        // Row 1 of the sex dialog is 女 (female) and row 2 of the age dialog is 31-45岁, and the
        // picks show on the buttons.
        assertEquals("女", ((Button) event.findViewById(R.id.btn_eventdetail_sex3)).getText().toString());
        assertEquals("31-45岁", ((Button) event.findViewById(R.id.btn_eventdetail_age3)).getText().toString());
        assertEquals("报名成功", toastOfTap(event, R.id.btn_eventdetail_submit3));
        // After signing up, this form's button reads 已报名 (already signed up) instead of offering a
        // change.
        assertEquals("已报名", ((Button) event.findViewById(R.id.btn_eventdetail_submit3)).getText().toString());
    }
}
