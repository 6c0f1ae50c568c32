/*
 * Shows a paged list of coupons fetched as JSON from the server, with three drop-down panels
 * (class, location, sort) above it. Every request takes the same path. The filter and page fields
 * are packed into a request object and turned into JSON, then Base64- and URL-encoded into
 * requestUrl. initData then fetches that URL, appends the parsed items to totalList and rebinds
 * the list. The same response also refills the data behind the three panels. The checkboxes act as
 * tabs: checking one unchecks the others and shows its panel below it.
 */
package com.caldafen.otomarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.adapter.HomePageYhListAdapter;
import com.caldafen.otomarket.adapter.PopwindowClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowLocationAdapter;
import com.caldafen.otomarket.adapter.PopwindowOrderAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubQuanAdapter;
import com.caldafen.otomarket.bean.HomePageYouHuiList;
import com.caldafen.otomarket.bean.MyRequestData;
import com.caldafen.otomarket.bean.MyRequestDataAfter;
import com.caldafen.otomarket.bean.PopwindowClassResource;
import com.caldafen.otomarket.bean.PopwindowLocationResource;
import com.caldafen.otomarket.bean.PopwindowOrderResource;
import com.caldafen.otomarket.utils.NetXUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for all three filter checkboxes; a single callback tells them apart by
 * view id.
 */
public class CouponListActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private ListView lv_show;
	private PullToRefreshListView pullto_listView;
	private ListView lv_popclass;
	private ListView lv_popsubclass;
	private ListView lv_poplocation;
	private ListView lv_popsublocation;
	private ListView lv_poporder;
	private TextView tv_title;
	private CheckBox cb_class;
	private CheckBox cb_location;
	private CheckBox cb_order;
	/**
	 * Holds at most one panel. It is set to null after a choice or touch closes it, and
	 * getPopupWindow dismisses any held panel before building the next.
	 */
	private PopupWindow popupWindow;
	private View v;
	private ImageView iv_lvempty;
	private PopwindowLocationAdapter pla;
	private PopwindowClassAdapter pca;
	private PopwindowOrderAdapter poa;
	private Button btn_location;
	private TextView tv_location;

	private String requestUrl;
	/**
	 * The 1-based page sent with each request. Pull-up increments it before requesting, and any
	 * filter, sort or pull-down sets it back to 1.
	 */
	private int currPage = 1;
	private String cate_id = "0";
	private String t_id = "0";
	private String order_type;

	/**
	 * Items from every page fetched since the last reset, in arrival order. Each reset swaps in a
	 * new list rather than clearing this one.
	 */
	private List<HomePageYouHuiList> totalList;
	/**
	 * These three are refilled from each successful response and read by the panel builders when a
	 * panel is opened.
	 */
	private List<PopwindowClassResource> popClassRes;
	private List<PopwindowLocationResource> popLocationRes;
	private List<PopwindowOrderResource> popOrderRes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation__merchantfrag);
		// initRequestData needs only field values, but initData needs the views and totalList from
		// initView, so initView must run between them.
		initRequestData();
		initView();
		initData();
	}

	private void initRequestData() {
		// Page number goes in as a string. cate_id and t_id come from the class filter and start
		// at "0"; order_type is the last sort picked (null until then). The coordinates are fixed.
		MyRequestData mrd = new MyRequestData(cate_id, 15, "youhuis", null, "null", 39.987734,
				116.320621, "null", currPage + "", null, App.sess_id, t_id, null, "0", order_type, null,
				null, null, null, null);
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "youhuis", "null", "app",
				"android");
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		// Base64.DEFAULT pads with '=' and wraps long output with newlines. Those
		// characters, plus '+' and '/', are why the next line URL-encodes the text before it goes
		// into the query string.
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		// The encoded payload is appended directly to App.baseUrl, followed by the six fixed
		// parameters taken from hprda.
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type=" + hprda.getI_type() + "&r_type="
				+ hprda.getR_type() + "&ctl=" + hprda.getCtl() + "&act=" + hprda.getAct() + "&from="
				+ hprda.getFrom() + "&dev_type=" + hprda.getDev_type();
	}

	/**
	 * Builds requestUrl the same way as initRequestData, but from a request object the caller
	 * supplies and with ctl "store" in the trailing parameters.
	 */
	private void initOrderRequestData(MyRequestData mrd) {
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "store", "null", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type=" + hprda.getI_type() + "&r_type="
				+ hprda.getR_type() + "&ctl=" + hprda.getCtl() + "&act=" + hprda.getAct() + "&from="
				+ hprda.getFrom() + "&dev_type=" + hprda.getDev_type();
	}

	/**
	 * Sends one asynchronous request for the current requestUrl; the callback updates the list and
	 * the panel sources. It runs again for every page, filter and sort, so each call also
	 * re-registers the checkbox listener.
	 */
	private void initData() {
		tv_title.setText("优惠卷列表");
		cb_class.setOnCheckedChangeListener(this);
		cb_location.setOnCheckedChangeListener(this);
		cb_order.setOnCheckedChangeListener(this);

		App.logMessage("TAG", "requestUrl---->" + requestUrl);
		NetXUtils.getJson(this, requestUrl, new NetXUtils.NetState() {
			// Callback fields that are overwritten by each response.
			JSONObject jo;
			JSONArray itemJa;
			JSONArray bcateJa;
			JSONArray quanJa;
			JSONArray navsJa;

			@Override
			public void ok(String data) {
				try {
					jo = new JSONObject(data);
					// getJSONArray throws if a key is absent or not an array. The catch then skips
					// everything after it, so neither the list nor the panel data change for that
					// response.
					itemJa = jo.getJSONArray("item");
					bcateJa = jo.getJSONArray("bcate_list");
					quanJa = jo.getJSONArray("quan_list");
					navsJa = jo.getJSONArray("navs");
					Gson gson = new Gson();
					TypeToken<List<HomePageYouHuiList>> slToken = new TypeToken<List<HomePageYouHuiList>>() {
					};
					Type slType = slToken.getType();
					List<HomePageYouHuiList> hpslbs = gson.fromJson(itemJa.toString(), slType);
					// An empty page still falls through: the toast shows, and adding nothing
					// leaves totalList as it was.
					if (hpslbs.size() == 0) {
						App.toastMessage(CouponListActivity.this, "没有更多数据了");
					}
					pullto_listView.onRefreshComplete();
					// Pages accumulate in totalList. Pull-down starts a new one and resets currPage
					// to 1 before requesting; pull-up appends the next page.
					totalList.addAll(hpslbs);

					// A new adapter over the whole accumulated list is set each time, so after
					// pages 1 to 3 the view shows all three pages' items.
					initSupperList(totalList);

					TypeToken<List<PopwindowClassResource>> bcateToken = new TypeToken<List<PopwindowClassResource>>() {
					};
					Type bcateType = bcateToken.getType();
					// The panel sources are replaced by every response, including responses for
					// pages after the first.
					popClassRes = gson.fromJson(bcateJa.toString(), bcateType);

					TypeToken<List<PopwindowLocationResource>> quanToken = new TypeToken<List<PopwindowLocationResource>>() {
					};
					Type quanType = quanToken.getType();
					popLocationRes = gson.fromJson(quanJa.toString(), quanType);

					TypeToken<List<PopwindowOrderResource>> navsToken = new TypeToken<List<PopwindowOrderResource>>() {
					};
					Type navsType = navsToken.getType();
					popOrderRes = gson.fromJson(navsJa.toString(), navsType);

				} catch (JSONException e) {
					e.printStackTrace();
					App.logMessage("TAG", "JSONException---->JSONException");
				}
			}

			@Override
			public void error(String s) {
				App.logMessage("TAG", "NetXUtils---->error");
				// The pull ends and says so; a page that failed is asked for again by the next
				// pull-up.
				pullto_listView.onRefreshComplete();
				// A failed pull-up from page 2 to 3 drops currPage back to 2. A failed page 1
				// stays at 1.
				if (currPage > 1) {
					currPage--;
				}
				App.toastMessage(CouponListActivity.this, "加载失败");
			}

		});
	}

	/**
	 * Binds the class panel. Picking a parent fills the second list with its sub-entries, and
	 * picking a sub-entry applies cate_id and t_id and reloads from page 1.
	 */
	protected void initPopClassList(View view) {
		lv_popclass = (ListView) view.findViewById(R.id.lv_popwindow_class);
		lv_popsubclass = (ListView) view.findViewById(R.id.lv_popwindow_subclass);
		pca = new PopwindowClassAdapter(popClassRes, this);
		lv_popclass.setAdapter(pca);
		lv_popclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final PopwindowClassResource pr = popClassRes.get(position);
				final List<PopwindowClassResource.SubResource> list = pr.getBcate_type();
				PopwindowSubClassAdapter psca = new PopwindowSubClassAdapter(list,
						CouponListActivity.this);
				// Records the picked parent in the adapter and asks the parent list to redraw.
				pca.setSelectItem(position);
				pca.notifyDataSetInvalidated();
				lv_popsubclass.setAdapter(psca);
				// Each parent click replaces both the sub-adapter and this listener, so list and
				// pr are always those of the latest parent click.
				lv_popsubclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						cate_id = list.get(position).getCate_id();
						t_id = list.get(position).getId();
						String name = list.get(position).getName();
						// Picking "全部" labels the box with the parent's name instead; parent A
						// with sub-entry "全部" shows A.
						if (name.equals("全部")) {
							cb_class.setText(pr.getName());
						} else {
							cb_class.setText(name);
						}
						// requestUrl must be rebuilt before initData, because initData requests
						// whatever URL is current. A new category starts at page 1 on a new list; the
						// shown adapter keeps the old one until the answer comes.
						currPage = 1;
						totalList = new ArrayList<HomePageYouHuiList>();
						initRequestData();
						initData();
						popupWindow.dismiss();
						// Unchecking re-enters onCheckedChanged, which does nothing because the
						// box is no longer checked.
						cb_class.setChecked(false);
						popupWindow = null;
					}
				});
			}
		});
	}

	/**
	 * Binds the sort panel; a single click applies the sort and reloads at once.
	 */
	protected void initPopOrderList(View view) {
		lv_poporder = (ListView) view.findViewById(R.id.lv_popwindow_order);
		poa = new PopwindowOrderAdapter(popOrderRes, this);
		lv_poporder.setAdapter(poa);
		lv_poporder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PopwindowOrderResource por = popOrderRes.get(position);
				order_type = por.getCode();
				// The order code is kept for the pages and refreshes that follow, through
				// initRequestData; sorting starts again at page "1".
				MyRequestData mrd = new MyRequestData(cate_id, 15, "youhuis", null, "null",
						39.987734, 116.320621, "null", "1", null, App.sess_id,
						t_id, null, "0", order_type, null, null, null, null, null);
				currPage = 1;
				totalList = new ArrayList<HomePageYouHuiList>();
				// Only this first sorted request is built by initOrderRequestData; pull-up and
				// pull-down rebuild through initRequestData.
				initOrderRequestData(mrd);
				initData();
				popupWindow.dismiss();
				cb_order.setChecked(false);
				popupWindow = null;
			}
		});
	}

	/**
	 * Binds the location panel like the class panel, but picking a sub-entry only closes the
	 * panel; no field or request changes.
	 */
	protected void initPopLocationList(View view) {
		lv_poplocation = (ListView) view.findViewById(R.id.lv_popwindow_location);
		lv_popsublocation = (ListView) view.findViewById(R.id.lv_popwindow_sublocation);
		pla = new PopwindowLocationAdapter(popLocationRes, this);
		lv_poplocation.setAdapter(pla);
		lv_poplocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PopwindowLocationResource pr = popLocationRes.get(position);
				List<PopwindowLocationResource.SubQuan> list = pr.getQuan_sub();

				PopwindowSubQuanAdapter psca = new PopwindowSubQuanAdapter(list,
						CouponListActivity.this);
				lv_popsublocation.setAdapter(psca);
				lv_popsublocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						popupWindow.dismiss();
						cb_location.setChecked(false);
						popupWindow = null;
					}
				});
			}
		});
	}

	/**
	 * Sets a fresh adapter over hpslbs. Tapping a row opens the detail screen and passes that
	 * item's id as the extra "id".
	 */
	protected void initSupperList(final List<HomePageYouHuiList> hpslbs) {
		HomePageYhListAdapter mila = new HomePageYhListAdapter(hpslbs, this);
		lv_show.setAdapter(mila);
		lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
				// The click position runs one ahead of the list index here, so position 1 maps to
				// hpslbs.get(0).
				intent.putExtra("id", hpslbs.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	private void initView() {
		View back_view = findViewById(R.id.img_back);
		back_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_lvempty = (ImageView) findViewById(R.id.iv_merchant_lvempty);
		cb_location = (CheckBox) findViewById(R.id.checkbox_location);
		cb_class = (CheckBox) findViewById(R.id.checkbox_class);
		cb_order = (CheckBox) findViewById(R.id.checkbox_order);
		tv_title = (TextView) findViewById(R.id.textView_merchant_title);
		tv_location = (TextView) findViewById(R.id.textView_merchant_location);
		btn_location = (Button) findViewById(R.id.btn_merchant_location);
		// Created here, before any request, so the first response has a list to append to.
		totalList = new ArrayList<HomePageYouHuiList>();
		pullto_listView = (PullToRefreshListView) findViewById(R.id.lv_merchant_show);
		// BOTH enables pull-down and pull-up, which map to reset and next page in the listener
		// below.
		pullto_listView.setMode(PullToRefreshBase.Mode.BOTH);
		pullto_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currPage = 1;
				totalList = new ArrayList<HomePageYouHuiList>();
				initRequestData();
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				currPage++;
				initRequestData();
				initData();
			}
		});
		// The ListView inside the pull-to-refresh wrapper; initSupperList sets its adapters.
		lv_show = pullto_listView.getRefreshableView();
	}

	/**
	 * An existing window (one closed by back or an outside tap is still kept) is dismissed, and a
	 * new one is built. i selects the layout: 1 class, 2 location, 3 order.
	 */
	private void getPopupWindow(int i) {
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
		initPopupWindow(i);
	}

	/**
	 * Inflates the layout chosen by i and wires its lists before wrapping it. The window spans the
	 * screen width and fits its content height, and the last argument makes it focusable.
	 */
	protected void initPopupWindow(int i) {
		View v = null;
		switch (i) {
		case 1:
			v = getLayoutInflater().inflate(R.layout.activity_popupwindow_class, null, false);
			initPopClassList(v);
			break;
		case 2:
			v = getLayoutInflater().inflate(R.layout.activity_popwindow_location, null, false);
			initPopLocationList(v);
			break;
		case 3:
			v = getLayoutInflater().inflate(R.layout.activity_popwindow_order, null, false);
			initPopOrderList(v);
			break;

		default:
			break;
		}
		// 创建PopupWindow实例,宽度MATCH_PARENT,高度WRAP_CONTENT
		popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		// 触摸时关闭弹窗并取消勾选筛选框
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch the panel root receives closes the panel and unchecks all three boxes.
				// Returning false leaves the event unconsumed.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					cb_class.setChecked(false);
					cb_location.setChecked(false);
					cb_order.setChecked(false);
					popupWindow = null;
				}
				return false;
			}
		});
	}

	/**
	 * Checking a box unchecks the other two, then builds and shows its panel under it. Those
	 * setChecked(false) calls re-enter here with the box unchecked and fall through, as does an
	 * uncheck by the user.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_location:
			if (cb_location.isChecked()) {
				cb_class.setChecked(false);
				cb_order.setChecked(false);
				getPopupWindow(2);
				// initPopupWindow assigns a new window for every i, so popupWindow is non-null
				// here and showAsDropDown can follow directly.
				popupWindow.showAsDropDown(cb_location);
			}
			break;
		case R.id.checkbox_class:
			if (cb_class.isChecked()) {
				cb_location.setChecked(false);
				cb_order.setChecked(false);
				getPopupWindow(1);
				popupWindow.showAsDropDown(cb_class);
			}
			break;
		case R.id.checkbox_order:
			if (cb_order.isChecked()) {
				cb_class.setChecked(false);
				cb_location.setChecked(false);
				getPopupWindow(3);
				popupWindow.showAsDropDown(cb_order);
			}
			break;

		default:
			break;
		}
	}

}
