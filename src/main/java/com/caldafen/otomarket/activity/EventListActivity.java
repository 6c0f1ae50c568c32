/*
 * Shows a paged event list from the server and lets the user filter it by category or reorder it
 * through drop-down popups. Each fetch first builds requestUrl (initRequestData, or
 * initOrderRequestData after an ordering is picked), then initData sends it through
 * NetXUtils.getJson. A successful response is appended to totalList, the list adapter is rebuilt,
 * and the category, district and ordering lists that the popups read are replaced. The filter
 * state is held in cate_id, t_id, order_type and currPage, and pull-to-refresh changes currPage
 * before it refetches. The three checkboxes act as exclusive tabs, each opening its own popup
 * below itself.
 */
package com.caldafen.otomarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.adapter.HomePageEventListAdapter;
import com.caldafen.otomarket.adapter.PopwindowClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowLocationAdapter;
import com.caldafen.otomarket.adapter.PopwindowOrderAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubQuanAdapter;
import com.caldafen.otomarket.bean.HomePageEventList;
import com.caldafen.otomarket.bean.MyRequestData;
import com.caldafen.otomarket.bean.MyRequestDataAfter;
import com.caldafen.otomarket.bean.PopwindowClassResource;
import com.caldafen.otomarket.bean.PopwindowLocationResource;
import com.caldafen.otomarket.bean.PopwindowOrderResource;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the checkbox listener, so every tab change arrives in onCheckedChanged.
 */
public class EventListActivity extends Activity implements CompoundButton.OnCheckedChangeListener{

	private ListView lv_popclass;
	private ListView lv_poplocation;
	private ListView lv_poporder;
	private ListView lv_popsubclass;
	private ListView lv_popsublocation;
	/**
	 * Holds at most one popup. It is nulled after a choice so that getPopupWindow does not dismiss
	 * a popup that is already closed.
	 */
	private PopupWindow popupWindow;
	private PopwindowClassAdapter pca;
	private PopwindowOrderAdapter poa;
	private PopwindowLocationAdapter pla;
	private CheckBox cb_location;
	private CheckBox cb_class;
	private CheckBox cb_order;
	private TextView tv_title;
	private TextView tv_location;
	private Button btn_location;
	private ImageView iv_lvempty;
	/**
	 * These three lists come from the most recent successful response and are read only when a
	 * popup is built.
	 */
	private List<PopwindowClassResource> popClassRes;
	private List<PopwindowOrderResource> popOrderRes;
	private List<PopwindowLocationResource> popLocationRes;
	private ListView lv_show;
	private View v;
	private PullToRefreshListView pullto_listView;
	/**
	 * Accumulates items across pages. initView replaces it with a new list, and a pull-down clears
	 * it.
	 */
	private List<HomePageEventList> totalList;
	private String requestUrl;
	/**
	 * One-based page number, sent as a string; for example, page 3 is sent as "3".
	 */
	private int currPage = 1;
	/**
	 * cate_id and t_id start at "0" and are overwritten by the chosen sub-category.
	 */
	private String cate_id = "0";
	private String t_id = "0";
	/**
	 * Stays null until an ordering is picked, and is passed into the request unchanged.
	 */
	private String order_type;
	private Button btn_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation__merchantfrag);
		// requestUrl must be built before initData sends it, and initView must run before initData
		// because the response callback uses pullto_listView, totalList, lv_show and tv_title.
		initRequestData();
		initView();
		initData();
	}

	/**
	 * Rebuilds requestUrl from the current cate_id, t_id, order_type and currPage. Every list fetch,
	 * including paging, goes through here unless an ordering was just picked.
	 */
	private void initRequestData() {
		// The filter fields fill fixed argument positions. The page goes in as text and the
		// session id comes from App; the other arguments are constants.
		MyRequestData mrd = new MyRequestData(cate_id, 15, "events", null, "null", 39.987734, 116.320621,
				"null", currPage+"", "0", App.sess_id, t_id,
				null, null, order_type, null, null, null, null, null);
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "events", "null", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		// Base64 output can contain '+', '/', '=' and line breaks, so it is URL-encoded before it
		// goes into the query.
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		// The encoded payload goes straight after App.baseUrl, followed by the fixed parameters
		// from hprda.
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type=" + hprda.getI_type() + "&r_type=" + hprda.getR_type() + "&ctl=" + hprda.getCtl() + "&act=" + hprda.getAct()
				+ "&from=" + hprda.getFrom()
				+ "&dev_type=" + hprda.getDev_type();
		
	}
	
	/**
	 * Same URL scheme as initRequestData, but with ctl "store". The caller fixes the page to "1".
	 * The next pull to refresh rebuilds requestUrl through initRequestData, which keeps the
	 * order_type.
	 */
	private void initOrderRequestData(MyRequestData mrd) {
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "store", "null", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type=" + hprda.getI_type() + "&r_type=" + hprda.getR_type() + "&ctl=" + hprda.getCtl() + "&act=" + hprda.getAct()
				+ "&from=" + hprda.getFrom()
				+ "&dev_type=" + hprda.getDev_type();
		
	}
	/**
	 * Issues one request per call and also re-registers the tab listeners and the title each time.
	 */
	private void initData(){
		tv_title.setText("活动列表");
		cb_class.setOnCheckedChangeListener(this);
		cb_location.setOnCheckedChangeListener(this);
		cb_order.setOnCheckedChangeListener(this);
		NetXUtils.getJson(this, requestUrl,  new NetXUtils.NetState() {
			
			@Override
			public void ok(String data) {
				try {
					JSONObject jo = new JSONObject(data);
					// All four arrays are required. A missing key throws JSONException before any
					// item is added, and the catch only logs.
					JSONArray itemJa = jo.getJSONArray("item"); 
					JSONArray bcateJa = jo.getJSONArray("bcate_list"); 
					JSONArray quanJa = jo.getJSONArray("quan_list"); 
					JSONArray navsJa = jo.getJSONArray("navs"); 
					App.logMessage("TAG", "data---->" + data);
					Gson gson = new Gson();
					// 解析活动列表
					TypeToken<List<HomePageEventList>> slToken = new TypeToken<List<HomePageEventList>>() {};
					Type slType = slToken.getType();
					// Gson maps each JSON object onto HomePageEventList by its field names.
					List<HomePageEventList> hpslbs = gson.fromJson(itemJa.toString(), slType);
					if(hpslbs.size()==0){
						App.toastMessage(EventListActivity.this, "没有更多数据了");
					}
					pullto_listView.onRefreshComplete();
					// Appending is what makes pages accumulate: pages of 10 and 8 items leave 18
					// rows.
					totalList.addAll(hpslbs);
					// A new adapter is built over the whole accumulated list on every response.
					initSupperList(totalList);	
					
					TypeToken<List<PopwindowClassResource>> bcateToken = new TypeToken<List<PopwindowClassResource>>() {};
					Type bcateType = bcateToken.getType();
					// The popup sources are overwritten on every success, paging included.
					popClassRes = gson.fromJson(bcateJa.toString(), bcateType);
					
					TypeToken<List<PopwindowLocationResource>> quanToken = new TypeToken<List<PopwindowLocationResource>>() {};
					Type quanType = quanToken.getType();
					popLocationRes = gson.fromJson(quanJa.toString(), quanType);
					
					TypeToken<List<PopwindowOrderResource>> navsToken = new TypeToken<List<PopwindowOrderResource>>() {};
					Type navsType = navsToken.getType();
					popOrderRes = gson.fromJson(navsJa.toString(), navsType);					
					
				} catch (JSONException e) {
					e.printStackTrace();
					App.logMessage("TAG", "JSONException---->" + "JSONException");
				}
			}

			@Override
			public void error(String data) {
				App.logMessage("TAG", "NetXUtils---->" + "error");
				// A failed pull-up steps the page back, so the next one asks for it again.
				if (currPage > 1) {
					currPage--;
				}
				pullto_listView.onRefreshComplete();
				App.toastMessage(EventListActivity.this, "加载失败");
			}
		});
	}
	
	/**
	 * Two columns: the tapped category fills the right column with its sub-categories.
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
				PopwindowSubClassAdapter psca = new PopwindowSubClassAdapter(list, EventListActivity.this);
				// The selection is recorded and the left column is redrawn so that the tapped row
				// shows as selected.
				pca.setSelectItem(position);
				pca.notifyDataSetInvalidated();
				lv_popsubclass.setAdapter(psca);
				// The sub-list listener is replaced on each parent tap, so it always reads the
				// current parent's list.
				lv_popsubclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						cate_id = list.get(position).getCate_id();
						t_id = list.get(position).getId();
						String name = list.get(position).getName();
						// The sub-item named by the literal 全部 labels the tab with the parent's
						// name instead of its own.
						if (name.equals("全部")) {
							cb_class.setText(pr.getName());
						}else{
							cb_class.setText(name);
						}
						// A new category starts at page 1. initView then resets the list before
						// fetching.
						currPage = 1;
						initRequestData();
						initView();
						initData();
						popupWindow.dismiss();
						// Unchecking re-enters onCheckedChanged, which ignores unchecked states,
						// so no popup opens.
						cb_class.setChecked(false);
						// Nulling here lets the next getPopupWindow skip its dismiss.
						popupWindow = null;
					}
				});
			}
		});
	}	
		
	/**
	 * A single column of orderings; the tapped row's code becomes order_type.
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
				// An ordering starts again at page 1 with the current category filters; later
				// pages keep it.
				currPage = 1;
				// Same argument layout as initRequestData, except that the page is the literal
				// "1".
				MyRequestData mrd = new MyRequestData(cate_id, 15, "events", null, "null", 39.987734, 116.320621,
						"null", "1", "0", App.sess_id, t_id,
						null, null, order_type, null, null, null, null, null);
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
	 * Two columns: the tapped district fills the right column with its sub-districts.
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
				final List<PopwindowLocationResource.SubQuan> list = pr.getQuan_sub();
				PopwindowSubQuanAdapter psca = new PopwindowSubQuanAdapter(list, EventListActivity.this);
				lv_popsublocation.setAdapter(psca);
				lv_popsublocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						popupWindow.dismiss();
						cb_location.setChecked(false);
						popupWindow = null;
					}
				});
			}
		});
	}
	
	
	/**
	 * The click handler captures the same list the adapter shows, so row indexes map onto it.
	 */
	protected void initSupperList(final List<HomePageEventList> hpslbs) {
		
		App.logMessage("TAG", "hpslbs---->" + hpslbs);
		HomePageEventListAdapter mila = new HomePageEventListAdapter(hpslbs, this);
		lv_show.setAdapter(mila);
		lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 未登录先去登录，否则跳转到活动详情页面
				User u = App.user;
				// With no logged-in user, the tap opens the login screen instead of the detail
				// screen.
				if (u == null) {
					Intent intent = new Intent(EventListActivity.this,LoginActivityCMS.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(EventListActivity.this,EventDetailActivity.class);
					// The pull-to-refresh header is row 0, so row position is item position - 1.
					intent.putExtra("id", hpslbs.get(position - 1).getId());
					startActivity(intent);
				}	
			}
		});
	}

	/**
	 * Runs again after every filter choice. It looks up the views afresh, drops the accumulated
	 * items by creating a new totalList, and re-registers the refresh listener.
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
		cb_location = (CheckBox)findViewById(R.id.checkbox_location);
		cb_class = (CheckBox)findViewById(R.id.checkbox_class);
		cb_order = (CheckBox)findViewById(R.id.checkbox_order);
		
		tv_title = (TextView)findViewById(R.id.textView_merchant_title);
		tv_location = (TextView)findViewById(R.id.textView_merchant_location);
		btn_location = (Button)findViewById(R.id.btn_merchant_location);
		totalList = new ArrayList<HomePageEventList>();

		pullto_listView = (PullToRefreshListView) findViewById(R.id.lv_merchant_show);
		// BOTH enables pull-down to reload and pull-up to load the next page.
		pullto_listView.setMode(PullToRefreshBase.Mode.BOTH);
		pullto_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 执行下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is reset and the list cleared so that page 1 replaces the rows instead
				// of being appended to them.
				currPage = 1;
				totalList.clear();
				initRequestData();
				initData();
			}
			// 执行上拉加载下一页
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. An empty page only shows a toast, and
				// the counter is stepped back only when the request fails.
				currPage ++;
				initRequestData();
				initData();
			}
		});
		// lv_show is the inner ListView that initSupperList puts its adapter on.
		lv_show = pullto_listView.getRefreshableView();
	}
	/**
	 * A popup still held (closed by the back key or a touch outside) is dismissed, and a new one
	 * is always built for the flag. Callers then show whatever popupWindow holds.
	 */
	private void getPopupWindow(int flag) {
		if (null!=popupWindow) {
			popupWindow.dismiss();
		}
		initPopupWindow(flag);
	}
	
	/**
	 * flag 1 builds the category popup, 2 the district popup and 3 the ordering popup. Each
	 * inflates its layout and wires its lists before the window is created.
	 */
	protected void initPopupWindow(int flag) {

		View popupWindow_view = null;
		switch (flag) {
		case 1:
			popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popupwindow_class, null, false);
			initPopClassList(popupWindow_view);
			break;
		case 2:
			popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popwindow_location, null, false);
			initPopLocationList(popupWindow_view);
			break;
		case 3:
			popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popwindow_order, null, false);
			initPopOrderList(popupWindow_view);
			break;

		default:
			break;
		}

		// The last argument makes the popup focusable, so it receives the back key and touches
		// outside it.
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A touch reaching the popup's root view closes it and clears all three tabs. Returning
		// false leaves the event unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() { 
            @Override
            public boolean onTouch(View v, MotionEvent event) { 
              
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

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_class:
			if (cb_class.isChecked()) {
				cb_location.setChecked(false);
				cb_order.setChecked(false);
				getPopupWindow(1);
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
