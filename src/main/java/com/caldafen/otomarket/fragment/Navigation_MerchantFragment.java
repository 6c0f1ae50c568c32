/*
 * Shows a paged, pull-to-refresh list of stores fetched from the server, and lets the user narrow
 * it by category or re-sort it through drop-down popups opened from three check boxes. A request
 * is set up by changing cate_id, t_id, order_type or currPage, then calling initRequestData or
 * initOrderRequestData to rebuild requestUrl, then initData to fetch it. Each reply is appended to
 * totalList and also replaces the data lists the popups are built from. The check boxes act as
 * exclusive tabs: checking one unchecks the others and shows a newly built popup below it. A
 * choice in a popup dismisses it, unchecks its box and clears popupWindow.
 */
package com.caldafen.otomarket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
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

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.MerchantDetailActivity;
import com.caldafen.otomarket.adapter.MerchantItemListAdapter;
import com.caldafen.otomarket.adapter.PopwindowClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowLocationAdapter;
import com.caldafen.otomarket.adapter.PopwindowOrderAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubQuanAdapter;
import com.caldafen.otomarket.bean.HomePageSupperList;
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
 * 导航栏   商家的片段类
 */



public class Navigation_MerchantFragment extends Fragment implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Popup kinds passed to getPopupWindow and initPopupWindow. Any other value leaves the popup
	 * view null.
	 */
	protected static final int POPUPWINDOW_CLASS = 1;
	protected static final int POPUPWINDOW_LOCATION = 2;
	protected static final int POPUPWINDOW_ORDER = 3;
	
	private CheckBox cb_location;
	
	private CheckBox cb_order;
	
	private CheckBox cb_class;
	
	private TextView tv_location;
	
	private TextView tv_title;
	
	private Button btn_location;
	
	private ListView lv_show;
	
	/**
	 * The popup on screen, or null once a choice or a touch on its root has closed it;
	 * getPopupWindow replaces it each time a box is checked.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * Root view inflated in onCreateView; initView looks up every child view from it.
	 */
	private View v;
	
	/**
	 * 显示商家数据的list集合
	 */
	private List<HomePageSupperList> totalList;
	
	/**
	 * One-based page number sent with the list request. Pulling up increments it, and a failed
	 * request steps it back; pulling down or picking a category or an order resets it to 1.
	 */
	private int currPage = 1;
	
	/**
	 * 与品牌类别有关系
	 */
	private String cate_id = "0";
	
	/**
	 * 与品牌子分类有关系
	 */
	private String t_id = "0";
	
	/**
	 * Sort code taken from the chosen order entry; null until one is picked, and passed as it is
	 * into each request.
	 */
	private String order_type;
	
	/**
	 * 与请求数据有关系
	 */
	private String requestUrl;
	
	/**
	 * Image set as the list's empty view, which ListView shows in place of the list while its
	 * adapter has no rows.
	 */
	private ImageView iv_lvempty;
	
	/**
	 * 品牌类别列表
	 */
	private ListView lv_popclass;
	/**
	 * 品牌子类列表
	 */
	private ListView lv_popsubclass;
	
	private ListView lv_poplocation;
	
	private ListView lv_popsublocation;
	
	private ListView lv_poporder;
	
	private PullToRefreshListView pullto_listView;
	
	/**
	 * Each of the three popup lists is replaced by every successful reply; before the first reply
	 * they are null, and a popup built then gets a null list.
	 */
	private List<PopwindowClassResource> popClassRes;
	
	private List<PopwindowLocationResource> popLocationRes;

	private List<PopwindowOrderResource> popOrderRes;
	
	private PopwindowClassAdapter pca;
	
	private PopwindowOrderAdapter poa;
	
	private PopwindowLocationAdapter pla;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before initData, since initData uses the check boxes and
		// pullto_listView, and initRequestData must run first so requestUrl is set when initData
		// reads it.
		v = inflater.inflate(R.layout.activity_navigation__merchantfrag, container, false);
		initRequestData();
		initView();
		initData();
		return v;
	}

	//初始化网络请求数据的数据
	private void initRequestData() {
		// Builds the request from the current cate_id, t_id, order_type and currPage, so callers
		// change those fields first and then call this. The coordinates are fixed in every request.
		MyRequestData mrd = new MyRequestData(cate_id, 15, "stores", null, "null", 39.987734, 
				116.320621, "null", currPage+"", "0", App.sess_id, t_id, null, null, order_type, null, null, null, null, null);
		// These values are not part of the encoded JSON; they are appended as plain query
		// parameters after it.
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "store", "null", "app", "android");
		
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		
		// With Base64.DEFAULT the output can hold '+', '/', '=' and line breaks, so it is
		// URL-encoded on the next step before going into the query string.
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		
		requestUrl = App.baseUrl+hprdAfterBase64Url+"&i_type="+hprda.getI_type()+
				"&r_type="+hprda.getR_type()+"&ctl="+hprda.getCtl()+"&act="+hprda.getAct()+
				"&from="+hprda.getFrom()+"&dev_type="+hprda.getDev_type();
	}
	
	//初始化网络请求数据的数据
	private void initOrderRequestData() {
		// Same as initRequestData except that the page is fixed to "1" instead of taken from
		// currPage.
		MyRequestData mrd = new MyRequestData(cate_id, 15, "stores", null, "null", 39.987734, 
				116.320621, "null", "1", "0", App.sess_id, t_id, null, null, order_type, null, null, null, null, null);
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "store", "null", "app", "android");
		
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		
		requestUrl = App.baseUrl+hprdAfterBase64Url+"&i_type="+hprda.getI_type()+
				"&r_type="+hprda.getR_type()+"&ctl="+hprda.getCtl()+"&act="+hprda.getAct()+
				"&from="+hprda.getFrom()+"&dev_type="+hprda.getDev_type();
	}
	
	/**
	 * 联网请求网络数据
	 */
	private void initData(){
		// The listeners are set again on every fetch; each call replaces the previous listener, so
		// none is added twice.
		cb_class.setOnCheckedChangeListener(this);
		cb_location.setOnCheckedChangeListener(this);
		cb_order.setOnCheckedChangeListener(this);
		// The fetch is asynchronous: exactly one of ok or error runs later, and the fields it uses
		// may have changed since this call.
		NetXUtils.getJson(getActivity(),requestUrl, new NetXUtils.NetState() {
			JSONArray itemJa;
			JSONArray bcateJa;
			JSONArray quanJa;
			JSONArray navsJa;
			JSONObject jo;
			@Override
			public void ok(String data) {
				// 界面已关闭时不再处理回复
				if (getActivity() == null) {
					return;
				}
				try {
					pullto_listView.onRefreshComplete();
					App.logMessage("TAG", "requestUrl---:"+requestUrl);
					// The reply must be an object holding the arrays item, bcate_list, quan_list
					// and navs; if any is missing a JSONException is thrown and caught below,
					// leaving the list and the popup data as they were.
					jo = new JSONObject(data);
					itemJa = jo.getJSONArray("item");
					bcateJa = jo.getJSONArray("bcate_list");
					quanJa = jo.getJSONArray("quan_list");
					navsJa = jo.getJSONArray("navs");
						Gson gson = new Gson();
						//获取列表条目
						TypeToken<List<HomePageSupperList>> slToken = new TypeToken<List<HomePageSupperList>>() {};
						Type slType = slToken.getType();
						List<HomePageSupperList> hpslbs = gson.fromJson(itemJa.toString(), slType);
						// An empty page shows a notice but still goes on to rebuild the list and
						// refresh the popup data.
						if(hpslbs.size()==0){
							App.toastMessage(getActivity(),"没有更多数据了");
						}
						pullto_listView.onRefreshComplete();
						// Rows are appended, so pages build up; callers that start over clear
						// totalList first. For example, a first reply of 10 rows followed by a
						// pull-up reply of 10 leaves 20 rows.
						totalList.addAll(hpslbs);
						// A new adapter is set on each reply, so the list redraws from the first
						// row.
						initSupperList(totalList);
						//获取筛选-品牌类别-品牌子类
						TypeToken<List<PopwindowClassResource>> bcateToken = new TypeToken<List<PopwindowClassResource>>() {};
						Type bcateType = bcateToken.getType();
						// Filled from the reply, so a popup built after this shows the server's
						// latest categories.
						popClassRes = gson.fromJson(bcateJa.toString(), bcateType);
						//获取筛选列表-地区-子地点
						TypeToken<List<PopwindowLocationResource>> quanToken = new TypeToken<List<PopwindowLocationResource>>() {};
						Type quanType = quanToken.getType();
						popLocationRes = gson.fromJson(quanJa.toString(), quanType);
						//获取筛选列表-排序
						TypeToken<List<PopwindowOrderResource>> navsToken = new TypeToken<List<PopwindowOrderResource>>() {};
						Type navsType = navsToken.getType();
						popOrderRes = gson.fromJson(navsJa.toString(), navsType);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
	
			@Override
			public void error(String s) {
				App.logMessage("-TAG", s);
				// A failed pull-up steps the page back, so the next one asks for it again.
				if (currPage > 1) {
					currPage--;
				}
				pullto_listView.onRefreshComplete();
				// The notice takes its context from the list view rather than from getActivity.
				App.toastMessage(pullto_listView.getContext(), "加载失败");
			}
		});
	}
	
	/**
	 * 初始化筛选页面的品牌类别列表
	 * @param view 
	 */
	protected void initPopClassList(View view) {
		lv_popclass = (ListView) view.findViewById(R.id.lv_popwindow_class);
		lv_popsubclass = (ListView) view.findViewById(R.id.lv_popwindow_subclass);
		
		pca = new PopwindowClassAdapter(popClassRes,getActivity());
		lv_popclass.setAdapter(pca);
		
		lv_popclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Kept final so the sub-list handler can still read the parent's name when
				// labelling the box.
				final PopwindowClassResource pr = popClassRes.get(position);
				final List<PopwindowClassResource.SubResource> list = pr.getBcate_type();
				PopwindowSubClassAdapter psca = new PopwindowSubClassAdapter(list, getActivity());
				// Marks the chosen category in the adapter, and invalidating the data makes the
				// list redraw with that mark.
				pca.setSelectItem(position);
				pca.notifyDataSetInvalidated();
				lv_popsubclass.setAdapter(psca);
				
				// The sub-list handler is replaced on every category click, so it always reads the
				// list of the category clicked last.
				lv_popsubclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						// Both ids come from the sub entry, so cate_id follows the sub entry
						// rather than the parent.
						cate_id = list.get(position).getCate_id();
						t_id = list.get(position).getId();
						String name = list.get(position).getName();
						// When the all-entry is picked the box shows the parent category's name,
						// otherwise the sub entry's name.
						if(name.equals("全部")){
							cb_class.setText(pr.getName());
						}else{
							cb_class.setText(name);
						}
						// Reset before initRequestData so the new request asks for page 1 and the
						// first reply fills an empty list.
						currPage = 1;
						totalList.clear();
						initRequestData();
						initData();
						popupWindow.dismiss();
						// Unchecking calls onCheckedChanged with isChecked false, which does
						// nothing, so no popup opens again.
						cb_class.setChecked(false);
						popupWindow = null;
						
					}
				});
			}
		});
		
	}
	
	/**
	 * 初始化筛选页面的排序方式列表
	 * @param view 
	 */
	protected void initPopOrderList(View view) {
		lv_poporder = (ListView) view.findViewById(R.id.lv_popwindow_order);
		
		poa = new PopwindowOrderAdapter(popOrderRes,getActivity());
		lv_poporder.setAdapter(poa);
		
		lv_poporder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PopwindowOrderResource por = popOrderRes.get(position);
				// order_type stays set, so later pull-ups, which use initRequestData, keep this
				// order.
				order_type = por.getCode();
				// The order request asks for page "1", and pulling up then pages on in this order.
				currPage = 1;
				totalList.clear();
				initOrderRequestData();
				initData();
				popupWindow.dismiss();
				cb_order.setChecked(false);
				popupWindow = null;
			}
			
		});
		
	}

	/**
	 * 初始化筛选页面的地点列表
	 * @param view 
	 */
	protected void initPopLocationList(View view) {
		lv_poplocation = (ListView) view.findViewById(R.id.lv_popwindow_location);
		lv_popsublocation = (ListView) view.findViewById(R.id.lv_popwindow_sublocation);
		
		pla = new PopwindowLocationAdapter(popLocationRes,getActivity());
		lv_poplocation.setAdapter(pla);
		lv_poplocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				PopwindowLocationResource pr = popLocationRes.get(position);
				// The sub-location list comes from the clicked area entry and is rebuilt on each
				// click.
				final List<PopwindowLocationResource.SubQuan> list = pr.getQuan_sub();
				PopwindowSubQuanAdapter psqa = new PopwindowSubQuanAdapter(list, getActivity());
				lv_popsublocation.setAdapter(psqa);
			
				lv_popsublocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {			
						
						// Picking a sub-location only closes the popup; cate_id, t_id and the list
						// stay as they were.
						popupWindow.dismiss();
						cb_location.setChecked(false);
						popupWindow = null;
						
					}
				});
			}
		});
		
	}


	/**
	 * 初始化商家首页的数据列表
	 * @param hpslbs 
	 */
	protected void initSupperList(final List<HomePageSupperList> hpslbs) {	
		// hpslbs is the same totalList object. The pull-to-refresh header is row 0, so row
		// position is item position - 1.
		MerchantItemListAdapter mila = new MerchantItemListAdapter(hpslbs, getActivity());
		lv_show.setAdapter(mila);
		lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent merchantI = new Intent(getActivity(),MerchantDetailActivity.class);
				// hpslbs is totalList, so the index reads the current rows, including those
				// appended since this adapter was set.
				merchantI.putExtra("id", hpslbs.get(position - 1).getId());//带商家Id参数过去
				startActivity(merchantI);
			}
		});
		lv_show.setEmptyView(iv_lvempty);
	}
	
	private void initView() {
		View back = v.findViewById(R.id.img_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back ends the host activity, not just this fragment.
				getActivity().finish();
			}
		});
		iv_lvempty = (ImageView) v.findViewById(R.id.iv_merchant_lvempty);
		cb_class = (CheckBox) v.findViewById(R.id.checkbox_class);
		cb_location = (CheckBox) v.findViewById(R.id.checkbox_location);
		cb_order = (CheckBox) v.findViewById(R.id.checkbox_order);
		tv_title = (TextView) v.findViewById(R.id.textView_merchant_title);
		tv_location = (TextView) v.findViewById(R.id.textView_merchant_location);
		btn_location = (Button) v.findViewById(R.id.btn_merchant_location);
		
		// Created once and later cleared or appended to, never replaced, so the adapters and click
		// handlers that hold it keep seeing the current rows.
		totalList = new ArrayList<HomePageSupperList>();//总的集合
		pullto_listView = (PullToRefreshListView) v.findViewById(R.id.lv_merchant_show);
		//设置下拉刷新与上拉加载更多
		pullto_listView.setMode(PullToRefreshBase.Mode.BOTH);//可以下拉刷新也可以上拉加载更多
		// Pulling down starts again from page 1 with the current filters; pulling up asks for the
		// next page, and error steps currPage back if that page fails.
		pullto_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				currPage = 1;
				totalList.clear();
				initRequestData();
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				++currPage;
				initRequestData();
				initData();
			}
		});
		// lv_show is the inner ListView that holds the store rows; the pull-to-refresh header
		// counts as its row 0.
		lv_show = pullto_listView.getRefreshableView();
	}
	
	private void getPopupWindow(int i) {
		// A popup still held (closed by the back key or a touch outside) is dismissed, and a new
		// one is always built for the requested kind.
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
		initPopupWindow(i);
	}

	/**
	 * 花样筛选之后--呈现popupWindow
	 * @param flag 
	 */
	protected void initPopupWindow(int flag) {
		View popupWindow_view = null;
		switch (flag) {
		case POPUPWINDOW_CLASS:
			popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.activity_popupwindow_class, null, false);
			initPopClassList(popupWindow_view);
			break;
		case POPUPWINDOW_LOCATION:
			popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.activity_popwindow_location, null, false);
			initPopLocationList(popupWindow_view);
			break;
		case POPUPWINDOW_ORDER:
			popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.activity_popwindow_order, null, false);
			initPopOrderList(popupWindow_view);
			break;
		}
		// The popup is focusable, so it takes key events such as the back key while shown.
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Any touch that reaches the popup's root view closes the popup and unchecks all three
		// boxes; returning false lets the touch carry on to other handlers.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if((popupWindow != null) && popupWindow.isShowing()){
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
		// Each box is handled only when it becomes checked. For example, checking the class box
		// while the order popup is open unchecks the order box, which does nothing; getPopupWindow
		// then dismisses the order popup and builds the class popup.
		switch(buttonView.getId()){
		case R.id.checkbox_class:
			if(cb_class.isChecked()){
				cb_location.setChecked(false);
				cb_order.setChecked(false);
				getPopupWindow(POPUPWINDOW_CLASS);
				// The popup is anchored just below the box that was checked.
				popupWindow.showAsDropDown(cb_class);
			}
			break;
		case R.id.checkbox_location:
			if(cb_location.isChecked()){
				cb_class.setChecked(false);
				cb_order.setChecked(false);
				getPopupWindow(POPUPWINDOW_LOCATION);
				popupWindow.showAsDropDown(cb_location);
			}
			break;
		case R.id.checkbox_order:
			if(cb_order.isChecked()){
				cb_class.setChecked(false);
				cb_location.setChecked(false);
				getPopupWindow(POPUPWINDOW_ORDER);
				popupWindow.showAsDropDown(cb_order);
			}
			break;
		}
	}

}
