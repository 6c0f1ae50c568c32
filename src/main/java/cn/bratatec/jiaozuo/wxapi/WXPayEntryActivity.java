/*
 * Receives WeChat payment results through the Tencent SDK and reports them to the user and to
 * shared app state. onCreate closes the pending dialog held by WeiXinAccountOrderPayment, then
 * passes the launching intent to IWXAPI, which calls back onResp. onNewIntent does the same for
 * intents that arrive while the activity exists. For payment responses, it shows an alert, and for
 * codes 0, -1 and -2 it sets App.isWxPay, shows a toast and finishes.
 */
package cn.bratatec.jiaozuo.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.bratatec.jiaozuo.WeiXinAccountOrderPayment;
import cn.bratatec.xiqing.R;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.caldafen.otomarket.activity.App;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    public static Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);
        // Static dialog shared with the payment screen; dismissing it here stops its spinner from
        // staying up once the result arrives.
        ProgressDialog dialog = WeiXinAccountOrderPayment.dialog;
        if(dialog!=null){
            dialog.dismiss();
        }

    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent makes later getIntent calls return the newest intent rather than the one that
		// created the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Logs every response, including non-payment types that the branch below ignores.
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: 微信支付回调类型
		if (resp.getType() == 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_tip);
            // The alert text is formatted from the SDK's errStr and errCode, for example
            // "null;code=-2" when no error string is set.
            builder.setMessage(getString(R.string.pay_result_callback_msg, resp.errStr+";code="+String.valueOf(resp.errCode)));
            builder.show();
            Intent i=new Intent(this, WeiXinAccountOrderPayment.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("order_id",App.order_id);
            // The codes are compared as strings: 0 marks success, -1 a parameter error and -2 a
            // user cancel; any other code leaves App.isWxPay unchanged and keeps this activity
            // open.
            if("0".equals(String.valueOf(resp.errCode))){
                App.toastMessage(this, "支付完成");
                i.putExtra("isPay",true);
                App.isWxPay=true;
                finish();
            }else if("-1".equals(String.valueOf(resp.errCode))){
                i.putExtra("isPay",false);
                App.toastMessage(this, "参数错误");
                App.isWxPay=false;
                finish();
			}else if("-2".equals(String.valueOf(resp.errCode))){
                i.putExtra("isPay", false);
                App.toastMessage(this, "用户取消了支付");
                App.isWxPay=false;
                finish();
            }
		}
	}
}
