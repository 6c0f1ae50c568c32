/*
 * Shows a paged, pull-to-refresh list of group-buy deals fetched as JSON, with three drop-down
 * panels (category, area, sort) opened by checkboxes. onCreate builds requestUrl, binds the views,
 * then initData sends the request; each successful answer appends its items to totalList, rebinds
 * the list, and replaces the lists the panels are built from. Pulls and panel picks change the
 * shared currPage, cate_id, t_id and order_type, rebuild requestUrl, then call initData again. The
 * URL must be rebuilt before initData, and panels only get data once a request has succeeded.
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
import com.caldafen.otomarket.adapter.HomePageDealListAdapter;
import com.caldafen.otomarket.adapter.PopwindowClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowLocationAdapter;
import com.caldafen.otomarket.adapter.PopwindowOrderAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubQuanAdapter;
import com.caldafen.otomarket.bean.HomePageDealList;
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
 * 团购列表--团购详情
 */
public class GrouponListActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	private View v;
	/**
	 * lv_show is the inner list of pullto_listView; the other lists belong to the current panel
	 * layout and are looked up again each time a panel is built.
	 */
	private ListView lv_show, lv_popclass, lv_poporder, lv_popsubclass, lv_poplocation, lv_popsublocation;
	private CheckBox cb_location, cb_class, cb_order;
	private TextView tv_title, tv_location;
	private ImageView iv_lvempty;
	private PullToRefreshListView pullto_listView;
	private Button btn_back, btn_location;

	/**
	 * The one panel in use: created by initPopupWindow, set to null after a pick or a touch on the
	 * panel.
	 */
	private PopupWindow popupWindow;
	private PopwindowClassAdapter pca;
	private PopwindowOrderAdapter poa;
	private PopwindowLocationAdapter pla;
	/**
	 * These three lists are replaced on every successful answer, from its bcate_list, quan_list
	 * and navs arrays, and adapters are built from them when a panel opens.
	 */
	private List<PopwindowClassResource> popClassRes;
	private List<PopwindowOrderResource> popOrderRes;
	private List<PopwindowLocationResource> popLocationRes;

	/**
	 * Collects the items of every page loaded since the last reset; pull-down and initView replace
	 * it with a new empty list.
	 */
	private List<HomePageDealList> totalList;
	private String requestUrl;
	/**
	 * Starts at 1, goes up by one on pull-up, is reset to 1 by pull-down and by panel picks, and
	 * goes down by one on error while above 1.
	 */
	private int currPage = 1;
	/**
	 * cate_id and t_id start as "8" and "0" and are set by a subcategory pick; order_type stays
	 * null until a sort is picked.
	 */
	private String cate_id = 8 + "", t_id = 0 + "", order_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation__merchantfrag);
		initRequestData();
		initView();
		initData();
	}

	private void initRequestData() {
		// currPage is read here, when the URL is built, so callers must change the page before
		// calling this method, as the pull handlers do. order_type is the last sort picked.
		MyRequestData mrd = new MyRequestData(cate_id, 15, "tuan", null, "null", 39.987734, 116.320621,
				"null", currPage + "", "0", App.sess_id, t_id, null, null, order_type, null, null, null, null, null);
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "tuan", "null", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		// Base64.DEFAULT output can hold '+', '/', '=' and line breaks, so the encoded text goes
		// through App.urlEncode before it is put after App.baseUrl.
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&" + "i_type=" + hprda.getI_type() + "&" + "r_type="
				+ hprda.getR_type() + "&" + "ctl=" + hprda.getCtl() + "&" + "act=" + hprda.getAct() + "&" + "from="
				+ hprda.getFrom() + "&" + "dev_type=" + hprda.getDev_type();
	}

	/**
	 * Replaces requestUrl with the order-sorted query for page 1; a later pull refresh rebuilds it
	 * through initRequestData, which keeps the order in order_type.
	 */
	private void initOrderRequestData(MyRequestData mrd) {
		// Same URL layout as initRequestData, but the payload comes from the caller's mrd, and the
		// trailing parameters come from a MyRequestDataAfter built with "store" where
		// initRequestData passes "tuan".
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "store", "null", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&" + "i_type=" + hprda.getI_type() + "&" + "r_type="
				+ hprda.getR_type() + "&" + "ctl=" + hprda.getCtl() + "&" + "act=" + hprda.getAct() + "&" + "from="
				+ hprda.getFrom() + "&" + "dev_type=" + hprda.getDev_type();
	}

	/**
	 * Sets the checkbox listeners again on each call, then starts an asynchronous request. The
	 * callback reads the totalList field only when the answer arrives, so a list swapped in by a
	 * pull-down or by initView receives the items.
	 */
	private void initData() {
		tv_title.setText("团购");
		cb_class.setOnCheckedChangeListener(this);
		cb_location.setOnCheckedChangeListener(this);
		cb_order.setOnCheckedChangeListener(this);

		NetXUtils.getJson(this, requestUrl, new NetXUtils.NetState() {
			JSONObject jo;
			// Held by this callback object, so each request gets its own set.
			JSONArray itemJa, bcateJa, quanJa, navsJa;

			@Override
			public void ok(String data) {
				try {
					jo = new JSONObject(data);
					// getJSONArray throws if a key is missing, so an answer lacking any of the
					// four arrays skips every step below, ending the pull animation included.
					itemJa = jo.getJSONArray("item");
					bcateJa = jo.getJSONArray("bcate_list");
					quanJa = jo.getJSONArray("quan_list");
					navsJa = jo.getJSONArray("navs");
					Gson gson = new Gson();
					TypeToken<List<HomePageDealList>> slToken = new TypeToken<List<HomePageDealList>>() {
					};
					Type slType = slToken.getType();
					List<HomePageDealList> hpslbs = gson.fromJson(itemJa.toString(), slType);
					// An empty page only shows a toast; it is still appended and bound like any
					// other.
					if (hpslbs.size() == 0) {
						App.toastMessage(GrouponListActivity.this, "没有更多数据了");
					}
					pullto_listView.onRefreshComplete();
					totalList.addAll(hpslbs);
					// A new adapter is built over the whole accumulated list after every page.
					initSupperList(totalList);
					TypeToken<List<PopwindowClassResource>> bcateToken = new TypeToken<List<PopwindowClassResource>>() {
					};
					Type bcateType = bcateToken.getType();
					// Later answers, pull-ups included, replace these panel lists each time.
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
			public void error(String message) {
				App.logMessage("TAG", "NetXUtils---->error");
				// The pull ends and says so; a page that failed is asked for again by the next
				// pull-up.
				pullto_listView.onRefreshComplete();
				// The check keeps currPage at 1 or above.
				if (currPage > 1) {
					currPage--;
				}
				App.toastMessage(GrouponListActivity.this, "加载失败");
			}
		});
	}

	/**
	 * Builds the two-level category panel: tapping a category fills the right-hand list with its
	 * subtypes, and tapping a subtype sets cate_id and t_id, relabels the checkbox and reloads
	 * from page 1.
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
				PopwindowSubClassAdapter psca = new PopwindowSubClassAdapter(list, GrouponListActivity.this);
				// The adapter is told the selected row, and the invalidate call redraws it so the
				// highlight moves.
				pca.setSelectItem(position);
				pca.notifyDataSetInvalidated();
				lv_popsubclass.setAdapter(psca);
				lv_popsubclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						cate_id = list.get(position).getCate_id();
						t_id = list.get(position).getId();
						String name = list.get(position).getName();
						// The "全部" entry labels the checkbox with the parent category's name
						// instead of its own.
						if (name.equals("全部")) {
							cb_class.setText(pr.getName());
						} else {
							cb_class.setText(name);
						}
						// Order matters: initRequestData sets requestUrl (page 1 for the new
						// category), initView swaps in an empty totalList, and initData then
						// requests with both.
						currPage = 1;
						initRequestData();
						initView();
						initData();
						popupWindow.dismiss();
						// Unchecking runs onCheckedChanged, whose branches act only when a box is
						// checked, so no panel opens here.
						cb_class.setChecked(false);
						popupWindow = null;
					}
				});
			}
		});
	}

	/**
	 * A sort pick stores its code in order_type and sends page 1 of the current category and type
	 * in that order.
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
				// The page argument is fixed at "1" here, matching the reset of currPage below.
				MyRequestData mrd = new MyRequestData(cate_id, 15, "tuan", null, "null", 39.987734,
						116.320621, "null", 1 + "", 0 + "", App.sess_id, t_id, null, null, order_type, null, null, null,
						null, null);
				currPage = 1;
				initOrderRequestData(mrd);
				initView();
				initData();
				popupWindow.dismiss();
				cb_order.setChecked(false);
				popupWindow = null;
			}
		});
	}

	/**
	 * Builds the two-level area panel the same way as the category one; picking a sub-area only
	 * closes the panel and unchecks the box, leaving cate_id, t_id and requestUrl as they are.
	 */
	protected void initPopLocationList(View view) {
		lv_poplocation = (ListView) view.findViewById(R.id.lv_popwindow_location);
		lv_popsublocation = (ListView) view.findViewById(R.id.lv_popwindow_sublocation);
		pla = new PopwindowLocationAdapter(popLocationRes, this);
		lv_poplocation.setAdapter(pla);
		lv_poplocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final PopwindowLocationResource pr = popLocationRes.get(position);
				final List<PopwindowLocationResource.SubQuan> list = pr.getQuan_sub();
				PopwindowSubQuanAdapter psca = new PopwindowSubQuanAdapter(list, GrouponListActivity.this);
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
	 * The row listener holds the list passed in, so row positions are looked up in that list even
	 * after totalList is replaced.
	 */
	protected void initSupperList(final List<HomePageDealList> hpslbs) {
		App.logMessage("TAG", "hpslbs---->" + hpslbs);
		HomePageDealListAdapter mila = new HomePageDealListAdapter(hpslbs, this);
		lv_show.setAdapter(mila);
		lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(GrouponListActivity.this, GrouponDetailActivity.class);
				// The pull-to-refresh header is row 0, so row position is item position - 1.
				i.putExtra("id", hpslbs.get(position - 1).getId());
				i.putExtra("flag", 1);
				startActivity(i);
			}
		});
	}

	/**
	 * Called again on each panel pick, so it also replaces totalList with an empty list and sets
	 * the refresh listeners anew.
	 */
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
		totalList = new ArrayList<HomePageDealList>();
		pullto_listView = (PullToRefreshListView) findViewById(R.id.lv_merchant_show);
		// BOTH lets the list fire both pull-down and pull-up, the two handlers below.
		pullto_listView.setMode(PullToRefreshBase.Mode.BOTH);
		pullto_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currPage = 1;
				// A new list: the shown adapter keeps the old one until the answer comes.
				totalList = new ArrayList<HomePageDealList>();
				initRequestData();
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page goes up before the URL is rebuilt, so the request asks for the next
				// page; the error callback takes it back.
				currPage++;
				initRequestData();
				initData();
			}
		});
		lv_show = pullto_listView.getRefreshableView();
	}

	private void getPopupWindow(int flag) {
		// An existing window (one closed by back or an outside tap is still kept) is dismissed, and
		// the one for flag is built anew for the caller to show.
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
		initPopupWindow(flag);
	}

	/**
	 * Flags 1, 2 and 3 select the category, area and sort layouts, as onCheckedChanged passes
	 * them; the window is created here and shown by the caller.
	 */
	protected void initPopupWindow(int flag) {
		View popupWindow_view = null;
		switch (flag) {
		case 1:
			// 加载popupWindow的布局文件popclass
			popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popupwindow_class, null, false);
			initPopClassList(popupWindow_view);
			break;
		case 2:
			// 加载popupWindow的布局文件poplocation
			popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popwindow_location, null, false);
			initPopLocationList(popupWindow_view);
			break;
		case 3:
			// 加载popupWindow的布局文件poporder
			popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popwindow_order, null, false);
			initPopOrderList(popupWindow_view);
			break;
		}
		// The last argument makes the window focusable, so the back key and taps outside it can
		// close it.
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		// A touch reaching the panel's root view closes it and unchecks all three boxes; returning
		// false lets the touch go on to the views below.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popupWindow && popupWindow.isShowing()) {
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_class:
			if (cb_class.isChecked()) {
				cb_location.setChecked(false);
				cb_order.setChecked(false);
				getPopupWindow(1);
				// The new panel is shown just under the checkbox that opened it.
				popupWindow.showAsDropDown(cb_class);
			}
			break;
		case R.id.checkbox_location:
			if (cb_location.isChecked()) {
				cb_class.setChecked(false);
				cb_order.setChecked(false);
				getPopupWindow(2);
				popupWindow.showAsDropDown(cb_location);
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
		}
	}
}
