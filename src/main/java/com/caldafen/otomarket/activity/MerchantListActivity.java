/*
 * Shows a paged, pull-to-refresh list of stores with three drop-down popups that filter by class,
 * area and sort order. Each load first builds requestUrl from the current class ids, page and sort
 * order. initData then fetches that URL, appends the returned stores to totalList and replaces the
 * class, area and order lists the popups read. Pull-down, a new sub-class or a new sort order
 * clear the list and restart at page 1, while pull-up keeps the list and asks for the next page.
 * The three check boxes act as tabs: checking one unchecks the others and opens its popup. Tapping
 * a store opens MerchantDetailActivity with that store's id.
 */
package com.caldafen.otomarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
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
 * Registers itself in initData as the listener of the three filter check boxes, so
 * onCheckedChanged below handles all of them.
 */
public class MerchantListActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Page number sent with each list request. It is 1 at start, after pull-down and after a new
	 * class or sort order, and pull-up increments it; a failed request steps it back.
	 */
	private int currPage = 1;// 页数
	
	private Button btn_back;
	private CheckBox cb_location, cb_class , cb_order;
	private TextView tv_title;
	private TextView tv_location;
	private Button btn_location;
	private View v;

	private PullToRefreshListView pullto_listView;
	private ListView lv_show;

	private ImageView iv_lvempty;

	/**
	 * The list adapter is built on this same list object. Starting over clears it, and each
	 * response appends to it.
	 */
	private List<HomePageSupperList> totalList;// 门店列表集合
	private PopupWindow popupWindow;// 弹出窗体

	private ListView lv_popclass;//一级分类列表
	private ListView lv_popsubclass;//二级分类列表
	private ListView lv_popsublocation;//二级地区列表
	private ListView lv_poplocation;//一级地区列表
	private ListView lv_poporder;//排序列表
	
	/**
	 * These three lists are replaced by each successful response and are read only when a popup is
	 * built, so a popup shows the lists from the latest response.
	 */
	private List<PopwindowClassResource> popClassRes;//一级分类对象结果集合
	private List<PopwindowLocationResource> popLocationRes;//地理位置结果集合
	private List<PopwindowOrderResource> popOrderRes;//排序结果集合
	
	/**
	 * Set by initRequestData or initOrderRequestData, and read by initData when it starts a
	 * request, so it must be rebuilt before each initData call.
	 */
	private String requestUrl;//请求接口地址
	
	//分类的id默认值
	private String cate_id = "0";
	/**
	 * cate_id and t_id both start at "0" and take the ids of the sub-class picked in the class
	 * popup. Every later request carries them, including pull-ups.
	 */
	private String t_id ="0";
	/**
	 * Sort order picked in the order popup (null until then). It goes into every later list
	 * request, so the next pages keep the order.
	 */
	private String order_type;
	
	/**
	 * pca is kept in a field so the first-level click handler can mark the tapped row on the same
	 * adapter.
	 */
	private PopwindowClassAdapter pca;
	private PopwindowOrderAdapter poa;
	private PopwindowLocationAdapter pla;
	
	private LayoutInflater layInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order of the calls below matters. initData reads the requestUrl set by
		// initRequestData, and it uses the check boxes, list view and totalList created in
		// initView.
		setContentView(R.layout.activity_navigation__merchantfrag);
		
		//初始化带参数的url
		initRequestData();
		//初始化控件
		initView();
		//初始化数据
		initData();
		
		
	}

	/**
	 * 初始化分页请求时使用的url
	 */
	private void initRequestData(){
		//第一个请求接口的参数实体类
		MyRequestData mrd = new MyRequestData(
				cate_id, 
				15, 
				"stores", 
				null, 
				"null", 
				39.987734, 
				116.320621, 
				"null", 	
				currPage+"", 
				"0", 
				App.sess_id, 
				t_id, 
				null, 
				null, 
				order_type, 
				null, 
				null, 
				null, 
				null, 
				null
			);
		//第二个请求接口的参数实体类
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "store", "null", "app", "android");
		// The JSON built from the request fields is Base64-encoded. Base64.DEFAULT wraps long
		// output with line breaks and ends it with a newline. That text then passes through
		// App.urlEncode before being appended to App.baseUrl.
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		// The i_type, r_type, ctl, act, from and dev_type values come from the fixed
		// MyRequestDataAfter above, so only the encoded part differs from one request to the next.
		requestUrl = App.baseUrl+hprdAfterBase64Url
						+"&i_type="		+	hprda.getI_type()
						+"&r_type="		+	hprda.getR_type()
						+"&ctl="		+	hprda.getCtl()
						+"&act="		+	hprda.getAct()
						+"&from="		+	hprda.getFrom()
						+"&dev_type="	+	hprda.getDev_type();
		// Logs the JSON before encoding, which is the only readable form of the request
		// parameters.
		App.logMessage("TAG", "hprdBeforeBase64---->"+hprdBeforeBase64);
	}
	
	/**
	 * 初始化排序请求时使用的url
	 */
	private void initOrderRequestData(MyRequestData mrd){
		//第二个请求接口的参数实体类
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "store", "null", "app", "android");
		// Same encoding as initRequestData, but the class, page and order are whatever the caller
		// put in mrd.
		String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		requestUrl = App.baseUrl+hprdAfterBase64Url
						+"&i_type="		+	hprda.getI_type()
						+"&r_type="		+	hprda.getR_type()
						+"&ctl="		+	hprda.getCtl()
						+"&act="		+	hprda.getAct()
						+"&from="		+	hprda.getFrom()
						+"&dev_type="	+	hprda.getDev_type();
	}
	
	private void initData(){
		//设置选择框选中事件的监听器
		cb_class.setOnCheckedChangeListener(this);
		// These registrations run again on every load. Setting the same listener again replaces
		// the earlier one, so each box still has exactly one listener.
		cb_location.setOnCheckedChangeListener(this);
		cb_order.setOnCheckedChangeListener(this);
		
		//执行数据请求操作并解析
		NetXUtils.getJson(this,requestUrl, new NetXUtils.NetState() {
			// Each initData call creates a new callback object, so these fields hold the parsed
			// arrays of one response only.
			JSONObject jo;
			JSONArray itemJa;
			JSONArray bcateJa;
			JSONArray quanJa;
			JSONArray navsJa;
			@Override
			public void ok(String data) {
				try {
					jo = new JSONObject(data);
					// All four arrays must be present. A missing key throws JSONException, and the
					// catch below prints it, leaving totalList and the popup lists as they were.
					itemJa = jo.getJSONArray("item");
					bcateJa = jo.getJSONArray("bcate_list");
					quanJa = jo.getJSONArray("quan_list");
					navsJa = jo.getJSONArray("navs");

					//解析门店列表
					Gson gson = new Gson();
					TypeToken<List<HomePageSupperList>> slToken = new TypeToken<List<HomePageSupperList>>() {
					};
					Type slType = slToken.getType();
					List<HomePageSupperList> hpslbs = gson.fromJson(itemJa.toString(),slType);
					// An empty page is not treated as an error. The toast is shown, and the list
					// is still redrawn from totalList unchanged.
					if(hpslbs.size() == 0){
						App.toastMessage(MerchantListActivity.this, "没有更多数据了");
					}
					// Ends the pull animation for both directions before the new rows are added
					// and shown.
					pullto_listView.onRefreshComplete();
					// Rows are appended, so after a pull-up the new page follows the pages already
					// shown. Every path that starts over clears totalList before calling initData.
					totalList.addAll(hpslbs);
					//适配门店列表
					initSupperList(totalList);
					
					//解析一级分类列表
					TypeToken<List<PopwindowClassResource>> bcateToken = new TypeToken<List<PopwindowClassResource>>(){};
					Type bcateType = bcateToken.getType();
					// The popup sources are replaced even on a pull-up response, so they always
					// match the last successful request.
					popClassRes = gson.fromJson(bcateJa.toString(), bcateType);
					
					//解析地理位置
					TypeToken<List<PopwindowLocationResource>> quanToken = new TypeToken<List<PopwindowLocationResource>>(){};
					Type quanType = quanToken.getType();
					popLocationRes = gson.fromJson(quanJa.toString(), quanType);
					
					//解析排序方式
					TypeToken<List<PopwindowOrderResource>> navsToken = new TypeToken<List<PopwindowOrderResource>>(){};
					Type navsType = navsToken.getType();
					popOrderRes = gson.fromJson(navsJa.toString(), navsType);
				} catch (JSONException e) {
					e.printStackTrace();
				}		
				
			}
			@Override
			public void error(String message) {
				App.logMessage("-TAG", message);
				// A failed pull-up steps the page back, so the next one asks for it again.
				if (currPage > 1) {
					currPage--;
				}
				pullto_listView.onRefreshComplete();
				App.toastMessage(MerchantListActivity.this, "加载失败");
			}
		});
		
	}
	
	/**
	 *  初始化分类的PopupWindow
	 */
	protected void initPopClassList(View view) {
		// Runs each time the class popup is built. The adapter gets popClassRes as left by the
		// last response.
		lv_popclass = (ListView) view.findViewById(R.id.lv_popwindow_class);
		lv_popsubclass = (ListView) view.findViewById(R.id.lv_popwindow_subclass);
		//适配一级分类数据
		pca = new PopwindowClassAdapter(popClassRes, this);
		lv_popclass.setAdapter(pca);
		
		//设置一级分类监听器
		lv_popclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//根据此对象得到二级分类的集合
				final PopwindowClassResource pr = popClassRes.get(position);
				// The second-level list comes from the tapped first-level item. It is final so the
				// inner click handler can read it.
				final List<PopwindowClassResource.SubResource> list = pr.getBcate_type();
				
				//设置数据源
				PopwindowSubClassAdapter psca = new PopwindowSubClassAdapter(
						list, MerchantListActivity.this);
				//通过此方法达到一级列表的点击效果
				pca.setSelectItem(position);
				// setSelectItem followed by invalidation redraws the first-level rows so that the
				// tapped item is marked.
				pca.notifyDataSetInvalidated();
				
				// Every first-level tap installs a new adapter and a new click handler on the
				// second-level list.
				lv_popsubclass.setAdapter(psca);
				//为二级分类设置监听器
				lv_popsubclass
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								//获得二级分类 的id
								cate_id = list.get(position)
										.getCate_id();
								//获得二级分类的t_id
								t_id = list.get(position).getId();
								String name = list.get(position).getName();
								// A sub-class named "全部" labels the box with its parent's name.
								// Any other sub-class labels the box with its own name.
								if(name.equals("全部")){
									cb_class.setText(pr.getName());
								}else{
									cb_class.setText(name);
								}
								//重新构建请求接口的url，新的分类从第1页开始
								currPage = 1;
								// The list is emptied before the URL is rebuilt, so page 1 of the
								// new class replaces the old rows instead of being appended after
								// them.
								totalList.clear();
								initRequestData();
								//调用初始化数据的方法   
								initData();
								//点击二级列表后的的操作
								popupWindow.dismiss();
								// Unchecking the box calls onCheckedChanged, which does nothing
								// for an unchecked box. Clearing popupWindow afterwards keeps
								// getPopupWindow from dismissing this window again.
								cb_class.setChecked(false);
								popupWindow = null;
							}
						});

			}
		});

	}
	/**
	 * 初始化排序的PopupWindow
	 */
	protected void initPopOrderList(View view) {
		lv_poporder = (ListView) view.findViewById(R.id.lv_popwindow_order);
		
		//适配排序数据
		poa = new PopwindowOrderAdapter(popOrderRes, this);
		lv_poporder.setAdapter(poa);
		
		//设置点击事件监听器
		lv_poporder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//根据点击的位置获得排序对象
				PopwindowOrderResource por = popOrderRes.get(position);
				//获得该对象的排序代码，之后的分页也按它排序
				order_type = por.getCode();
				
				// Same fields as initRequestData: the new order starts again at page 1.
				currPage = 1;
				// Holds the same fields initRequestData uses, with the page written as 1 to match
				// the reset above. Because order_type is now set, later pull-ups built by
				// initRequestData keep this order.
				MyRequestData mrd = new MyRequestData(
						cate_id, 
						15, 
						"stores", 
						null, 
						"null", 
						39.987734, 
						116.320621, 
						"null", 
						1+"", 
						"0", 
						App.sess_id, 
						t_id, 
						null, 
						null, 
						order_type, 
						null, 
						null, 
						null, 
						null, 
						null);
				
				//初始化请求接口的url
				totalList.clear();
				// initOrderRequestData encodes this mrd into requestUrl, which the initData call
				// below then fetches.
				initOrderRequestData(mrd);
				//调用初始化数据的方法 
				initData();
				//点击排序列表后的操作
				popupWindow.dismiss();
				cb_order.setChecked(false);
				popupWindow = null;
				
			}
		});
		
	
	}
	/**
	 * 初始化地理位置的PopupWindow
	 */
	protected void initPopLocationList(View view) {
		//一级列表
		lv_poplocation = (ListView) view
				.findViewById(R.id.lv_popwindow_location);
		//二级列表
		lv_popsublocation = (ListView) view
				.findViewById(R.id.lv_popwindow_sublocation);
		//适配一级列表
		pla = new PopwindowLocationAdapter(popLocationRes, this);
		lv_poplocation.setAdapter(pla);
		//给一级列表设置事件监听器
		lv_poplocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						//获得详细地理位置集合用于适配二级列表
						PopwindowLocationResource pr = popLocationRes
								.get(position);
						// The second-level area list comes from the tapped first-level area. It is
						// final so the inner handler can use it.
						final List<PopwindowLocationResource.SubQuan> list = pr.getQuan_sub();
						//适配二级列表数据
						PopwindowSubQuanAdapter psca = new PopwindowSubQuanAdapter(
								list, MerchantListActivity.this);
						
						lv_popsublocation.setAdapter(psca);
						//设置二级列表的事件监听器
						lv_popsublocation
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									// Picking a sub-area only closes the popup and unchecks the
									// box. cate_id, t_id, the page and requestUrl stay as they
									// were, and no request is made.
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										//点击二级列表后的的操作
										popupWindow.dismiss();
										cb_location.setChecked(false);
										popupWindow = null;
									}
								});
					}
				});

	}

	/**
	 * 初始化主界面门店列表
	 * 
	 * @param hpslbs
	 */
	protected void initSupperList(final List<HomePageSupperList> hpslbs) {
		// A new adapter is built on each response, using totalList itself. The pull-to-refresh
		// header is row 0, so a tap passes the store id of item position - 1 as "id".
		MerchantItemListAdapter mila = new MerchantItemListAdapter(hpslbs, this);
		lv_show.setAdapter(mila);
		lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent merchantI = new Intent(MerchantListActivity.this,
						MerchantDetailActivity.class);
				// Example: with the header at row 0, tapping the first store gives position 1,
				// which reads hpslbs.get(0).
				merchantI.putExtra("id",
						hpslbs.get(position - 1).getId());
				startActivity(merchantI);
			}
		});
		

	}

	private void initView() {
		// The back image finishes this activity and returns to the previous screen.
		View back_view = findViewById(R.id.img_back);
		back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MerchantListActivity.this.finish();
			}
		});
		// 列表为空时显示的图片
		iv_lvempty = (ImageView) findViewById(R.id.iv_merchant_lvempty);
		// 点击地理位置和分类旁边的选择框，显示PopupWindow
		cb_location = (CheckBox) findViewById(R.id.checkbox_location);
		cb_class = (CheckBox) findViewById(R.id.checkbox_class);
		cb_order = (CheckBox) findViewById(R.id.checkbox_order);
		// 设置title
		tv_title = (TextView) findViewById(R.id.textView_merchant_title);
		tv_title.setText("门店列表");
		// 左上角地址
		tv_location = (TextView) findViewById(R.id.textView_merchant_location);
		// 定位按钮
		btn_location = (Button) findViewById(R.id.btn_merchant_location);

		// 初始化门店列表的全局集合
		totalList = new ArrayList<>();
		pullto_listView = (PullToRefreshListView) findViewById(R.id.lv_merchant_show);
		// Mode.BOTH turns on both gestures: pull-down reloads from page 1, and pull-up loads the
		// next page.
		pullto_listView.setMode(PullToRefreshBase.Mode.BOTH);
		pullto_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Restart order: page 1, then an empty list, then a new URL, then the request.
				// initRequestData reads currPage, so the reset must come first.
				currPage = 1;
				totalList.clear();
				initRequestData();
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the URL is rebuilt. Example: with pages 1 and 2 shown,
				// currPage becomes 3 and the new rows are appended. If the request fails, error()
				// sets currPage back to 2.
				currPage++;
				initRequestData();
				initData();
			}
		});
		// 得到设置刷新后的listview
		lv_show = pullto_listView.getRefreshableView();

	}
	/**
	 * 获取PopupWindow对象的方法
	 * @param flag 标记要获取哪一类PopupWindow
	 */
	private void getPopupWindow(int flag) {
		// A popup still held (closed by the back key or a touch outside) is dismissed, and a new
		// one is always built for flag.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		initPopupWindow(flag);
	}
	
	
	/**
	 * Flags 1, 2 and 3 inflate the class, area and order layouts and wire up their lists. Each
	 * call builds a fresh view and a fresh PopupWindow.
	 */
	protected void initPopupWindow(int flag) {
		View popupWindow_view = null ;
		switch (flag) {
		case 1://分类列表
			// 获取分类弹窗布局的视图
			popupWindow_view = getLayoutInflater().inflate(
							R.layout.activity_popupwindow_class, null, false);
			//初始化分类列表
			initPopClassList(popupWindow_view);
			break;

		case 2://地区列表
			popupWindow_view = getLayoutInflater().inflate(
					R.layout.activity_popwindow_location, null, false);
			initPopLocationList(popupWindow_view);			
			break;
		
		case 3://排序列表
			popupWindow_view = getLayoutInflater().inflate(
					R.layout.activity_popwindow_order, null, false);
			initPopOrderList(popupWindow_view);			
			break;
		}
		
		// The last argument makes the window focusable, so while it is shown it takes focus and
		// key input such as the back key.
		popupWindow = new PopupWindow(popupWindow_view,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that reaches the popup's root view, rather than being taken by a list
				// row, closes the popup and unchecks all three boxes. Returning false leaves the
				// event unconsumed.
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
		
		// Each case first unchecks the other two boxes, whose own callbacks then do nothing
		// because they are unchecked. Only then does it build and show the new popup. Unchecking a
		// box does nothing here.
		switch (buttonView.getId()) {
		case R.id.checkbox_class:
			if(cb_class.isChecked()){
				cb_location.setChecked(false);
				cb_order.setChecked(false);
				getPopupWindow(1);
				// All three popups drop down below cb_class, whichever box opened them.
				popupWindow.showAsDropDown(cb_class);
			}
			break;
		case R.id.checkbox_location:
			if(cb_location.isChecked()){
				cb_class.setChecked(false);
				cb_order.setChecked(false);
				getPopupWindow(2);
				popupWindow.showAsDropDown(cb_class);
			}
			break;
		case R.id.checkbox_order:
			if(cb_order.isChecked()){
				cb_class.setChecked(false);
				cb_location.setChecked(false);
				getPopupWindow(3);
				popupWindow.showAsDropDown(cb_class);
			}
			break;
		}
	}	
}
