/*
 * Drives the order confirmation screen for either a cart checkout or an existing unpaid order,
 * chosen by whether the source argument equals "待付款订单". Requests run as a chain: loadData1 (cart
 * only) leads to loadData2, which loads the order and its lists and then calls loadData3 for the
 * cost breakdown and consignee display; the submit button runs loadData4, whose accepted answer
 * leads to loadData5 and then to a payment screen. Each load method first calls initRequestData,
 * which writes the shared act and path fields, and then hands path to NetXUtils.getJson2. One
 * progress dialog held in mDialog spans a chain and is dismissed on error or at the chain's last
 * step. Delivery, payment and message choices are made in dialogs and kept in fields that later
 * requests read.
 */
package com.caldafen.otomarket.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.jiaozuo.WeiXinAccountOrderPayment;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.ConfirmOrderActivity;
import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.adapter.MyConfirmOrderItemCostAdapter;
import com.caldafen.otomarket.adapter.MyConfirmOrderItemGoodsAdapter;
import com.caldafen.otomarket.adapter.MyConfirmOrderItemPayTypeAdapter;
import com.caldafen.otomarket.adapter.MyConfirmOrderSendStyleAdapter;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.ConfirmOrderCost;
import com.caldafen.otomarket.bean2.ConfirmOrderCostItem;
import com.caldafen.otomarket.bean2.Consignee;
import com.caldafen.otomarket.bean2.Delivery;
import com.caldafen.otomarket.bean2.MyConfirmOrder;
import com.caldafen.otomarket.bean2.MyShoppingCartItem;
import com.caldafen.otomarket.bean2.Payment;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;
import com.caldafen.otomarket.utils.NetXUtils.NetState;
import com.caldafen.otomarket.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * 确认订单（购物车下单或待付款订单）
 */
public class MyAccount_ConfirmOrderFragment extends Fragment implements
		OnClickListener {
	/**
	 * Sent as the ctl value both inside every request payload and in the query string.
	 */
	private String ctl = "cart";
	/**
	 * Cart quantity string from the arguments; only the step 0 payload in initRequestData uses it.
	 */
	private String num;
	private String source;
	/**
	 * Order id from the "id" argument; pending-order requests parse it with Integer.parseInt, so
	 * there it must hold digits or a NumberFormatException is thrown.
	 */
	private String order_id2;
	/**
	 * Id of the order to pay: copied from order_id2 for a pending order, or taken from the
	 * server's "order_id" once a cart order is accepted; it is passed on to the payment screen.
	 */
	private String order_id;
	private User user;
	private Consignee consignee_info;
	private MyConfirmOrder order;
	private View view;
	private ListView goods, paytype, cost2;
	private TextView consignee, mobile, lv1234, addressAddress, deliveryName,
			leavemessageContent;

	/**
	 * initRequestData writes act and path, and the caller reads them right away, so each request
	 * must build its path immediately before calling getJson2. payName comes from the payment
	 * adapter callback and decides which screen opens after submission.
	 */
	private String act, path, payName;
	private boolean isDaijinquan;
	private boolean isSendAddressEmpty;
	/**
	 * Starts true, so submission is refused until a delivery is picked in the dialog or
	 * showConsignee finds no consignee data at all.
	 */
	private boolean isSendStyleEmpty = true;
	/**
	 * Zero means no payment has been chosen, which loadData4 refuses; the payment adapter callback
	 * sets it.
	 */
	private int paymentId;
	private int deliveryId;
	/**
	 * Counts cost requests; each loadData3 call takes the next number so the newest answer can be
	 * recognised.
	 */
	private int costCalls;
	/**
	 * Shared progress dialog; load methods only create one while this is null, so one dialog spans
	 * a whole request chain.
	 */
	private ProgressDialog mDialog;
	private View address, delivery;
	private ArrayList<ConfirmOrderCostItem> costDatas;
	private ArrayList<Payment> payTypeDatas;
	private ArrayList<MyShoppingCartItem> datas;
	private ArrayList<MyShoppingCartItem> goodsDatas;
	private MyConfirmOrderItemCostAdapter costAdapter;
	private MyConfirmOrderItemGoodsAdapter goodsAdapter;
	private MyConfirmOrderItemPayTypeAdapter payTypeAdapter;
	private ConfirmOrderCost cost;
	private PullToRefreshListView prlv;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments must exist and carry "num", "source" and "id"; a null bundle would throw here.
		Bundle bundle = getArguments();
		num = bundle.getString("num");
		source = bundle.getString("source");
		order_id2 = bundle.getString("id");
		// For a pending order the id is already known, so it serves as the order id from the
		// start.
		if ("待付款订单".equals(source)) {
			order_id = order_id2;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every request takes its user name and password from this user, so App.user must be set
		// before the view is created.
		user = App.user;
		view = inflater.inflate(R.layout.myaccount_confirmorder, container,
				false);
		
		// An empty payment list and order object let the adapters and item clicks work before the
		// first response replaces them.
		payTypeDatas = new ArrayList<Payment>();
		order = new MyConfirmOrder();
		initView();
		// Pending orders skip loadData1 and go straight to loading the order.
		if ("待付款订单".equals(source)) {
			loadData2();
		} else {
			loadData1();
		}

		return view;
	}

	private void initView() {

		View img_back = view.findViewById(R.id.img_back);
		

		Button submit = (Button) view
				.findViewById(R.id.fragment_confirmorder_submit);
		goods = (ListView) view.findViewById(R.id.fragment_confirmorder_goods);
		paytype = (ListView) view
				.findViewById(R.id.fragment_confirmorder_paytype);
		cost2 = (ListView) view.findViewById(R.id.fragment_confirmorder_cost);
		consignee = (TextView) view
				.findViewById(R.id.myaccount_confirmorder_item_address_consignee);
		mobile = (TextView) view
				.findViewById(R.id.myaccount_confirmorder_item_address_mobile);
		lv1234 = (TextView) view
				.findViewById(R.id.myaccount_confirmorder_item_address_lv1234);
		addressAddress = (TextView) view
				.findViewById(R.id.myaccount_confirmorder_item_address_address);

		View daijinquan = view
				.findViewById(R.id.fragment_confirmorder_daijinquan);
		TextView ecvsn = (TextView) view
				.findViewById(R.id.fragment_confirmorder_daijinquan_ecvsn);
		View leavemessage = view
				.findViewById(R.id.fragment_confirmorder_leavemessage);
		leavemessageContent = (TextView) view
				.findViewById(R.id.fragment_confirmorder_leavemessage_content);

		address = view.findViewById(R.id.myaccount_confirmorder_item_address);
		delivery = view.findViewById(R.id.fragment_confirmorder_item_delivery);
		deliveryName = (TextView) view
				.findViewById(R.id.fragment_confirmorder_item_delivery_name);
		

		img_back.setOnClickListener(this);

		daijinquan.setOnClickListener(this);
		leavemessage.setOnClickListener(this);
		address.setOnClickListener(this);
		delivery.setOnClickListener(this);
		submit.setOnClickListener(this);

		// goodsDatas and costDatas are still null here; loadData2 and loadData3 supply the real
		// lists later through setDatas.
		goodsAdapter = new MyConfirmOrderItemGoodsAdapter(this.getActivity(),
				goodsDatas);
		payTypeAdapter = new MyConfirmOrderItemPayTypeAdapter(
				this.getActivity(), payTypeDatas);
		// Picking a payment stores its id and name, and the cost is recomputed with the new id.
		payTypeAdapter
				.setPtcb(new MyConfirmOrderItemPayTypeAdapter.PayTypeCallBack() {

					@Override
					public void setPaymentId(int position, int id) {
						paymentId = id;
						// 通过支付方式计算费用
						loadData3();

					}

					@Override
					public void setPaymentName(String name) {
						payName = name;
					}

				});
		costAdapter = new MyConfirmOrderItemCostAdapter(this.getActivity(),
				costDatas);

		goods.setAdapter(goodsAdapter);
		paytype.setAdapter(payTypeAdapter);
		cost2.setAdapter(costAdapter);

		Utility.setListViewHeightBasedOnChildren(goods);
		Utility.setListViewHeightBasedOnChildren(paytype);
		Utility.setListViewHeightBasedOnChildren(cost2);
		
		// 点击每个item跳到团购详情
		goods.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes cart_list2, the same list the goods adapter shows, so the
				// tapped row and the deal id match.
				Intent i = new Intent(getActivity(), GrouponDetailActivity.class);
				i.putExtra("id",
						order.getCart_list2().get(position).getDeal_id());
				i.putExtra("flag", 2);
				startActivity(i);
			}
		});
	}

	/**
	 * Decides from the loaded order how the address and delivery rows look and whether submission
	 * needs them. With no consignee count and no consignee info, both rows are hidden and both
	 * flags are cleared, so submit goes straight to the payment check. With info present, the
	 * name, phone, four region levels and address are shown. Otherwise the row invites the user to
	 * set an address, and isSendAddressEmpty blocks submission.
	 */
	private void showConsignee(TextView consignee, TextView mobile, TextView lv1234,
			TextView addressAddress, View address, View delivery) {
		// 获取收货人数据
		consignee_info = order.getConsignee_info();
		if (TextUtils.isEmpty(order.getConsignee_count())
				&& consignee_info == null) {
			address.setVisibility(View.GONE);
			delivery.setVisibility(View.GONE);
			isSendAddressEmpty = false;
			isSendStyleEmpty = false;
		} else if (consignee_info != null) {
			consignee.setText(consignee_info.getConsignee());
			mobile.setText(consignee_info.getMobile());
			// Region names are joined with single spaces; for example, levels A, B, C and D give
			// "A B C D".
			lv1234.setText(new StringBuilder(String.valueOf(consignee_info.getRegion_lv1_name())).append(" ")
					.append(consignee_info.getRegion_lv2_name()).append(" ")
					.append(consignee_info.getRegion_lv3_name()).append(" ")
					.append(consignee_info.getRegion_lv4_name())
					.toString());
			addressAddress.setText(consignee_info.getAddress());
			isSendAddressEmpty = false;
			//设置可见
			consignee.setVisibility(View.VISIBLE);
			mobile.setVisibility(View.VISIBLE);
			lv1234.setVisibility(View.VISIBLE);
			addressAddress.setVisibility(View.VISIBLE);
		} else {
			consignee.setText("设置配送地址");
			mobile.setVisibility(View.GONE);
			lv1234.setVisibility(View.GONE);
			addressAddress.setVisibility(View.GONE);
			isSendAddressEmpty = true;
		}
		// List heights are applied again now that the adapters hold data.
		Utility.setListViewHeightBasedOnChildren(goods);
		Utility.setListViewHeightBasedOnChildren(paytype);
		Utility.setListViewHeightBasedOnChildren(cost2);
	}

	/**
	 * Cart path only: sends a request with no act and ignores its body, then loads the order with
	 * loadData2 while the dialog stays up. On error the dialog is dismissed and the chain stops.
	 */
	private void loadData1() {
		if (mDialog == null) {
			waitLoad();
		}
		initRequestData(1);
		NetXUtils.getJson2(getActivity(), path, new NetState() {

			@Override
			public void error(String s) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				App.toastMessage(view.getContext(), "加载失败");
			}

			@Override
			public void ok(String data) {
				loadData2();
			}

		});
	}

	/**
	 * Loads the order with "order" plus the id for a pending order, or "check" for the cart. The
	 * reply fills order, its return flag and its goods and payment lists; loadData3 then fetches
	 * costs while the dialog keeps showing.
	 */
	private void loadData2() {
		if (mDialog == null) {
			waitLoad();
		}
		initRequestData(2);
		NetXUtils.getJson2(getActivity(), path, new NetState() {

			@Override
			public void error(String s) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				App.toastMessage(view.getContext(), "加载失败");
			}

			@Override
			public void ok(String data) {
				Gson gson = new Gson();
				order = gson.fromJson(data, MyConfirmOrder.class);
				JsonParser parser = new JsonParser();
				JsonObject returnObj = parser.parse(data).getAsJsonObject();
				int returnFlag = returnObj.get("return").getAsInt();
				order.setReturnFlag(returnFlag);

				// cart_list arrives as a JSON object keyed by numbers, so Gson reads it into a map
				// with Integer keys.
				JsonElement cart_listObj = returnObj.get("cart_list");
				Map<Integer, MyShoppingCartItem> cart_list = gson
						.fromJson(
								cart_listObj,
								new TypeToken<Map<Integer, MyShoppingCartItem>>() {
								}.getType());

				if (cart_list != null) {
					Object[] cart_list_keys = cart_list.keySet().toArray();
					datas = new ArrayList<MyShoppingCartItem>();
					// Integer keys sort numerically: keys 10, 2 and 7 give items in the order 2,
					// 7, 10. Without a cart_list, datas keeps whatever an earlier load left in it.
					Arrays.sort(cart_list_keys);
					for (int i = 0; i < cart_list_keys.length; i++) {
						datas.add(cart_list.get(cart_list_keys[i]));
					}
				}
				order.setCart_list2(datas);
				goodsDatas = order.getCart_list2();
				payTypeDatas = order.getPayment_list();

				goodsAdapter.setDatas(goodsDatas);
				payTypeAdapter.setDatas(payTypeDatas);

				goodsAdapter.notifyDataSetChanged();
				payTypeAdapter.notifyDataSetChanged();

				loadData3();

			}
		});
	}

	/**
	 * Recomputes the cost lines from the current deliveryId and paymentId, using
	 * "count_order_total" with the order id or "count_buy_total", then refreshes the consignee
	 * display. It runs after the order loads, after a delivery pick and after a payment pick.
	 */
	private void loadData3() {
		if (mDialog == null) {
			waitLoad();
		}
		initRequestData(3);
		// Only the latest count is shown: an earlier one (another delivery or payment) may answer after it
		final int call = ++costCalls;
		NetXUtils.getJson2(getActivity(), path, new NetState() {

			@Override
			public void error(String s) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				App.toastMessage(view.getContext(), "加载失败");
			}

			@Override
			public void ok(String data) {
				// Example: a delivery pick makes call 1 and a payment pick makes call 2; if call 1
				// answers last, 1 != 2, so it returns without touching the dialog or the cost
				// list.
				if (call != costCalls) {
					return;
				}
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				
				Gson gson = new Gson();
				cost = gson.fromJson(data, ConfirmOrderCost.class);
				costDatas = cost.getFeeinfo();
				costAdapter.setDatas(costDatas);

				costAdapter.notifyDataSetChanged();

				// The consignee is shown only after costs arrive, so isSendAddressEmpty gets its
				// value at the end of the first chain.
				showConsignee(consignee, mobile, lv1234, addressAddress, address,
						delivery);
			}
		});
	}

	/**
	 * Runs from the submit button. It stops with a toast at the first missing choice, checking
	 * address, then delivery, then payment, and otherwise sends "order_done" or "done" with the
	 * delivery, the payment and the leave-message text.
	 */
	private void loadData4() {
		// 先检查地址、配送方式和支付方式，都选好了才向服务器提交订单
		if (isSendAddressEmpty) {
			Toast.makeText(getActivity(), "请选择配送地址", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (isSendStyleEmpty) {
			Toast.makeText(getActivity(), "请选择配送方式", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (paymentId == 0) {
			Toast.makeText(getActivity(), "请选择支付方式",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mDialog == null) {
			waitLoad();
		}
		initRequestData(4);
		NetXUtils.getJson2(getActivity(), path, new NetState() {

			@Override
			public void error(String s) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				App.toastMessage(view.getContext(), "加载失败");
			}

			@Override
			public void ok(String data) {
				JsonParser parser = new JsonParser();
				JsonObject json = parser.parse(data).getAsJsonObject();
				
				// Status 1 means the order was accepted; any other value shows the server's info
				// text and ends the chain without a payment step.
				if (json.get("status").getAsInt() != 1) {
					// 服务器没有接受订单（如购物车已空），没有订单号
					Toast.makeText(getActivity(), json.get("info").getAsString(),
							Toast.LENGTH_SHORT).show();
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
				} else {
					// A pending order keeps its known id; a new cart order reads the id the server
					// just created.
					if ("待付款订单".equals(source)) {
						order_id = order_id2;
					} else {
						order_id = json.get("order_id").getAsString();
					}
					// The dialog stays up here; loadData5 dismisses it.
					loadData5();

				}
			}

		});
	}

	/**
	 * Sends the same request as step 1, without act, and shows no new dialog, reusing the one
	 * loadData4 left open. On success it closes that dialog and opens the payment screen with flag
	 * "订单支付" and order_id, choosing the WeChat payment activity or ConfirmOrderActivity by the
	 * payment name picked earlier.
	 */
	private void loadData5() {
		initRequestData(5);
		NetXUtils.getJson2(getActivity(), path, new NetState() {

			@Override
			public void error(String s) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				App.toastMessage(view.getContext(), "加载失败");
			}

			@Override
			public void ok(String data) {
				
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				if (payName.equals("微信支付")) {
					Intent intent = new Intent(getActivity(),
							WeiXinAccountOrderPayment.class);
					intent.putExtra("flag", "订单支付");
					intent.putExtra("order_id", order_id);
					startActivity(intent);
					// finish() removes this confirmation screen, so going back from the payment
					// screen does not return here.
					getActivity().finish();

				} else {
					Intent intent = new Intent(getActivity(),
							ConfirmOrderActivity.class);
					intent.putExtra("flag", "订单支付");
					intent.putExtra("order_id", order_id);
					startActivity(intent);
					getActivity().finish();
				}

			}

		});
	}

	/**
	 * Builds path for one step. Steps 0 to 5 choose the act and the payload, all sharing city,
	 * user name, password, location and session. The JSON payload is Base64-encoded, URL-encoded
	 * and appended to App.baseUrl, followed by fixed query fields.
	 */
	private void initRequestData(int step) {
		RequestData rd = null;
		String rdJson = null;
		String requestData;
		RequestDataAfter rda = null;
		rd = new RequestData(App.city_id, ctl, user.getUser_name(),
				App.m_latitude, App.m_longitude
				, user.getUser_pwd(), App.sess_id);
		if(step == 0){
			this.act = "check_cart";
			rd.setAct(act);
			// Step 0 sends "check_cart" with the cart quantity num.
			rdJson = RequestData.getJsonOrder(rd, num);
		}else if (step == 1) {
			act = null;
			rdJson = RequestData.getJson(rd);
		} else if (step == 2) {
			if ("待付款订单".equals(source)) {
				act = "order";
				rd.setAct(act);
				rdJson = RequestData.getJsonActId(rd,
						Integer.parseInt(order_id2));
			} else {
				act = "check";
				rd.setAct(act);
				rdJson = RequestData.getJsonAct(rd);
			}
		} else if (step == 3) {
			if ("待付款订单".equals(source)) {
				act = "count_order_total";
				rd.setAct(act);
				// Steps 3 and 4 always send an account balance of 0.00, along with the current
				// delivery and payment picks, where zero means none chosen yet.
				rd.setAll_account_money(0.00);
				rd.setDelivery_id(deliveryId);
				rd.setPayment(paymentId);
				rdJson = RequestData.getJsonOrderId(rd,
						Integer.parseInt(order_id2));
			} else {
				act = "count_buy_total";
				rd.setAct(act);
				rd.setAll_account_money(0.00);
				rd.setDelivery_id(deliveryId);
				rd.setPayment(paymentId);
				rdJson = RequestData.getJsonOrder(rd);
			}
		} else if (step == 4) {
			if ("待付款订单".equals(source)) {
				act = "order_done";
				rd.setAct(act);
				rd.setAll_account_money(0.00);
				rd.setDelivery_id(deliveryId);
				rd.setPayment(paymentId);
				// Uses order_id, which for a pending order equals order_id2.
				rdJson = RequestData
						.getJsonOrderIdLiuyan(rd, Integer.parseInt(order_id),
								leavemessageContent.getText().toString());
			} else {
				act = "done";
				rd.setAct(act);
				rd.setAll_account_money(0.00);
				rd.setDelivery_id(deliveryId);
				rd.setPayment(paymentId);
				// 留言随订单一起提交
				JsonObject done = new JsonParser().parse(RequestData.getJsonOrder(rd)).getAsJsonObject();
				// The output of getJsonOrder is parsed and extended, so "content" sits beside its
				// other fields.
				done.addProperty("content", leavemessageContent.getText().toString());
				rdJson = done.toString();
			}
		} else if (step == 5) {
			act = null;
			rdJson = RequestData.getJson(rd);
		}

		// Example: the payload {} encodes to e30= plus a newline under Base64.DEFAULT, and URL
		// encoding turns that into e30%3D%0A so it can sit in the query string.
		requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);

		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Built from ctl and act plus the fixed values 0, 1, "app" and "android"; its getters
		// supply the query fields that follow the encoded payload.
		rda = new RequestDataAfter(0, 1, ctl, act, "app", "android");
		StringBuilder sb = new StringBuilder();
		sb.append(App.baseUrl).append(requestData).append("&i_type=")
				.append(rda.getI_type()).append("&r_type=")
				.append(rda.getR_type()).append("&ctl=").append(rda.getCtl())
				.append("&act=").append(rda.getAct()).append("&from=")
				.append(rda.getFrom()).append("&dev_type=")
				.append(rda.getDev_type());
		path = sb.toString();
	}

	/**
	 * Shows a spinner that neither touches outside nor back can cancel. The key listener still
	 * lets back dismiss it, but mDialog stays set, so later load methods skip creating a dialog
	 * until a callback clears the field.
	 */
	private void waitLoad() {
		mDialog = new ProgressDialog(getActivity());
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage("请稍候...");
		mDialog.setIndeterminate(false);

		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mDialog.dismiss();
					return true;
				} else
					return false;
			}
		});
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		final AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		switch (v.getId()) {
		case R.id.img_back:
			getActivity().finish();
			break;
		// Address selection happens in ConfirmOrderActivity; when this fragment resumes after
		// being stopped, onResume reloads the order.
		case R.id.myaccount_confirmorder_item_address:
			Intent intent = new Intent(getActivity(),
					ConfirmOrderActivity.class);
			intent.putExtra("flag", "选择配送地址");
			startActivity(intent);
			break;
		case R.id.fragment_confirmorder_item_delivery:
			View view = inflater.inflate(
					R.layout.myaccount_confirmorder_sendstyle, null);
			ListView listview = (ListView) view
					.findViewById(R.id.myaccount_confirmorder_sendstyle_listview);
			Button cancel = (Button) view
					.findViewById(R.id.myaccount_confirmorder_sendstyle_cancel);
			MyConfirmOrderSendStyleAdapter adapter = new MyConfirmOrderSendStyleAdapter(
					getActivity(), order.getDelivery_list());
			listview.setAdapter(adapter);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ad.dismiss();
				}

			});
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The chosen delivery's string id is parsed to an int for requests, its name
					// is shown, the delivery requirement is cleared and costs are recomputed.
					Delivery delivery = order.getDelivery_list().get(position);
					deliveryName.setText(delivery.getName());
					ad.dismiss();
					deliveryId = Integer.parseInt(delivery.getId());
					isSendStyleEmpty = false;
					loadData3();
				}

			});
			ad.setCancelable(true);
			cancel.requestFocus();
			// Content is set after show(), because showing an AlertDialog installs its own layout,
			// which would replace a view set earlier; the sheet sits at the bottom of the screen.
			ad.show();
			Window window = ad.getWindow();
			window.setContentView(view);
			window.setGravity(Gravity.BOTTOM);
			break;
		case R.id.fragment_confirmorder_daijinquan:
			View daijinquan = inflater.inflate(
					R.layout.myaccount_confirmorder_daijinquan, null);
			EditText ecvsn = (EditText) daijinquan
					.findViewById(R.id.myaccount_confirmorder_daijinquan_evcsn);
			EditText ecvpassword = (EditText) daijinquan
					.findViewById(R.id.myaccount_confirmorder_daijinquan_evcpassword);
			Button cancelD = (Button) daijinquan
					.findViewById(R.id.myaccount_confirmorder_daijinquan_cancel);
			Button ok = (Button) daijinquan
					.findViewById(R.id.myaccount_confirmorder_daijinquan_ok);
			cancelD.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ad.dismiss();
				}

			});
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ad.dismiss();
				}

			});
			ad.show();
			Window window2 = ad.getWindow();
			// 清除这两个标志，让对话框中的输入框能弹出软键盘
			window2.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE
					| LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			// Asks for the soft keyboard to appear at once for the voucher fields.
			window2.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			window2.setContentView(daijinquan);
			break;
		case R.id.fragment_confirmorder_leavemessage:
			final View lm = inflater.inflate(
					R.layout.myaccount_confirmorder_leavemessage, null);
			final EditText lmEt = (EditText) lm
					.findViewById(R.id.myaccount_confirmorder_leavemessage_detailcontent);
			Button cancelLm = (Button) lm
					.findViewById(R.id.myaccount_confirmorder_leavemessage_cancel);
			Button okLm = (Button) lm
					.findViewById(R.id.myaccount_confirmorder_leavemessage_ok);
			cancelLm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ad.dismiss();
				}

			});
			okLm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The message goes into the on-screen field, which step 4 reads when
					// submitting.
					leavemessageContent.setText(lmEt.getText().toString());
					ad.dismiss();
				}

			});
			ad.show();
			Window window3 = ad.getWindow();
			window3.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE
					| LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			window3.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			window3.setContentView(lm);
			break;
		case R.id.fragment_confirmorder_submit:
			loadData4();
			break;
		}
	}
	
	/**
	 * Stays true until the first onStop, so the first onResume skips a reload that onCreateView
	 * has already started.
	 */
	private boolean isFirst = true;

	@Override
	public void onResume() {
		// After a stop, for example a return from the address screen, the order and consignee
		// display are fetched again.
		if(!isFirst){
			loadData2();
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Marks that the next onResume follows a stop.
		isFirst = false;
	}

}
