/*
 * Shows a category's items in a pull-to-refresh grid, with a row of sub-category tabs built from
 * each server response. onCreate reads the category id and title from the launching intent, wires
 * pull-down to reload page 1 and pull-up to fetch the next page, then starts the first load.
 * loadData requests the current url, parses the reply with Gson, and then fills listDatas and
 * rebuilds the tabs. page, catid and url are shared state that pulls, tab clicks and the error
 * path update around each load. Tapping a grid item opens the detail screen, and the avatar opens
 * either the user info screen or the login screen.
 */
package cn.bratatec.guoguang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.adapter.VideoListAdapterCMS;
import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainListCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.utils.RoundImgUtilCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

public class LevelFirstActivityCMS2 extends FragmentActivity {

	private GridView mGridView;
	private ArrayList<MainListCMS> listDatas;
	private VideoListAdapterCMS listAdapter;
	private String catid;
	private String url;
	private String url_1 = "op=ggt_api&action=lists&catid=";
	private String url_2 = "&page=";
	/**
	 * Page number starting at 1; when it is 1, the next successful response replaces the list
	 * instead of appending to it.
	 */
	private int page =1;
	private RadioGroup rg;
	private HorizontalScrollView tab;
	private ArrayList<MainMenuCMS> top_menus;
	private Handler mHandler = new Handler();
	private TextView title;
	private String name;
	private PullToRefreshScrollView prsv;
	private ProgressDialog dialog;
	private ILoadingLayout layoutProxyDown;
	private ILoadingLayout layoutProxyUp;

	private int columnSelectIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_level_first2);
		catid = getIntent().getStringExtra("requestid");
		name = getIntent().getStringExtra("name");
		View findViewById = findViewById(R.id.back);
		findViewById.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Falls back to category 15 when the intent has no requestid or an empty one.
		if(TextUtils.isEmpty(catid)){catid = "15";}
		listDatas = new ArrayList<MainListCMS>();
		// initView must run first because it binds prsv and mGridView, which the following lines
		// dereference.
		initView();
		prsv.setMode(Mode.BOTH);
		layoutProxyDown = prsv.getLoadingLayoutProxy(true, false);
		layoutProxyDown.setPullLabel("下拉刷新");
		layoutProxyDown.setRefreshingLabel("正在刷新...");
		layoutProxyDown.setReleaseLabel("松开刷新");
		layoutProxyUp = prsv.getLoadingLayoutProxy(false, true);
		layoutProxyUp.setPullLabel("上拉加载更多");
		layoutProxyUp.setRefreshingLabel("正在加载...");
		layoutProxyUp.setReleaseLabel("松开加载");
		prsv.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				prsv.setRefreshing();
				// Pull-down restarts at page 1, so ok() clears listDatas before adding the fresh
				// results.
				page = 1;
				url = "http://api.example/api.php?" + url_1 + catid + url_2 + page;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Example: with catid 15 and page 2, this builds a url ending in catid=15&page=3;
				// error() steps page back to 2 if the request fails.
				page++;
				url = "http://api.example/api.php?" + url_1 + catid + url_2 + page;
				loadData();
			}
		});
		
		// The adapter is created before the first loadData because the ok callback uses
		// listAdapter. It shares the listDatas instance, so item clicks index the same list the
		// grid shows.
		listAdapter = new VideoListAdapterCMS(this, listDatas);
		mGridView.setAdapter(listAdapter);
		url = "http://api.example/api.php?"+ url_1 + catid + url_2 +page;
		loadData();
		
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(LevelFirstActivityCMS2.this,
						DetailActivityCMS.class);
				MainListCMS item = listDatas.get(position);
				intent.putExtra("id", item.getId());
				intent.putExtra("catid", item.getCatid());
				intent.putExtra("model", item.getModel());
				intent.putExtra("catname", item.getTitle());
				startActivity(intent);
			}
		});
	}

	private void initView() {
		tab = (HorizontalScrollView) findViewById(R.id.navigation_tab2);
		title = (TextView) findViewById(R.id.title);
		rg = (RadioGroup) findViewById(R.id.navigation_radiogroup2);
		mGridView = (GridView) findViewById(R.id.grid_view);
		prsv = (PullToRefreshScrollView) findViewById(R.id.prsv_levelfirst2);
		ImageView login = (ImageView) findViewById(R.id.top_login);
		//头像显示
		if(AppCMS.account!=null&&AppCMS.password!=null&&AppCMS.usericon_bitmap==null){
			String head_img_url = "http://api.example/api.php?" + "op=ggt_api&action=usericon" +"&type=" + 0 + "&userid=" + AppCMS.userid;
			new XUtilsImageLoaderCMS().loadImageRound(login, head_img_url);
			
		}else if(AppCMS.usericon_bitmap!=null){
			login.setImageBitmap(RoundImgUtilCMS.toRoundBitmap(AppCMS.usericon_bitmap));
		}
		//跳到登录activity
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//先检查是否已经登录
				if(AppCMS.account!=null&&AppCMS.password!=null){
					// Logged-in users go to their info screen with the account name passed along;
					// everyone else goes to login.
					Intent intent = new Intent(LevelFirstActivityCMS2.this,
							UserInfoActivityCMS.class);
					intent.putExtra("name", AppCMS.account);
					startActivity(intent);
				}else{
					Intent intent = new Intent(LevelFirstActivityCMS2.this,
							LoginActivityCMS.class);
					startActivity(intent);
				}
				
			}
		});
		title.setText(name);
	}

	private void loadData() {
		// The current dialog is handed to the helper and the result is stored back, so ok and
		// error dismiss whichever dialog is showing.
		dialog = LoadingWaitUtilsCMS.wait(this, dialog);
		dialog.show();
		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {
			@Override
			public void ok(String json) {
				if(dialog!=null){ dialog.dismiss();}
				// A load started from a pull leaves prsv refreshing; completing it here lets the
				// next pull begin.
				if (prsv.isRefreshing()) {
					prsv.onRefreshComplete();
				}
				Gson gson = new Gson();
				MainBeanCMS bean = gson.fromJson(json, MainBeanCMS.class);
				top_menus = bean.getMenu();
				// Page 1 replaces the list, so a reload or tab switch never mixes in the previous
				// category's items; later pages append.
				if(page==1){
					listDatas.clear();
				}
				if(bean.getList()!=null){
					listDatas.addAll(bean.getList());
				}

				// A null or empty list only triggers a toast; page is not stepped back here, so
				// another pull-up asks for the following page.
				if(bean.getList()==null||bean.getList().size()==0){
					Toast.makeText(LevelFirstActivityCMS2.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}

			
				listAdapter.setDatas(listDatas,2);
				listAdapter.notifyDataSetChanged();
				// Tabs are rebuilt from the menu on every successful response; with no menu the
				// tab strip is hidden.
				if (top_menus != null && top_menus.size() > 0) {
					initTab(top_menus);
				} else {
					tab.setVisibility(View.GONE);
				}
			}

			@Override
			public void error(String error) {
				if(dialog!=null){ dialog.dismiss();}
				if (prsv.isRefreshing()) {
					prsv.onRefreshComplete();
				}
				// A failed pull-up asks for the same page again next time.
				if(page>1){page--;}
				Toast.makeText(LevelFirstActivityCMS2.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initTab(
			final ArrayList<MainMenuCMS> top_menus) {
		// Clearing first keeps repeated responses from stacking duplicate tabs.
		rg.removeAllViews();
		int position = 0;
		for (int i = 0; i < top_menus.size(); i++) {
			LinearLayout.LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(this);
			columnTextView
					.setTextAppearance(this,
							R.style.top_category_scroll_view_item_text);
			columnTextView
					.setBackgroundResource(R.drawable.cms_radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(15, 5, 15, 5);
			// Child index, view id and menu index are all i. The click handler relies on this to
			// map a tab back to its requestid.
			columnTextView.setId(i);
			columnTextView.setText(top_menus.get(i).getTitle());
			columnTextView
					.setTextColor(getResources().getColorStateList(
							R.color.cms_top_category_scroll_text_color_day));
			// position records the tab whose requestid matches the current catid; if none matches,
			// the first tab (0) is selected.
			if (catid.equals(top_menus.get(i).getRequestid())) {
				position = i;
			}
			columnTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This inner i shadows the loop index. It walks every child, deselects all but
					// the tapped one, and reloads page 1 of that tab's category.
					for (int i = 0; i < rg.getChildCount(); i++) {
						View child = rg.getChildAt(i);
						if (child != v)
							child.setSelected(false);
						else {
							child.setSelected(true);
							columnSelectIndex = i;
							catid = top_menus.get(i).getRequestid();
							page = 1;
							url = "http://api.example/api.php?" + url_1 + catid + url_2 + page;
							loadData();
						}
					}
				}
			});
			rg.addView(columnTextView, i, params);
		}
		if (rg != null && rg.getChildCount() > 0) {
			final View	selectedChild = rg.getChildAt(position);
			selectedChild.setSelected(true);
			// Posted so the scroll runs after layout, when getLeft has a real value; subtracting
			// 200 places the selected tab 200 pixels from the left edge where there is room.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					tab.scrollTo(selectedChild.getLeft() - 200, (int) selectedChild.getY());
				}
			});
		}
	}

}
