/*
 * Shows a paged list of points-priced goods fetched over the network, with pull-down to reload,
 * pull-up for the next page, and three drop-down popups for category, location and sort order.
 * Each load first builds requestUrl from the current cate_id, order_type and currPage: their JSON
 * is Base64-encoded, URL-encoded and joined to fixed query parameters. onCreate and the filter
 * choices then call initView, which rebinds the views and starts an empty totalList, before
 * initData fetches and parses the response. A successful response appends its items to totalList
 * and also replaces the category, location and order lists that the popups are built from. Picking
 * a category or sort order resets to page 1 and runs the same build, bind and fetch sequence.
 */
package com.caldafen.otomarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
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
import com.caldafen.otomarket.adapter.IntegralListAdapter;
import com.caldafen.otomarket.adapter.PopwindowClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowLocationAdapter;
import com.caldafen.otomarket.adapter.PopwindowOrderAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubQuanAdapter;
import com.caldafen.otomarket.bean.HomepageIntegral;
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

public class IntegralListActivity extends Activity implements CompoundButton.OnCheckedChangeListener{
	private TextView tv_title;
	private CheckBox cb_location;
	private CheckBox cb_class;
	private CheckBox cb_order;
	private TextView tv_location;
	private Button btn_location;
	private Button btn_back;
	private String requestUrl;
	/**
	 * Items of all pages loaded since the last reset; initView replaces it with a new empty list,
	 * pull-down clears it, and the list adapter is rebuilt over it after each page.
	 */
	private List<HomepageIntegral> totalList;
	private View v;
	private PullToRefreshListView pullto_listView;
	private ListView lv_show;
	private ImageView iv_lvempty;
	/**
	 * One-based page number sent as text; pull-up adds one, pull-down and any new category or sort
	 * order set it back to 1, and a failed load steps it back by one when above 1.
	 */
	private int currPage = 1;
	private List<PopwindowClassResource> popClassRes;
	private ListView lv_popclass;
	/**
	 * The one popup currently held, or null after an item choice or an inside touch closes it;
	 * onCheckedChanged shows whatever getPopupWindow has just built here.
	 */
	private PopupWindow popupWindow;
	private ListView lv_popsubclass;
	private PopwindowClassAdapter pca;
	private List<PopwindowLocationResource> popLocationRes;
	private List<PopwindowOrderResource> popOrderRes;
	private PopwindowLocationAdapter pla;
	private ListView lv_poporder;
	private PopwindowOrderAdapter poa;
	private ListView lv_poplocation;
	private ListView lv_popsublocation;
	/**
	 * Category id for every list request; "0" until a subcategory is picked in the class popup,
	 * after which pull-down and pull-up keep using the picked id.
	 */
	private String cate_id = "0";
	/**
	 * Sort order sent with every list request once one is picked, so later pages keep it.
	 */
	private String order_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation__merchantfrag);
		// 初始化请求数据
		initRequestData();
		// 初始化视图控件
		initView();
		initData();
	}
	/**
	 * 初始化请求数据内容
	 */
	private void initRequestData() {
		//构造数据模型对象
		MyRequestData mrd = new MyRequestData(cate_id,15, "scores", null, "null", 39.987734,116.320621, "null", currPage+"",
				null, App.sess_id, null, "0", null, order_type, null, null, null, null,null);
		// The model carries cate_id, currPage as text and order_type, so calling this after any of
		// them changes is what makes the next initData ask for the new page or filter; for
		// example, after two pull-ups currPage 3 goes into the JSON as "3".
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "scores", "null", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		// Base64.DEFAULT output can hold '+', '/', '=' and line breaks, so the result goes through
		// App.urlEncode before being appended to App.baseUrl with the fixed query parameters.
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);

		requestUrl = App.baseUrl + hprdAfterBase64Url+"&i_type="+hprda.getI_type()+"&r_type="+hprda.getR_type()+"&ctl="+hprda.getCtl()+"&act="+hprda.getAct()+"&from="+hprda.getFrom()+"&dev_type="+hprda.getDev_type();

	}
	/**
	 * Builds requestUrl the same way as initRequestData but from a model the caller prepares, and
	 * with "store" as the third MyRequestDataAfter argument where initRequestData passes "scores";
	 * later pull-ups and pull-downs go back through initRequestData.
	 */
	private void initOrderRequestData(MyRequestData mrd) {
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "store", "null", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);

		requestUrl = App.baseUrl + hprdAfterBase64Url+"&i_type="+hprda.getI_type()+"&r_type="+hprda.getR_type()+"&ctl="+hprda.getCtl()+"&act="+hprda.getAct()+"&from="+hprda.getFrom()+"&dev_type="+hprda.getDev_type();
		
	}
	/**
	 * Each call registers the checkbox listeners again and sends one request to the current
	 * requestUrl, so requestUrl must already be built and initView must already have created
	 * totalList and pullto_listView.
	 */
	private void initData() {
		tv_title.setText("积分商品");
		cb_class.setOnCheckedChangeListener(this);
		cb_location.setOnCheckedChangeListener(this);
		cb_order.setOnCheckedChangeListener(this);
		App.logMessage("TAG","requestUrl---->"+requestUrl);
		// 获取积分商品数据
		NetXUtils.getJson(this, requestUrl, new NetXUtils.NetState() {
			// Holders for the parsed response, reassigned on every successful callback.
			JSONObject jo;
			JSONArray itemJa;
			JSONArray quanJa;
			JSONArray navsJa;
			JSONArray bcateJa;

			@Override
			public void ok(String data) {
				try {
					App.logMessage("TAG","requestUrl---->"+requestUrl);
					App.logMessage("TAG","data---->"+data);
					//list
					jo = new JSONObject(data);
					// All four arrays are read before anything is parsed, so a response missing
					// any of item, bcate_list, brand_list or navs throws JSONException and leaves
					// totalList and the popup lists as they were.
					itemJa = jo.getJSONArray("item");
					//class
					bcateJa = jo.getJSONArray("bcate_list");
					
					quanJa = jo.getJSONArray("brand_list");
					navsJa = jo.getJSONArray("navs");
					Gson gson = new Gson();
					TypeToken<List<HomepageIntegral>> slToken = new TypeToken<List<HomepageIntegral>>() {};
					Type slType = slToken.getType();
					List<HomepageIntegral> hpslbs = gson.fromJson(itemJa.toString(), slType);
					// An empty page still ends the refresh and rebinds the list; it only adds the
					// toast.
					if(hpslbs.size()==0){
						App.toastMessage(IntegralListActivity.this, "没有更多数据了");
					}
					// Only reached after a successful parse; the error callback ends the refresh
					// itself, and a JSONException leaves the refresh state unchanged.
					pullto_listView.onRefreshComplete();
					// Appending rather than replacing keeps earlier pages, so after pages 1 and 2
					// the adapter shows both pages' items in order.
					totalList.addAll(hpslbs);
					initSupperList(totalList);
					//class
			 		TypeToken<List<PopwindowClassResource>> bcateToken = new TypeToken<List<PopwindowClassResource>>() {};
					// The popup lists are replaced by those of the latest successful response, and
					// any popup opened later is built from them.
					Type bcateType = bcateToken.getType();
					popClassRes = gson.fromJson(bcateJa.toString(), bcateType);
					
					//location
					TypeToken<List<PopwindowLocationResource>> quanToken = new TypeToken<List<PopwindowLocationResource>>() {};
					Type quanType = quanToken.getType();
					popLocationRes = gson.fromJson(quanJa.toString(), quanType);
					//order
					TypeToken<List<PopwindowOrderResource>> navsToken = new TypeToken<List<PopwindowOrderResource>>() {};
					Type navsType = navsToken.getType();
					popOrderRes = gson.fromJson(navsJa.toString(), navsType);
					
				} catch (JSONException e) {
					e.printStackTrace();
					App.logMessage("TAG","JSONException---->JSONException");
				}

			}

			@Override
			public void error(String s) {
				App.logMessage("TAG","NetXUtils---->error");
				// A failed pull-up steps the page back, so the next one asks for it again.
				if (currPage > 1) {
					currPage--;
				}
				pullto_listView.onRefreshComplete();
				App.toastMessage(IntegralListActivity.this, "加载失败");
			}
		});

	}
	/**
	 * Fills the category popup: tapping a top-level row highlights it and shows its subcategories
	 * in the second list, and tapping a subcategory applies it as the filter.
	 */
	protected void initPopClassList(View view) {
		lv_popclass = ((ListView)view.findViewById(R.id.lv_popwindow_class));
		lv_popsubclass = ((ListView)view.findViewById(R.id.lv_popwindow_subclass));
		pca = new PopwindowClassAdapter(popClassRes,this);
		lv_popclass.setAdapter(pca);
		lv_popclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final PopwindowClassResource pr = popClassRes.get(position);
				final List<PopwindowClassResource.SubResource> list = pr.getBcate_type();
				PopwindowSubClassAdapter psca = new PopwindowSubClassAdapter(list,IntegralListActivity.this);
				pca.setSelectItem(position);
				pca.notifyDataSetInvalidated();
				lv_popsubclass.setAdapter(psca);
				lv_popsubclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The picked subcategory's id becomes the filter; an entry named "全部"
						// labels the checkbox with its parent's name instead of its own.
						cate_id = list.get(arg2).getId();
						String name = list.get(arg2).getName();
						if(name.equals("全部")){
							cb_class.setText(pr.getName());
						}else{
							cb_class.setText(name);
						}
						// URL first (page 1 for the new category), then views (new empty
						// totalList), then the request that uses both.
						currPage = 1;
						initRequestData();
						initView();
						initData();
						popupWindow.dismiss();
						// Unchecking fires onCheckedChanged with false, which opens nothing;
						// popupWindow is then cleared so getPopupWindow has no stale popup to
						// dismiss.
						cb_class.setChecked(false);
						popupWindow=null;
					}
				});
			}
		});

	}
	/**
	 * Fills the sort-order popup; a tap stores the row's code in order_type and reloads from page
	 * 1, passing "1" as the page text directly rather than reading currPage.
	 */
	protected void initPopOrderList(View view) {
		lv_poporder = ((ListView)view.findViewById(R.id.lv_popwindow_order));
		poa = new PopwindowOrderAdapter(popOrderRes,this);
		lv_poporder.setAdapter(poa);
		lv_poporder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				PopwindowOrderResource por = popOrderRes.get(position);
				order_type = por.getCode();
				// Starts again at page 1 with the current cate_id; later pages keep the order.
				currPage = 1;
				MyRequestData mrd = new MyRequestData(cate_id,15, "scores", null, "null", 39.987734,116.320621, "null", "1",
						null, App.sess_id, null, "0", null, order_type, null, null, null, null,null);
				initOrderRequestData(mrd);
				initView();
				initData();
				popupWindow.dismiss();
				cb_order.setChecked(false);
				popupWindow=null;
			}
		});

	}
	/**
	 * Fills the location popup with two levels like the class popup, but a subarea tap only closes
	 * the popup and unchecks the box; it sets no request field, so the list is not reloaded.
	 */
	protected void initPopLocationList(View view) {
		lv_poplocation = ((ListView)view.findViewById(R.id.lv_popwindow_location));
		lv_popsublocation = ((ListView)view.findViewById(R.id.lv_popwindow_sublocation));
		pla = new PopwindowLocationAdapter(popLocationRes,this);
		lv_poplocation.setAdapter(pla);
		lv_poplocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PopwindowLocationResource pr = popLocationRes.get(position);
				List<PopwindowLocationResource.SubQuan> list = pr.getQuan_sub();
				PopwindowSubQuanAdapter psca = new PopwindowSubQuanAdapter(list,IntegralListActivity.this);
				lv_popsublocation.setAdapter(psca);
				lv_popsublocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						popupWindow.dismiss();
						cb_location.setChecked(false);
						popupWindow=null;
					}
				});
			}
		});

	}
	/**
	 * A new adapter is set on every call over the same list object that the click listener reads,
	 * so the shown rows and the clicked item come from one list.
	 */
	protected void initSupperList(final List<HomepageIntegral> hpslbs) {
		IntegralListAdapter mila = new IntegralListAdapter(hpslbs,this);
		lv_show.setAdapter(mila);
		lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent i = new Intent(IntegralListActivity.this, IntegraDeailActivity.class);
				// The pull-to-refresh header is row 0, so row position is item position - 1.
				i.putExtra("id", hpslbs.get(position - 1).getId());
				startActivity(i);
			}
		});

	}
	/**
	 * Looks up the views again and starts a new empty totalList; the refresh listeners registered
	 * here change currPage before rebuilding the URL and loading.
	 */
	private void initView() {
		View back_view = findViewById(R.id.img_back);
		back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 iv_lvempty = (ImageView)findViewById(R.id.iv_merchant_lvempty);
		cb_location = (CheckBox) findViewById(R.id.checkbox_location);
		cb_class = (CheckBox) findViewById(R.id.checkbox_class);
		cb_order = (CheckBox) findViewById(R.id.checkbox_order);
		tv_title = (TextView) findViewById(R.id.textView_merchant_title);
		tv_location = (TextView) findViewById(R.id.textView_merchant_location);
		btn_location = (Button)findViewById(R.id.btn_merchant_location);
		totalList = new ArrayList<HomepageIntegral>();
		pullto_listView = (PullToRefreshListView) findViewById(R.id.lv_merchant_show);
		// BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
		pullto_listView.setMode(PullToRefreshBase.Mode.BOTH);
		pullto_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currPage = 1;
				// Clearing before the request means page 1's items replace everything shown.
				totalList.clear();
				initRequestData();
				initData();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The URL is rebuilt from cate_id, order_type and the new page number.
				currPage++;
				initRequestData();
				initData();
			}
		});
		lv_show = pullto_listView.getRefreshableView();
	}
	/**
	 * If a popup is still held (closed by a touch outside or the back key), it is dismissed, and a
	 * new one is always built for the flag; the caller shows it.
	 */
	private void getPopupWindow(int flag){
			if(null != popupWindow){
				popupWindow.dismiss();
			}
			initPopupWindow(flag);
	}
	/**
	 * Flag 1 builds the class popup, 2 the location popup and 3 the order popup, each with its
	 * list handlers attached before the PopupWindow is created; the window is focusable, full
	 * width and as tall as its content.
	 */
	protected void initPopupWindow(int flag) {

		// 获取PopupWindow的显示视图
		View popupWindow_view = null;
		switch(flag){
		case 1:
			// 加载listView布局
			popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popupwindow_class, null, false);
			//初化始popupWindow里面的控件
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
		}
		// Creating the PopupWindow
		popupWindow = new PopupWindow(popupWindow_view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// Touches that reach the popup's root view, rather than being taken by its lists, close it
		// and uncheck all three boxes; returning false lets the view handle the event as usual.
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
	/**
	 * Keeps the three checkboxes mutually exclusive: checking one unchecks the other two, whose
	 * own callbacks then see false and do nothing, and shows the matching popup below the checked
	 * box; unchecking a box opens nothing here.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.checkbox_class:
			if(cb_class.isChecked()){
				cb_location.setChecked(false);
				cb_order.setChecked(false);
				getPopupWindow(1);
				popupWindow.showAsDropDown(cb_class);
			}
			break;
		case R.id.checkbox_location:
			if(cb_location.isChecked()){
				cb_class.setChecked(false);
				cb_order.setChecked(false);
				getPopupWindow(2);
				popupWindow.showAsDropDown(cb_location);
			}
			break;
		case R.id.checkbox_order:
			if(cb_order.isChecked()){
				cb_class.setChecked(false);
				cb_location.setChecked(false);
				getPopupWindow(3);
				popupWindow.showAsDropDown(cb_order);
			}
			break;
		}

	}

}
