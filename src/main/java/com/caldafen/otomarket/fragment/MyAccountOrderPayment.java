/*
 * Shows the payment details for one order, starts an Alipay payment for it, and then asks the
 * server whether the payment went through. onAttach reads order_id and flag from the arguments,
 * and initRequestData uses them to build the payment request. The loadData callback branches on
 * isPayOk: before payment it fills the info text and the pay button from the returned payment
 * code; after AlipayUtils reports pay_ok, it sets isPayOk, reloads, and shows the returned
 * pay_info when pay_status is 1. onClick handles the order-list, refresh and pay views, and onStop
 * closes the host activity.
 */
package com.caldafen.otomarket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.xiqing.R;

import com.alipay.sdk.pay.demo.AlipayUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.MyAccountSkipActivity;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.OrderPaymentCode;
import com.caldafen.otomarket.bean2.OrderPaymentConfirmInfo;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyAccountOrderPayment extends Fragment implements View.OnClickListener {
	private String ctl = "payment";
	private String act = "done";
	private String path;
	private String order_id;
	private TextView tv_payInfo;
	private TextView tv_payNameMoney;
	private User user;
	private OrderPaymentCode payment_code;
	/**
	 * False until the Alipay callback fires; it selects how responses are parsed and which order
	 * list the order_list view opens.
	 */
	private boolean isPayOk;
	private String flag;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments must be present, and order_id must parse as an int, because initRequestData
		// passes it through Integer.parseInt.
		Bundle bundle = getArguments();
		order_id = bundle.getString("order_id");
		flag = bundle.getString("flag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be non-null, because initRequestData reads the name and password without a null
		// check.
		user = App.user;
		View view = inflater.inflate(R.layout.myaccount_order_payment,
				container, false);
		initView(view);
		loadData();
		Bundle arguments = getArguments();
		try{
			// Bundle.getBoolean returns false when the key is absent, so the pay button is hidden
			// only when a caller explicitly passes true.
			boolean zhifu = arguments.getBoolean("zhifu");
			if(zhifu){
				tv_payNameMoney.setVisibility(View.GONE);
			}
		}catch(Exception e){
			
		}
		return view;
	}

	private void initView(View v) {
		View order_list = v.findViewById(R.id.order_list);
		View refresh = v.findViewById(R.id.order_refresh);

		tv_payInfo = (TextView) v
				.findViewById(R.id.myaccount_order_payment_pay_info);
		tv_payNameMoney = (TextView) v
				.findViewById(R.id.myaccount_order_payment_name_money);

		order_list.setOnClickListener(this);
		refresh.setOnClickListener(this);
		tv_payNameMoney.setOnClickListener(this);
	}

	private void loadData() {
		initRequestData();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				// After payment, the same request returns a status object instead of the payment
				// configuration.
				if (isPayOk) {
					JsonObject obj = new JsonParser().parse(data)
							.getAsJsonObject();
					if (obj.has("pay_status")
							&& obj.get("pay_status").getAsInt() == 1) {
						Toast.makeText(getActivity(), obj.get("pay_info").getAsString(), Toast.LENGTH_SHORT).show();
						tv_payNameMoney.setVisibility(View.GONE);
					}
				} else {
					Gson gson = new Gson();
					OrderPaymentConfirmInfo op = gson.fromJson(data,
							OrderPaymentConfirmInfo.class);
					// Kept in a field so the pay click can reach the order spec; it stays null
					// until the first successful response.
					payment_code = op.getPayment_code();
					tv_payInfo.setText(payment_code.getPay_info());
					tv_payNameMoney.setText(payment_code.getPayment_name()
							+ " \u00a5 "
							+ payment_code.getConfig().getTotal_fee());
				}
			}

			@Override
			public void error(String reason) {

			}
		});
	}

	private void initRequestData() {
		RequestData rd = new RequestData(App.city_id, ctl, user.getUser_name(),
				App.m_latitude, App.m_longitude, user.getUser_pwd(),
				App.sess_id);
		// act is set on the body as well as being sent as the query parameter, and the order id is
		// embedded as an int by getJsonActId.
		rd.setAct(act);
		String rdJson = RequestData
				.getJsonActId(rd, Integer.parseInt(order_id));
		String requestData = Base64.encodeToString(rdJson.getBytes(),
				Base64.DEFAULT);
		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act, "app",
				"android");
		path = App.baseUrl + requestData + "&i_type=" + rda.getI_type()
				+ "&r_type=" + rda.getR_type() + "&ctl=" + rda.getCtl()
				+ "&act=" + rda.getAct() + "&from=" + rda.getFrom()
				+ "&dev_type=" + rda.getDev_type();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_list:
			// Only the matching flag opens an order list: the paid list if isPayOk is set,
			// otherwise the unpaid list; in every case the activity is then finished.
			if ("订单支付".equals(flag)) {
				if (isPayOk) {
					Intent intent = new Intent(getActivity(),MyAccountSkipActivity.class);
					intent.putExtra("flag", "已付款订单");
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),MyAccountSkipActivity.class);
					intent.putExtra("flag", "待付款订单");
					startActivity(intent);
				}
			}
			getActivity().finish();
			break;
		case R.id.order_refresh:
			// A manual refresh uses whichever branch isPayOk currently selects, so after payment
			// it re-checks the status.
			loadData();
			break;
		case R.id.myaccount_order_payment_name_money:
			// Ignores taps made before the payment data has loaded.
			if (payment_code == null) {
				break;
			}
			System.out.println("..."+payment_code);
			System.out.println("..."+payment_code);
			System.out.println("..."+payment_code);
			System.out.println("..."+payment_code);
			AlipayUtils ali = new AlipayUtils(getActivity(), new AlipayUtils.MyAlipayCallBack() {
				
				@Override
				public void pay_ok() {
					// isPayOk is set before reloading, so the new response is parsed as a payment
					// status.
					isPayOk = true;
					loadData();
				}
			});
			// The order spec string from the server config is handed to the SDK as the payment
			// order.
			ali.pay(payment_code.getConfig().getOrder_spec());
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Whenever the fragment stops, the host activity closes, so this screen is never resumed
		// from the back stack.
		getActivity().finish();
	}

}
