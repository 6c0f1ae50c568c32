/*
 * Shows the logged-in user's shopping cart in a pull-to-refresh list. Rows can be deleted and
 * their quantities changed, and checkout goes either straight to the order-confirmation screen or
 * first through a phone-binding dialog. Every server call is built the same way: a JSON body is
 * Base64-encoded, URL-encoded and appended to App.baseUrl, followed by query parameters taken from
 * a RequestDataAfter. The fields ctl, act and path are shared between calls, so act must be set
 * before a request is built and reset to null before a plain cart listing is built. The num map of
 * item id to quantity feeds the checkout check and the next screen.
 */
package com.caldafen.otomarket.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.ConfirmOrderActivity;
import com.caldafen.otomarket.adapter.MyShoppingCartAdapter;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.MyShoppingCart;
import com.caldafen.otomarket.bean2.MyShoppingCartItem;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount_ShoppingCartFragment extends Fragment implements View.OnClickListener {
	private App app;
	private PullToRefreshListView prlv;
	private User user;
	private TextView goPay;
	/**
	 * Action name placed in the next request: null for a cart listing, "del" for a deletion, and
	 * "check_cart", "send_sms_code" or "dophbind" in the checkout flows.
	 */
	private String act;
	private String ctl = "cart";
	private MyShoppingCartAdapter adapter;
	private ArrayList<MyShoppingCartItem> datas;
	/**
	 * Stays true until the first onStop, so onResume does not repeat the load that onCreateView
	 * already started.
	 */
	private boolean isFirst = true;
	/**
	 * URL of the last request built by initRequestData or checkCart; loadData and deleteCart read
	 * it, so it must be rebuilt right before each of those calls.
	 */
	private String path;
	private String flag;
	private View buy_car;
	/**
	 * Item id (as a string) to quantity; its toString() form is sent by checkCart and passed to
	 * ConfirmOrderActivity.
	 */
	private Map<String, Integer> num = new HashMap<String, Integer>();

	/**
	 * Created only when checkCart shows the binding dialog, and read by the dialog branches of
	 * onClick, so these are null until that dialog has been shown.
	 */
	private EditText phone, code;
	private Button getCode, cancel, ok;

	private int WaitTime = 60;
	private AlertDialog dialog;
	private Handler handler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fragment must be created with an arguments Bundle, otherwise getArguments() returns
		// null here.
		flag = getArguments().getString("flag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myaccount_shoppingcartfrag,
				container, false);
		user = App.user;
		prlv = (PullToRefreshListView) view
				.findViewById(R.id.prlv_shoppingcart);
		buy_car = view.findViewById(R.id.buy_car);
		goPay = (TextView) view.findViewById(R.id.go_pay);

		View back = view.findViewById(R.id.img_back);

		if ("我的账户".equals(flag)) {
		}

		goPay.setOnClickListener(this);
		back.setOnClickListener(this);

		// The adapter keeps this same list instance; loadData clears and refills it instead of
		// replacing it, so notifyDataSetChanged shows the new rows.
		datas = new ArrayList<MyShoppingCartItem>();
		adapter = new MyShoppingCartAdapter(getActivity(), datas,
				new MyShoppingCartAdapter.MyDeleteCallBack() {
					@Override
					public void del(int position) {
						deleteCart(position);
					}

					@Override
					public void changeCount(String id, int count) {
						// Quantity edits made in a row overwrite the entry for that id, so the
						// next checkout sends the edited count.
						num.put(id, count);
					}
				});
		prlv.setAdapter(adapter);
		// Building a request needs the user's name and password, so without a logged-in user only
		// the empty-cart view is shown.
		if (user == null) {
			prlv.setVisibility(View.GONE);
			buy_car.setVisibility(View.VISIBLE);
		} else {
			initRequestData(null);
			loadData();
		}
		return view;
	}

	private void loadData() {
		// Sends the request currently in path; the response is parsed twice, once into
		// MyShoppingCart and once as a tree to read "return" and "cart_list".
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}
				Gson gson = new Gson();
				MyShoppingCart cart = gson.fromJson(data, MyShoppingCart.class);

				JsonParser p = new JsonParser();
				JsonObject obj = p.parse(data).getAsJsonObject();
				int flag = obj.get("return").getAsInt();
				cart.setReturnFlag(flag);

				// cart_list is read as a map with integer keys and the keys are sorted, so rows
				// appear in key order: keys {3, 1, 2} give rows 1, 2, 3. A missing or null
				// cart_list leaves the list empty.
				Map<Integer, MyShoppingCartItem> map = gson.fromJson(
						obj.get("cart_list"),
						new TypeToken<Map<Integer, MyShoppingCartItem>>() {
						}.getType());

				datas.clear();
				if (map != null) {
					Object[] arr = map.keySet().toArray();

					Arrays.sort(arr);
					for (int i = 0; i < arr.length; i++) {
						datas.add(map.get(arr[i]));
					}
				}
				cart.setCart_list2(datas);
				// datas is never null here. A non-empty cart rebuilds num from the server
				// quantities, which replaces any earlier edits in the map.
				if (datas == null || datas.size() == 0) {
					prlv.setVisibility(View.GONE);
					buy_car.setVisibility(View.VISIBLE);
				} else {
					prlv.setVisibility(View.VISIBLE);
					buy_car.setVisibility(View.GONE);
					getNumMap();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void error(String s) {
				prlv.onRefreshComplete();
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});

	}

	private void initRequestData(String id) {
		// Shows the refresh spinner; the ok or error callback of the request that uses path closes
		// it.
		prlv.setRefreshing();
		// ctl is forced back to "cart" because the SMS and binding branches of onClick leave it
		// set to other values.
		ctl = "cart";// 验证码和绑定手机时改成了sms、user
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act, "app",
				"android");
		String rdJson;
		// A null id builds a plain listing body; a non-null id adds act and the item id (used by
		// deleteCart).
		if (id == null) {
			RequestData rd = new RequestData(App.city_id, ctl,
					user.getUser_name(), App.m_latitude, App.m_longitude, 0,
					user.getUser_pwd(), App.sess_id, 0, 0);
			rdJson = RequestData.getJson(rd);
		} else {
			RequestData rd = new RequestData(App.city_id, ctl,
					user.getUser_name(), App.m_latitude, App.m_longitude, 0,
					user.getUser_pwd(), App.sess_id, 0, 0, act, id);
			rdJson = RequestData.getJsonId(rd);
		}

		// Base64.DEFAULT wraps lines and may emit '+', '/' and '=', so the result is URL-encoded
		// to keep it intact inside the query string.
		String requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);
		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		path = App.baseUrl + requestData + "&i_type=" + rda.getI_type()
				+ "&r_type=" + rda.getR_type() + "&ctl=" + rda.getCtl()
				+ "&act=" + rda.getAct() + "&from=" + rda.getFrom()
				+ "&dev_type=" + rda.getDev_type();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			getActivity().finish();
			break;
		case R.id.go_pay:
			// checkCart reads the user's name and password, so it must not run without a login.
			if (user == null) {
				// 未登录时购物车显示为空
				Toast.makeText(getActivity(), "购物车为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			checkCart();
			break;
		case R.id.verifycode_alertdialog_get:
			// Checks in order: empty phone, then the number format. Only a valid number sends the
			// send_sms_code request, whose reply is shown as a toast.
			String phoneStr = phone.getText().toString();
			if (TextUtils.isEmpty(phoneStr)) {
				Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (isMobilePhone(phoneStr)) {
					ctl = "sms";
					act = "send_sms_code";
					JsonObject json = new JsonObject();
					json.addProperty("act", act);
					json.addProperty("city_id", 15);
					json.addProperty("ctl", ctl);
					json.addProperty("m_latitude", App.m_latitude);
					json.addProperty("m_longitude", App.m_longitude);
					json.addProperty("mobile", phoneStr);
					json.addProperty("sess_id", App.sess_id);
					json.addProperty("unique", 0);

					String requestData = Base64.encodeToString(json.toString()
							.getBytes(), Base64.DEFAULT);
					try {
						requestData = URLEncoder.encode(requestData, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act,
							"app", "android");
					String smsPath = App.baseUrl + requestData + "&i_type="
							+ rda.getI_type() + "&r_type=" + rda.getR_type()
							+ "&ctl=" + rda.getCtl() + "&act=" + rda.getAct()
							+ "&from=" + rda.getFrom() + "&dev_type="
							+ rda.getDev_type();
					NetXUtils.getJson2(getActivity(), smsPath, new NetXUtils.NetState() {

						@Override
						public void ok(String data) {
							try {
								data = new String(data.getBytes(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							System.out.println("get.." + data);
							System.out.println("get.." + data);
							System.out.println("get.." + data);
							try {
								JSONObject obj = new JSONObject(data);
								// A status of 1 counts as success; any other status shows the
								// server's info text.
								if (obj.getInt("status") == 1) {
									Toast.makeText(getActivity(), "获取验证码成功",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(),
											obj.getString("info"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void error(String s) {

						}
					});
				} else {
					Toast.makeText(getActivity(), "手机号格式不对",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.verifycode_alertdialog_cancel:
			dialog.dismiss();
			break;
		case R.id.verifycode_alertdialog_ok:
			// Validates phone, format and code in that order, returning early with a toast on the
			// first failure, then sends dophbind with the code as sms_verify.
			String bindPhone = phone.getText().toString();
			String codeStr = code.getText().toString();
			if (TextUtils.isEmpty(bindPhone)) {
				Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (!isMobilePhone(bindPhone)) {
				Toast.makeText(getActivity(), "手机号格式不对", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (TextUtils.isEmpty(codeStr)) {
				Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			ctl = "user";
			act = "dophbind";
			JsonObject bindJson = new JsonObject();
			bindJson.addProperty("act", act);
			bindJson.addProperty("city_id", App.city_id);
			bindJson.addProperty("ctl", ctl);
			bindJson.addProperty("m_latitude", App.m_latitude);
			bindJson.addProperty("m_longitude", App.m_longitude);
			bindJson.addProperty("mobile", bindPhone);
			bindJson.addProperty("sess_id", App.sess_id);
			bindJson.addProperty("sms_verify", codeStr);

			String bindRequestData = Base64.encodeToString(bindJson.toString()
					.getBytes(), Base64.DEFAULT);
			try {
				bindRequestData = URLEncoder.encode(bindRequestData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			RequestDataAfter bindRda = new RequestDataAfter(0, 1, ctl, act,
					"app", "android");
			String bindPath = App.baseUrl + bindRequestData + "&i_type="
					+ bindRda.getI_type() + "&r_type=" + bindRda.getR_type()
					+ "&ctl=" + bindRda.getCtl() + "&act=" + bindRda.getAct()
					+ "&from=" + bindRda.getFrom() + "&dev_type="
					+ bindRda.getDev_type();

			NetXUtils.getJson2(getActivity(), bindPath, new NetXUtils.NetState() {

				@Override
				public void ok(String data) {
					// The dialog closes on any reply before the status is checked, so after a
					// failed bind the user must tap checkout again to reopen it.
					dialog.dismiss();
					try {
						data = new String(data.getBytes(), "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.getInt("status") == 1) {
							Toast.makeText(getActivity(), "绑定成功",
									Toast.LENGTH_SHORT).show();
							// On success this follows the same route to ConfirmOrderActivity as
							// checkCart's already-bound branch.
							if (datas != null && datas.size() > 0) {
								Intent intent = new Intent(getActivity(),
										ConfirmOrderActivity.class);
								intent.putExtra("flag", "确认订单");
								intent.putExtra("num", num.toString());
								intent.putExtra("source", "购物车");
								startActivity(intent);
							} else {
								Toast.makeText(getActivity(), "购物车为空",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(),
									obj.getString("info"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void error(String s) {

				}
			});
			break;
		}
	}

	private void getNumMap() {
		// A new map replaces the old one on every load. Duplicate ids keep the last quantity, and
		// a number string that is not a plain integer throws NumberFormatException.
		num = new HashMap<String, Integer>();
		for (MyShoppingCartItem d : datas) {
			num.put("" + d.getId(), Integer.parseInt(d.getNumber()));
		}
	}

	/**
	 * Deletes the row at position on the server, then reloads the whole cart instead of removing
	 * the row locally.
	 */
	private void deleteCart(int position) {
		act = "del";
		ctl = "cart";
		String id = datas.get(position).getId();
		initRequestData(id);
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}
				// act must be cleared before the listing request is rebuilt, or the reload would
				// carry "del" again.
				act = null;
				initRequestData(null);
				loadData();
			}

			@Override
			public void error(String s) {
				prlv.onRefreshComplete();
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		user = App.user;
		// A reload happens only after the fragment has stopped at least once, for example on
		// return from ConfirmOrderActivity. user is read again from App.user in case the login
		// state changed.
		if (isFirst || user == null) {

		} else {
			act = null;
			initRequestData(null);
			loadData();
		}
		if (user == null) {
			prlv.setVisibility(View.GONE);
			buy_car.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Marks that the first display is over, so later onResume calls reload the cart.
		isFirst = false;
	}

	/**
	 * Asks the server whether checkout may proceed, sending num as the quantities. This overwrites
	 * path, so later cart loads must call initRequestData first, as onResume and deleteCart do.
	 */
	private void checkCart() {
		ctl = "cart";
		RequestData rd = new RequestData(App.city_id, ctl, user.getUser_name(),
				App.m_latitude, App.m_longitude, user.getUser_pwd(),
				App.sess_id);
		act = "check_cart";
		rd.setAct(act);

		String rdJson = RequestData.getJsonOrder(rd, num.toString());

		String requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);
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
		NetXUtils.getJson2(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				JsonParser p = new JsonParser();
				JsonObject obj = p.parse(data).getAsJsonObject();
				// Only an explicit status of 0 opens the binding dialog; a missing status or any
				// other value goes on to the order screen.
				if (obj.has("status") && obj.get("status").getAsInt() == 0) {
					// 需要绑定
					dialog = new AlertDialog.Builder(getActivity()).create();
					View verify_code_view = LayoutInflater.from(getActivity())
							.inflate(R.layout.verifycode_alertdialog, null);
					phone = (EditText) verify_code_view
							.findViewById(R.id.verifycode_alertdialog_phone);
					code = (EditText) verify_code_view
							.findViewById(R.id.verifycode_alertdialog_code);
					getCode = (Button) verify_code_view
							.findViewById(R.id.verifycode_alertdialog_get);
					cancel = (Button) verify_code_view
							.findViewById(R.id.verifycode_alertdialog_cancel);
					ok = (Button) verify_code_view
							.findViewById(R.id.verifycode_alertdialog_ok);

					getCode.setOnClickListener(MyAccount_ShoppingCartFragment.this);
					cancel.setOnClickListener(MyAccount_ShoppingCartFragment.this);
					ok.setOnClickListener(MyAccount_ShoppingCartFragment.this);
					dialog.setView(verify_code_view);
					dialog.show();
				} else {
					// 已经绑定了手机 可以跳转
					if (datas != null && datas.size() > 0) {
						Intent intent = new Intent(getActivity(),
								ConfirmOrderActivity.class);
						intent.putExtra("flag", "确认订单");
						intent.putExtra("num", num.toString());
						intent.putExtra("source", "购物车");
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "购物车为空",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void error(String s) {

			}
		});
	}

	/**
	 * Accepts exactly 11 digits starting with 13, 15 or 18. For example, "13800000000" matches,
	 * while "14700000000" (wrong prefix) and "1380000000" (10 digits) do not. CASE_INSENSITIVE has
	 * no effect on digits.
	 */
	public boolean isMobilePhone(String strPhone) {
		Pattern p = Pattern.compile(
				"^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(strPhone);
		return m.matches();
	}
}
