/*
 * Fetches the order's payment state when created and on refresh, fills the two text views from
 * payment_code and keeps its config for pay(). Tapping the name-and-amount line turns that config
 * into a PayReq and hands control to WeChat. pay() and onResume() work as a pair through isPaying
 * and the static dialog: the request sets both, and the first resume after it closes the dialog
 * and reloads only if App.isWxPay turned true meanwhile.
 */
package cn.bratatec.jiaozuo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.MyAccountSkipActivity;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Pays an order through WeChat, as MyAccountOrderPayment does through Alipay: the order's payment
 * info (payment/done), then a PayReq from its config. WXPayEntryActivity takes WeChat's answer,
 * sets App.isWxPay and dismisses dialog; on a payment the order's state is asked again.
 * Extras: order_id, flag ("订单支付").
 */
public class WeiXinAccountOrderPayment extends Activity implements View.OnClickListener {

	/** shown while WeChat pays; WXPayEntryActivity dismisses it */
	public static ProgressDialog dialog;

	/** the same placeholder as WXPayEntryActivity's */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * ctl and act name the request made to the portal; initRequestData puts both into the encoded
	 * body and also into the plain query.
	 */
	private String ctl = "payment";
	private String act = "done";
	private String path;
	private String order_id;
	private String flag;
	private TextView tv_payInfo;
	private TextView tv_payNameMoney;
	/**
	 * Null until an answer with payment_code arrives; while it is null, pay() does nothing.
	 */
	private JsonObject config;
	/**
	 * Set once the server reports pay_status 1; it decides which order list the back button opens.
	 */
	private boolean isPayOk;
	private boolean isPaying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myaccount_order_payment);
		order_id = getIntent().getStringExtra("order_id");
		flag = getIntent().getStringExtra("flag");
		// Stores the order id globally, where the WeChat result screen can find it after WeChat
		// returns.
		App.order_id = order_id;
		findViewById(R.id.order_list).setOnClickListener(this);
		findViewById(R.id.order_refresh).setOnClickListener(this);
		tv_payInfo = (TextView) findViewById(R.id.myaccount_order_payment_pay_info);
		tv_payNameMoney = (TextView) findViewById(R.id.myaccount_order_payment_name_money);
		tv_payNameMoney.setOnClickListener(this);
		loadData();
	}

	private void loadData() {
		initRequestData();
		// The same request serves the first load, the refresh button and the reload after a
		// payment.
		NetXUtils.getJson(this, path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				JsonObject obj = new JsonParser().parse(data).getAsJsonObject();
				// A paid order hides the pay line, so pay() can no longer be started; an answer
				// with neither key leaves the screen as it was.
				if (obj.has("pay_status") && obj.get("pay_status").getAsInt() == 1) {
					isPayOk = true;
					Toast.makeText(WeiXinAccountOrderPayment.this, text(obj, "pay_info"), Toast.LENGTH_SHORT).show();
					tv_payNameMoney.setVisibility(View.GONE);
				} else if (obj.has("payment_code")) {
					JsonObject payment_code = obj.getAsJsonObject("payment_code");
					config = payment_code.getAsJsonObject("config");
					tv_payInfo.setText(text(payment_code, "pay_info"));
					// The amount is shown as the payment name, a yen sign and config's total_fee,
					// e.g. "微信支付 ¥ 12.00".
					tv_payNameMoney.setText(text(payment_code, "payment_name") + " \u00a5 " + text(config, "total_fee"));
				}
			}

			@Override
			public void error(String reason) {
			}
		});
	}

	/**
	 * Returns "" for a null object, a missing key or a JSON null, so missing fields show as empty
	 * text rather than failing.
	 */
	private static String text(JsonObject obj, String key) {
		JsonElement e = obj == null ? null : obj.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/**
	 * Requires App.user to be set and order_id to be a decimal integer, because the id goes
	 * through Integer.parseInt.
	 */
	private void initRequestData() {
		User user = App.user;
		RequestData rd = new RequestData(App.city_id, ctl, user.getUser_name(),
				App.m_latitude, App.m_longitude, user.getUser_pwd(),
				App.sess_id);
		rd.setAct(act);
		String rdJson = RequestData.getJsonActId(rd, Integer.parseInt(order_id));
		// Base64.DEFAULT inserts line breaks and may emit +, / and =, so the result is URL-encoded
		// before it is appended to baseUrl.
		String requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);
		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act, "app", "android");
		path = App.baseUrl + requestData + "&i_type=" + rda.getI_type()
				+ "&r_type=" + rda.getR_type() + "&ctl=" + rda.getCtl()
				+ "&act=" + rda.getAct() + "&from=" + rda.getFrom()
				+ "&dev_type=" + rda.getDev_type();
	}

	private void pay() {
		if (config == null) {
			return;
		}
		// Each PayReq field is copied by name from the server's config, so the server's signature
		// covers exactly these values.
		PayReq req = new PayReq();
		req.appId = text(config, "appid");
		req.partnerId = text(config, "partnerid");
		req.prepayId = text(config, "prepayid");
		req.nonceStr = text(config, "noncestr");
		req.timeStamp = text(config, "timestamp");
		req.packageValue = text(config, "packagevalue");
		req.sign = text(config, "sign");
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		dialog = new ProgressDialog(this);
		dialog.setMessage("请稍候...");
		dialog.show();
		// Cleared before the request so that only a result delivered during this payment can
		// trigger the reload in onResume.
		App.isWxPay = false;
		isPaying = true;
		api.sendReq(req);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from WeChat: only a payment makes the order's state worth asking again
		if (isPaying) {
			isPaying = false;
			if (dialog != null) {
				dialog.dismiss();
			}
			if (App.isWxPay) {
				loadData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_list:
			// Only an order reached through payment opens an order list, paid or unpaid according
			// to isPayOk; every other flag just closes the screen.
			if ("订单支付".equals(flag)) {
				Intent intent = new Intent(this, MyAccountSkipActivity.class);
				intent.putExtra("flag", isPayOk ? "已付款订单" : "待付款订单");
				startActivity(intent);
			}
			finish();
			break;
		case R.id.order_refresh:
			loadData();
			break;
		case R.id.myaccount_order_payment_name_money:
			pay();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is static, so it is dismissed and cleared here so that the closed activity is
		// not reachable through it.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
