/*
 * Checks the screens that WeChat's SDK calls back into. A pay request sent through the SDK is
 * answered by WXPayEntryActivity, which shows the toast for the response's code and an alert
 * ending in code=-2. It then clears App.isWxPay, closes WeiXinAccountOrderPayment's static
 * progress dialog and finishes. Both statics are reset after the test, so later tests start with
 * no dialog and no pending pay flag.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bratatec.jiaozuo.WeiXinAccountOrderPayment;
import cn.bratatec.jiaozuo.wxapi.WXEntryActivity;
import cn.bratatec.jiaozuo.wxapi.WXPayEntryActivity;

import com.caldafen.otomarket.activity.App;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** WeChat's answers come back to the app's wxapi screens (here from the WeChat stand-in, which pays nothing). */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {
    @After
    public void reset() {
        WeiXinAccountOrderPayment.dialog = null;
        App.isWxPay = false;
    }

    @Test
    public void aPayResponseShowsTheMessageOfItsCodeAndSetsIsWxPay() {
        Activity paying = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is set and shown first so the test can see the pay screen close it.
        WeiXinAccountOrderPayment.dialog = new ProgressDialog(paying);
        WeiXinAccountOrderPayment.dialog.show();
        App.isWxPay = true;
        // The answer comes back with code -2, the code whose toast is 用户取消了支付.
        WXAPIFactory.createWXAPI(paying, "YOUR_WECHAT_APP_ID").sendReq(new PayReq());

        // follow builds the callback screen the SDK started, so that screen handles the answer
        // during its setup.
        Activity result = follow(paying, WXPayEntryActivity.class);
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("code=-2"));
        assertFalse(App.isWxPay);
        assertFalse(WeiXinAccountOrderPayment.dialog.isShowing());
        assertTrue(result.isFinishing());

        // the share callback is declared and closes at once (nothing is shared)
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
