/*
 * Runs the home screen. A request to the home endpoint fills the slide pager, a four-entry menu
 * grid, the notice line, a three-image strip, a two-item head list, the paged news list and up to
 * three recommendation images. On page 1 a second request fills the video tile and grid. Pulling
 * down reloads from page 1, and pulling up fetches the next page and appends it. After the first
 * load that has slides, two background loops advance the slides and the notice text every five
 * seconds until onDestroy sets destroyed. A version number in the home data can offer an upgrade:
 * the package is downloaded on a thread, reports to handler, and is installed only if its
 * signatures match this app's.
 */
package cn.bratatec.guoguang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.adapter.MainListAdapterCMS;
import cn.bratatec.guoguang.adapter.MainMenuAdapterCMS;
import cn.bratatec.guoguang.adapter.MainSlideAdapterCMS;
import cn.bratatec.guoguang.adapter.VideoListAdapterCMS;
import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.bean.Ad;
import cn.bratatec.guoguang.bean.Ad2;
import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainListCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.bean.MainNoticeCMS;
import cn.bratatec.guoguang.bean.MainRecCMS;
import cn.bratatec.guoguang.bean.MainSlideCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.AdUtils;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.utils.RoundImgUtilCMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;
import cn.bratatec.guoguang.view.MyGridViewCMS;
import cn.bratatec.xiqing.R;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.socialize.utils.Log;
import com.caldafen.otomarket.activity.MainActivity;
import com.caldafen.otomarket.adapter.HomePageViewPagerAdapter;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnClickListener: initView registers this on every tappable view, and onClick
 * switches on the view id.
 */
public class MainActivityCMS extends FragmentActivity implements OnClickListener {

	private PullToRefreshScrollView mScrollView;
	private ViewPager mainSlide;
	private ImageView mainImg1,mainListImg1,mainListImg2,mainListImg3;
	private TextView vp_title,img1Name,img1Des,mainFooterFind,mainFooterVideo,mainFooterMe,
	mainListImgsTittle,mainListImgsTime,mainListImgsClick,mainListImgsComment;
	private RadioGroup vp_rg;
	private MyGridViewCMS mainMenu,mainVideoList;
	private ListView mainList,mainListHead;
	private MainSlideAdapterCMS mainSlideAdapter;
	private MainMenuAdapterCMS mainMenuAdapter;
	private MainListAdapterCMS mainListAdapter,mainListHeadAdapter;
	private VideoListAdapterCMS videoListAdapter;
	private LinearLayout layout_dots,mainImg1Layout,mainListImgsLayout;
	private ImageView login;
	/**
	 * Set from the launching intent's source extra; the value Jpush makes the first successful
	 * home load act on the push payload.
	 */
	private String source;
	/**
	 * Becomes true once the push payload has been handled, so later refreshes do not act on it
	 * again.
	 */
	private boolean isJpush;
	/**
	 * listDatasThree holds page 1's first three list items for the image strip; listDatas holds
	 * the rest plus appended pages, its first mainHeadListNum entries going to the head list and
	 * the remainder to mainList.
	 */
	private List<MainListCMS> listDatasThree,listDatas; 
	private ArrayList<MainSlideCMS> slideDatas;
	private ArrayList<MainListCMS> videoListDatas;
	private ArrayList<MainMenuCMS> menuDatas;
	/**
	 * Copy of the first four menu entries; the menu grid's click handler indexes into this list,
	 * not into menuDatas.
	 */
	private List<MainMenuCMS> menuDatasCurrentPage;
	private List<MainNoticeCMS> noticeDatas;
	/**
	 * index is the slide shown, written by both the page listener and the slide timer thread;
	 * indexNotice is the notice shown, and the notice click reads it.
	 */
	private int index,indexNotice,columnSelectIndex;
	// 上次按返回键的时间
	private long lastBackPressTime;
	private View[] dots;
	private View point1;
	/**
	 * Last parsed home response; the recommendation image clicks read it.
	 */
	private MainBeanCMS bean;
	private TextView mainMenuMore,mainNewsMore,mainVideoMore,mainNoticeTv;
	/**
	 * Cleared by the first load that has slides, so each activity starts the timer threads only
	 * once.
	 */
	private boolean isFirst = true;
	/**
	 * Number of list items shown in the head list; also the offset added to mainList click
	 * positions.
	 */
	private int mainHeadListNum = 2;
	private ProgressDialog mDialog;
	/**
	 * Cleared the first time the upgrade prompt appears, so later refreshes do not show it again.
	 */
	private boolean isUpdateOk = true;// 安卓版本升级
	private volatile boolean destroyed;// 界面销毁后轮播线程结束

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_main);
		//  jpush
		Intent intent = getIntent();
		source = intent.getStringExtra("source");
		// Must run before the adapters are attached below, since it looks up the views they are
		// set on.
		initView();
		listDatas = new ArrayList<MainListCMS>();
		videoListDatas = new ArrayList<MainListCMS>();
		//	MainSlideAdapter
		mainSlideAdapter = new  MainSlideAdapterCMS(this, null);
		mainSlideAdapter.setAd(true);
		//	mainMenuAdapter
		mainMenuAdapter =  new MainMenuAdapterCMS(this, null);
		//	mainListHeadAdapter
		mainListHeadAdapter = new MainListAdapterCMS(this, null);
		//	mainListAdapter
		mainListAdapter = new MainListAdapterCMS(this, null);
		//	videoListAdapter
		videoListAdapter = new VideoListAdapterCMS(this, null);
		mainSlide.setAdapter(mainSlideAdapter);
		mainMenu.setAdapter(mainMenuAdapter);
		mainListHead.setAdapter(mainListHeadAdapter);
		mainVideoList.setAdapter(videoListAdapter);
		mainList.setAdapter(mainListAdapter);
		mainList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MainActivityCMS.this, DetailActivityCMS.class);
				// mainList shows listDatas from index mainHeadListNum on, so its position 0 is
				// listDatas item 2.
				MainListCMS item = listDatas.get(mainHeadListNum+position);
				intent.putExtra("id", item.getId());
				intent.putExtra("catid", item.getCatid());
				intent.putExtra("model", item.getModel());
				startActivity(intent);
			}
		});
		mainListHead.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MainActivityCMS.this, DetailActivityCMS.class);
				// Head list positions map straight onto listDatas, because the head shows its
				// first entries.
				MainListCMS item = listDatas.get(position);
				intent.putExtra("id", item.getId());
				intent.putExtra("catid", item.getCatid());
				intent.putExtra("model", item.getModel());
				startActivity(intent);
			}
		});
		mainVideoList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MainActivityCMS.this, DetailActivityCMS.class);
				// The grid shows videoListDatas from index 1, since entry 0 fills the large tile;
				// grid position 0 is entry 1.
				MainListCMS item = videoListDatas.get(position+1);
				intent.putExtra("id", item.getId());
				intent.putExtra("catid", item.getCatid());
				intent.putExtra("model", item.getModel());
				intent.putExtra("catname", item.getCatname()); 
				startActivity(intent);
			}
		});
		mainSlide.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every dot is reset to the plain shape, then only the selected page's dot gets
				// the highlighted one.
				for(int i=0;i<dots.length;i++){
					dots[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_homepage_vp));
				}
				dots[position].setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_homepage_vp2));
				vp_title.setText(slideDatas.get(position).getTitle());
				// Storing the page lets the slide timer continue from a page the user swiped to by
				// hand.
				index = position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mainMenu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Routing uses the entry's english key, and the checks run in order, so an o2o, tv
				// or guoguangfilm entry reaches its own screen even when its type is 2.
				MainMenuCMS menu = menuDatasCurrentPage.get(position);
				Intent intent = null;
				if(position < menuDatasCurrentPage.size()){
					String english = menu.getEnglish();
					if("o2o".equals(english)){
						// 手动切换到O2O
						Intent marketIntent = new Intent(MainActivityCMS.this, MainActivity.class);
						marketIntent.putExtra("name", menu.getTitle());
						startActivity(marketIntent);
						return;
					}else if("tv".equals(english)){
						intent = new Intent(MainActivityCMS.this, VideoViewActivityCMS.class);
						intent.putExtra("english", english);
						intent.putExtra("requestid", menu.getRequestid());
						intent.putExtra("layout", menu.getLayout());
						intent.putExtra("type", menu.getType());
					}else if("guoguangfilm".equals(english)){
						intent = new Intent(MainActivityCMS.this, VideoViewActivityCMS.class);
						intent.putExtra("english", english);
						intent.putExtra("requestid", menu.getRequestid());
					}else if(menu.getType().equals("2")){//2表示外部链接
						intent = new Intent(MainActivityCMS.this,WebViewActivityCMS.class);
						intent.putExtra("url", menu.getUrl());
					}else if("aboutus".equals(english)){
						intent = new Intent(MainActivityCMS.this, AboutActivityCMS.class);
					}else if("news".equals(english)){
						intent = new Intent(MainActivityCMS.this, LevelFirstActivityCMS.class);
						intent.putExtra("requestid", menu.getRequestid());
					}
					// An entry of a kind not handled above opens nothing.
					if(intent == null){
						return;
					}
					// Every routed screen gets the menu title as its name extra.
					intent.putExtra("name", menu.getTitle());
				}
				startActivity(intent);
			}
		});
		// The name extra decides the first load. The recommended-ad value hands the ad to AdUtils
		// and defers loadData to onResume through welcome_ad; any other value loads at once.
		String name = intent.getStringExtra("name");
		if("推荐广告".equals(name)){
			welcome_ad = true;
			Ad2 ad2 = (Ad2) intent.getSerializableExtra("ad2");
			// ad2 is read without a null check, so a launcher passing that name must also pass an
			// Ad2 under the ad2 key.
			AdUtils.handle(MainActivityCMS.this, ad2.getType(), ad2.getRelid(), null, ad2.getLinkurl(), ad2.getName());
		}else{
			loadData();
		}
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.main_prsv_scrollview);
		// Highlights the home tab. setCompoundDrawables needs explicit bounds, which are set here
		// to the drawable's own minimum size.
		Drawable drawable= getResources().getDrawable(R.drawable.cms_tab_index_pressed);//首页底部button高亮
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		((TextView)findViewById(R.id.tv_home)).setCompoundDrawables(null, drawable, null, null);
		mainSlide = (ViewPager) findViewById(R.id.main_viewpager);
		mainMenuMore = (TextView) findViewById(R.id.main_menu_more);
		mainNewsMore = (TextView) findViewById(R.id.main_news_more);
		mainVideoMore = (TextView) findViewById(R.id.main_video_more);
		mainFooterFind = (TextView) findViewById(R.id.tv_find);
		mainFooterVideo = (TextView) findViewById(R.id.tv_video);
		mainFooterMe = (TextView) findViewById(R.id.tv_me);
		mainMenu = (MyGridViewCMS) findViewById(R.id.main_menu_gridview);
		mainList = (ListView) findViewById(R.id.main_list);
		mainVideoList = (MyGridViewCMS) findViewById(R.id.main_video_list);
		mainListHead = (ListView) findViewById(R.id.main_list_head);
		mainNoticeLayout = findViewById(R.id.main_notice_layout);
		mainNoticeTv = (TextView) findViewById(R.id.main_notice_tv);
		mainNoticeTv.setOnClickListener(this);
		mainListImgsLayout = (LinearLayout) findViewById(R.id.main_list_imgs_layout);
		mainListImgsTittle = (TextView) findViewById(R.id.main_list_imgs_tittle);
		mainListImg1 = (ImageView) findViewById(R.id.main_list_img1);
		mainListImg2 = (ImageView) findViewById(R.id.main_list_img2);
		mainListImg3 = (ImageView) findViewById(R.id.main_list_img3);
		mainListImgsTime = (TextView) findViewById(R.id.main_list_imgs_time);
		mainListImgsClick = (TextView) findViewById(R.id.main_list_imgs_click);
		mainListImgsComment = (TextView) findViewById(R.id.main_list_imgs_comment);
		mainImg1Layout = (LinearLayout) findViewById(R.id.main_video_img1_layout);
		mainImg1 = (ImageView) findViewById(R.id.main_video_img1);
		img1Name = (TextView) findViewById(R.id.main_video_img1_name);
		img1Des = (TextView) findViewById(R.id.main_video_img1_descripe);
		mainImg1Layout.setOnClickListener(this);
		mainListImgsLayout.setOnClickListener(this);
		mainMenuMore.setOnClickListener(this);
		mainNewsMore.setOnClickListener(this);
		mainVideoMore.setOnClickListener(this);
		mainFooterFind.setOnClickListener(this);
		mainFooterVideo.setOnClickListener(this);
		mainFooterMe.setOnClickListener(this);
		mainListImg1.setOnClickListener(this);
		mainListImg2.setOnClickListener(this);
		mainListImg3.setOnClickListener(this);
		vp_title = (TextView) findViewById(R.id.main_viewpager_title);
		layout_dots =(LinearLayout) findViewById(R.id.main_viewpager_rg);
		login = (ImageView) findViewById(R.id.top_login);
		login.setOnClickListener(this);
		// BOTH enables pull-down refresh and pull-up paging.
		mScrollView.setMode(Mode.BOTH);
		mScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down restarts at page 1, which rebuilds listDatas and refetches the video
				// section, and asks for a scroll back to the top once the load is done.
				page = 1;
				mScrollView.setRefreshing();
				isScrollUp = true;
				loadData();		
			}			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up requests the next page; error() steps page back if that request fails.
				page ++;
				mScrollView.setRefreshing();
				isScrollUp = false;
				loadData();			
			}
			
		});
		// 精选推荐
		mainRecImgLayout = findViewById(R.id.main_rec_img_layout);
		mainRecImg1 = (ImageView) findViewById(R.id.main_rec_img1);
		mainRecImg2 = (ImageView) findViewById(R.id.main_rec_img2);
		mainRecImg3 = (ImageView) findViewById(R.id.main_rec_img3);
		mainRecImg1.setOnClickListener(this);
		mainRecImg2.setOnClickListener(this);
		mainRecImg3.setOnClickListener(this);
	}
	/**
	 * Page number, starting at 1, sent to the home endpoint; page 1 rebuilds the list and higher
	 * pages append to it.
	 */
	private int page = 1;
	/**
	 * Starts true and is set again by pull-down, so the next successful load scrolls to the top;
	 * it is cleared once used.
	 */
	private boolean isScrollUp = true;
	private View mainRecImgLayout;
	private ImageView mainRecImg1;
	private ImageView mainRecImg2;
	private ImageView mainRecImg3;
	private View mainNoticeLayout;
	private void loadData() {
		// The wait dialog is created only when none is held, so overlapping loads share one
		// dialog.
		if(mDialog == null){
			mDialog = LoadingWaitUtilsCMS.wait(this, mDialog);
			mDialog.show();
		}
		String url = "http://cms.example/api.php?op=ggt_api&action=home&page="+page;
		// Home request: ok() carries out the whole screen update from the parsed response, and
		// error() only ends the loading state.
		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {
			@Override
			public void ok(String data) {
				// Dismissed and cleared so the next loadData builds a fresh dialog.
				if(mDialog != null){
					mDialog.dismiss();
					mDialog = null;
				}
				// Push handling runs before the home data is parsed, and only on the first
				// successful load of an activity started with source Jpush.
				if("Jpush".equals(source) && !isJpush){	// 交给自定义消息推送,处理事务.
					isJpush = true;
					Bundle b = getIntent().getExtras();
					String json_str = b.getString(JPushInterface.EXTRA_EXTRA);
					if(TextUtils.isEmpty(json_str)){
						Toast.makeText(MainActivityCMS.this, "没有推送键值对", Toast.LENGTH_SHORT).show();
						// Without a payload the activity closes, but the rest of this callback
						// still runs.
						finish();
					}else{
						try {
							JSONObject obj = new JSONObject(json_str);
							// Defaults used when a key is absent: type 0, an empty relid, showid
							// and name, and no link url.
							String type = "0";
							String relId = "";
							String showId = "";
							String linkUrl = null;
							String name = "";
							if(obj.has("type")){
								type = obj.getString("type");
							}
							if(obj.has("relid")){
								relId = obj.getString("relid");
							}
							if(obj.has("showid")){
								showId = obj.getString("showid");
							}
							if(obj.has("linkurl")){
								linkUrl = obj.getString("linkurl");
							}
							if(obj.has("name")){
								name = obj.getString("name");
							}
							AdUtils.handle(MainActivityCMS.this, type, relId, showId, linkUrl, name);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Ends the pull animation started by either refresh gesture.
				if(mScrollView.isRefreshing()){
					mScrollView.onRefreshComplete();
				}
				Gson gson = new Gson();
				bean = gson.fromJson(data, MainBeanCMS.class);
				// The version string is parsed as a double and must be numeric; a value above 1.2
				// shows the prompt. Confirm starts the download and cancel calls loadData again.
				// setCancelable(false) stops back from dismissing the prompt.
				if(isUpdateOk && Double.parseDouble(bean.getVersion())>1.2){
					isUpdateOk = false;
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityCMS.this);
					builder.setCancelable(false);
					builder.setMessage("是否升级到最新版本");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							update_down();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							loadData();
						}
					});
					builder.show();
				}
				// Ads are cached under indexed keys. For example, two ads give ad_count 2 and keys
				// ad_id0, ad_id1, ad_name0 and so on, and each ad image is fetched by its index. A
				// response with no ads sets ad_count to null instead.
				if(null != bean && bean.getAppad()!=null && bean.getAppad().size()>0){
					int size = bean.getAppad().size();
					
					SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_count", size+"");
					for (int i = 0; i < size; i++) {
						Ad ad = bean.getAppad().get(i);
						SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_id"+i, ad.getId());
						SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_name"+i, ad.getName());
						SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_startdate"+i, ad.getStartdate());
						SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_enddate"+i, ad.getEnddate());
						SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_linkurl"+i, ad.getLinkurl());
						SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_imageurl"+i, ad.getImageurl());
						SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_alt"+i, ad.getAlt());
						SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_secs"+i, ad.getSecs());
						SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_relid"+i, ad.getRelid());
						SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_type"+i, ad.getType());
						XUtilsImageLoaderCMS.loadImageAd(i, ad.getImageurl());
						
					}
				
				}else if(null != bean &&(bean.getAppad()==null || bean.getAppad().size() <=0)){
					SharedPreferencesUtilsCMS.putString(MainActivityCMS.this, "ad_count", null);
				}
				
				noticeDatas = bean.getNotice();
				slideDatas = bean.getSlide();
				mainSlideAdapter.setDatas(slideDatas);
				menuDatas = bean.getMenu();
				menuDatasCurrentPage = new ArrayList<MainMenuCMS>();
				// Copies the first four menu entries field by field into fresh objects, so the
				// response must carry at least four menu entries.
				for(int i=0;i<4;i++){
					MainMenuCMS newMenu = new MainMenuCMS();
					MainMenuCMS m = menuDatas.get(i);
					newMenu.setEnglish(m.getEnglish());
					newMenu.setId(m.getId());
					newMenu.setImage(m.getImage());
					newMenu.setModel(m.getModel());
					newMenu.setRequestid(m.getRequestid());
					newMenu.setTitle(m.getTitle());
					newMenu.setType(m.getType());
					newMenu.setUrl(m.getUrl());
					newMenu.setLayout(m.getLayout());
					menuDatasCurrentPage.add(newMenu);
				}
				mainMenuAdapter.setDatas(menuDatasCurrentPage);
				// Page 1 replaces the list. The first item's title, age, hits and comment count
				// label the image strip, and items 0 to 2 supply its thumbnails; get(0) needs a
				// non-empty list.
				if(page == 1){
					listDatas.clear();
					mainListImgsTittle.setText(bean.getList().get(0).getTitle());
					if(TextUtils.isEmpty(bean.getList().get(0).getAddtime())){
						mainListImgsTime.setVisibility(View.GONE);
					}else{
						// A purely numeric addtime is read as Unix seconds and shown as an age;
						// any other text is shown as it is.
						Pattern pattern = Pattern.compile("[0-9]*"); 
						String strSec = bean.getList().get(0).getAddtime();
						if (pattern.matcher(strSec).matches()) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Long time = new Date().getTime();
							Long addTime = 1000 * Long.parseLong(strSec);
							// Age in whole minutes. For example, 90 minutes shows 1 hour and 3000
							// minutes shows 2 days (3000/1440). A zero or negative age, with the
							// server clock ahead, shows the just-now text.
							Long subTime = (time -addTime)/60000;
							if(subTime >= 24*60){
								mainListImgsTime.setText(subTime/(24*60)+"天前");
							}else if(subTime >=60 && subTime<(24*60)){
								mainListImgsTime.setText(subTime/60+"小时前");
							}else if(subTime <60 && subTime >0){
								mainListImgsTime.setText(subTime+"分钟前");
							}else if(subTime<=0){
								mainListImgsTime.setText("刚刚");
							}
						}else {
							mainListImgsTime.setText(strSec);
						}
					}
					mainListImgsClick.setText(bean.getList().get(0).getHits()+"点击");
					mainListImgsComment.setText(bean.getList().get(0).getCv()+"评论");
					XUtilsImageLoaderCMS.loadImage(mainListImg1, bean.getList().get(0).getThumb(),MainActivityCMS.this);
					if(bean.getList().size() > 1){
						XUtilsImageLoaderCMS.loadImage(mainListImg2, bean.getList().get(1).getThumb(),MainActivityCMS.this);
					}
					if(bean.getList().size() > 2){
						XUtilsImageLoaderCMS.loadImage(mainListImg3, bean.getList().get(2).getThumb(),MainActivityCMS.this);
					}
					// On page 1 the first three server items feed the three-image strip and
					// listDatas starts at the fourth. With 10 items, items 0-2 go to the strip,
					// 3-4 to the head list and 5-9 to mainList. A list shorter than three fills
					// only part of the strip.
					listDatasThree = bean.getList().subList(0, Math.min(3, bean.getList().size()));
					listDatas = new ArrayList<MainListCMS>(bean.getList().subList(Math.min(3, bean.getList().size()), bean.getList().size()));
				}else{
					// Later pages append all their items; a null list means there is no more data
					// and leaves listDatas as it was.
					if(bean.getList()==null){
						Toast.makeText(MainActivityCMS.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					}else{
					listDatas.addAll(bean.getList());
					}
				}
				// The head adapter gets the first two and mainList gets the rest; a listDatas
				// shorter than mainHeadListNum fills only part of the head.
				mainListHeadAdapter.setDatas(listDatas.subList(0, Math.min(mainHeadListNum, listDatas.size())),1);
				mainListAdapter.setDatas(listDatas.subList(Math.min(mainHeadListNum, listDatas.size()), listDatas.size()));
				// The adapters are refreshed together once the list has been split above.
				mainSlideAdapter.notifyDataSetChanged();
				mainMenuAdapter.notifyDataSetChanged();
				mainListHeadAdapter.notifyDataSetChanged();
				mainListAdapter.notifyDataSetChanged();
				
				// A rec list shows the recommendation row. Its first entry is read directly, so
				// the list must not be empty, and the second and third images are hidden when
				// those entries are missing.
				if(null != bean && bean.getRec()!=null){
					mainRecImgLayout.setVisibility(View.VISIBLE);
					XUtilsImageLoaderCMS.loadImage(mainRecImg1, bean.getRec().get(0).getImageurl(), MainActivityCMS.this);
					if(bean.getRec().size()>1){
						XUtilsImageLoaderCMS.loadImage(mainRecImg2, bean.getRec().get(1).getImageurl(), MainActivityCMS.this);
					}else{
						mainRecImg2.setVisibility(View.GONE);
					}
					if(bean.getRec().size()>2){
						XUtilsImageLoaderCMS.loadImage(mainRecImg3, bean.getRec().get(2).getImageurl(), MainActivityCMS.this);
					}else{
						mainRecImg3.setVisibility(View.GONE);
					}
				}
				
				if(isScrollUp){
					isScrollUp = false;
					// Posting to handler runs the scroll later on the main thread, after this
					// callback returns and the new data has reached the adapters.
					handler.post(new Runnable() {
						@Override
						public void run() {
							mScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
						}
					});
				}
				// Rebuilds the slide dots and title on every load. It reads the first entry of
				// slideDatas, so each response needs at least one slide.
				initAdViewPager();
				// Both indexes start at -1 so that each timer's first tick lands on 0.
				if(isFirst &&  slideDatas != null && slideDatas.size()>0){
					isFirst = false;
					index = -1;
					indexNotice = -1;
					if(noticeDatas != null && noticeDatas.size()>0 ){
						mainNoticeLayout.setVisibility(View.VISIBLE);
						mainNoticeTv.setText(noticeDatas.get(0).getTitle());
						// Notice ticker: it runs off the main thread, sleeps 5 s per tick and
						// posts the text change through handler.
						new Thread(new Runnable() {
							@Override
							public void run() { 
								while(!destroyed){
									// The notice text cycles the same way every 5 s, starting
									// again from the first title set above. A later refresh may bring no
									// notices; the index is then wrapped once some are back. It is
									// written once, already wrapped.
									List<MainNoticeCMS> notices = noticeDatas;
									if(notices != null && notices.size() > 0){
										indexNotice = (indexNotice + 1)%notices.size();
									}else{
										indexNotice++;
									}
									SystemClock.sleep(5000);
									handler.post(new Runnable() {
										@Override
										public void run() {
											// Read into a local so that the bound check and get
											// use the same index.
											int shown = indexNotice;
											if(noticeDatas != null && noticeDatas.size()>shown){
												mainNoticeTv.setText(noticeDatas.get(shown).getTitle());
											}
										}
									});
								}
							}
						}).start();
					}
					// Slide ticker: same 5 s cadence, but it switches the page through
					// runOnUiThread.
					new Thread(new Runnable() {
						@Override
						public void run() { 
							while(!destroyed){
								// For example, with 3 slides the pager goes 0,1,2,0 every 5 s. The
								// wrap back to 0 jumps without animation so the pager does not
								// scroll back across every page. A later refresh may bring no
								// slides; the index is then wrapped once some are back.
								ArrayList<MainSlideCMS> slides = slideDatas;
								if(slides != null && slides.size() > 0){
									index = (index + 1)%slides.size();
								}else{
									index++;
								}
								SystemClock.sleep(5000);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if( index == 0){
											mainSlide.setCurrentItem(index, false);
										}else{
											mainSlide.setCurrentItem(index);
										}
									}
								});
							}
						}
					}).start();
				}
			}
			@Override
			public void error(String error) {
				// Same cleanup as ok(): the wait dialog and any refresh animation also end on
				// failure.
				if(mDialog != null){
					mDialog.dismiss();
					mDialog = null;
				}
				if(mScrollView.isRefreshing()){
					mScrollView.onRefreshComplete();
				}
				// A later page that failed is asked for again by the next pull-up.
				if(page > 1){
					page --;
				}
				Toast.makeText(MainActivityCMS.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
		// The video section is fetched only on the first page. It shows up to three entries and
		// needs at least one: the first fills the large tile, the others fill the grid.
		if(page ==1){
		// Runs alongside the home request; its ok() replaces videoListDatas with at most three
		// items from the response.
		NetXUtilsCMS.getJsonPost("http://video.example/api.php?op=ggt_api&action=lists&catid=87&page=1", null, new NetStateCMS() {
			@Override
			public void ok(String data) {
				if(mDialog != null){
					// Dismisses without clearing mDialog, unlike the home callback, which both
					// dismisses and clears it.
					mDialog.dismiss();//进度条消失 
				}
				Gson gson = new Gson();
				MainBeanCMS bean = gson.fromJson(data, MainBeanCMS.class);
				videoListDatas.clear();
				videoListDatas.addAll(bean.getList().subList(0, Math.min(3, bean.getList().size())));	
				XUtilsImageLoaderCMS.loadImage(mainImg1, videoListDatas.get(0).getThumb(),MainActivityCMS.this);
				img1Name.setText(videoListDatas.get(0).getTitle());
				// The description must be non-null for isEmpty; an empty one hides the description
				// line.
				if(videoListDatas.get(0).getDescription().isEmpty()){
					img1Des.setVisibility(View.GONE);
				}else {
					img1Des.setText(videoListDatas.get(0).getDescription());	
				}
				// Entries 1 and 2 become the grid; with one video the grid gets an empty list.
				ArrayList<MainListCMS> tmplist = new ArrayList<MainListCMS>(videoListDatas.subList(1, videoListDatas.size()));
				videoListAdapter.setDatas(tmplist);
				videoListAdapter.notifyDataSetChanged();
			}
			@Override
			public void error(String error) {
			}
		});
		}
	}

	/**
	 * Set when onCreate hands a welcome ad to AdUtils instead of loading; onResume then loads page
	 * 1 once and clears it.
	 */
	private boolean welcome_ad;
	@Override
	public void onBackPressed() {
		long time = System.currentTimeMillis();
		// Two presses within 1000 ms exit. For example, presses at 0 and 800 ms exit, while
		// presses at 0 and 1500 ms only show the toast again and restart the window.
		if (time - lastBackPressTime > 1000) {
			Toast.makeText(this, "再按一次退出!", Toast.LENGTH_SHORT).show();
			lastBackPressTime = time;
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set on each resume and cleared only in onDestroy, so pausing does not reset it.
		AppCMS.isStart = true;
		if(welcome_ad){
			welcome_ad = false;
			page = 1;
			loadData();
		}
		
		//	登录请求头像
		if(AppCMS.account != null && AppCMS.password != null && AppCMS.usericon_bitmap == null){
			String head_img_url = "http://cms.example/api.php?op=ggt_api&action=usericon&type=0&userid="+AppCMS.userid;
			new XUtilsImageLoaderCMS().loadImageRound(login, head_img_url);
		}else if(AppCMS.usericon_bitmap != null){
			login.setImageBitmap(RoundImgUtilCMS.toRoundBitmap(AppCMS.usericon_bitmap));
		}else{
			login.setImageResource(R.drawable.cms_default_round_head);
		}
	}
	/*
	 * 轮播图片
	 */
	protected void initAdViewPager() {
		List<View> ads = new ArrayList<View>();
		dots = new View[slideDatas.size()];
		// Clears the previous dots so that a refresh does not add a second set.
		layout_dots.removeAllViews();
		for (int i = 0; i < slideDatas.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.getScaleType();
			imageView.setScaleType(ScaleType.FIT_XY);
			XUtilsImageLoader.loadImage(imageView, slideDatas.get(i).getImg(),this);
			ads.add(imageView);
			ImageView iv = new ImageView(this);
			dots[i] = iv;
			iv.setBackgroundResource(R.drawable.shape_homepage_vp);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					15, 15);
			lParams.setMargins(5, 5, 5, 5);
			layout_dots.addView(iv, lParams);
		}
		// The first dot starts highlighted and the title shows the first slide, matching page 0;
		// onPageSelected moves the highlight afterwards.
		point1 = dots[0];
		point1.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_homepage_vp2));
		HomePageViewPagerAdapter vpAdapter = new HomePageViewPagerAdapter(ads);
		vp_title.setText(slideDatas.get(0).getTitle());
	}
	/*********************** 下 载 最 新 一 版 安 装 包 *************************/
	private AlertDialog update_dialog;
	private View update_view;
	private ProgressBar update_progressBar;
	private TextView update_percent;
	private File update_file;
	private int update_progress;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * arg1 0 redraws progress from update_progress; arg1 1 checks the finished file, then installs
	 * or deletes it and closes the dialog. loadData also posts runnables through it.
	 */
	private Handler handler = new Handler() {// 显示下载进度
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				update_progressBar.setProgress(update_progress);
				update_percent.setText(update_progress + "/100");
				break;
			case 1:
				// A missing or unreadable file gives no archive info, so the check fails and the
				// file is deleted with the failure toast.
				if (matchesInstalledSignature(update_file)) {
					openFile(update_file);
				} else {
					update_file.delete();
					Toast.makeText(MainActivityCMS.this, "安装包校验失败", Toast.LENGTH_SHORT).show();
				}
				update_dialog.dismiss();
				break;
			}
		}
	};

	private void update_down() {
		// The handler writes to update_progressBar and update_percent, so they have to be set
		// before the download thread starts.
		update_view = LayoutInflater.from(this).inflate(R.layout.cms_update_alertdialog, null);
		update_progressBar = (ProgressBar) update_view.findViewById(R.id.progress);
		update_percent = (TextView) update_view.findViewById(R.id.percent);
		update_dialog = new AlertDialog.Builder(this).create();
		update_dialog.show();
		Window w = update_dialog.getWindow();
		w.setContentView(update_view);
		// Back is consumed, so the dialog closes only through the handler's finish message.
		update_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		// The package is saved in the app's own folder as <package name>.apk, where no other app can
		// replace it after the signature check, and any earlier copy is removed first.
		update_file = new File(getFilesDir() + "/"+ getPackageName() + ".apk");
		// Deletes an old copy when present, and otherwise makes sure the parent folder exists; the
		// FileOutputStream below creates the file.
		if (update_file.exists()) {
			update_file.delete();
		} else {
			update_file.getParentFile().mkdirs();
		}
		// Runs off the main thread, writing update_progress and sending one message for each
		// buffer read.
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url = null;
				HttpURLConnection connection = null;
				InputStream isInput = null;
				FileOutputStream fosOutput = null;
				try {
					url = new URL("http://cms.example/app.apk");
					connection = (HttpURLConnection) url.openConnection();
					// 5 s to connect and 100 s per read; a timeout ends the download through the
					// IOException branch.
					connection.setConnectTimeout(5 * 1000);
					connection.setReadTimeout(100 * 1000);
					connection.setDoInput(true);
					connection.connect();
					int length = connection.getContentLength();
					isInput = connection.getInputStream();
					fosOutput = new FileOutputStream(update_file);
					int count = 0;
					byte[] buffer = new byte[2 * 1024];
					int offset;
					while ((offset = isInput.read(buffer)) != -1) {
						count += offset;
						// Percent of the advertised length. For example, with 4,000,000 bytes,
						// after 2,000,000 bytes the value is (2,000,000/4,000,000)*100 = 50.
						update_progress = (int) (((float) count / length) * 100);
						fosOutput.write(buffer, 0, offset);
						Message msg = handler.obtainMessage();
						msg.arg1 = 0;
						handler.sendMessage(msg);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (connection != null) {
							connection.disconnect();
						}
						// The output is closed before the finish message is sent, so the handler
						// reads a complete file.
						if (fosOutput != null) {
							fosOutput.close();
						}
						// The finish message is sent also when the output file was never opened,
						// so the dialog closes. Whether the file is then installed is decided by
						// the signature check in the handler.
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						handler.sendMessage(msg);
						if (isInput != null) {
							isInput.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private boolean matchesInstalledSignature(File file) {
		PackageManager pm = getPackageManager();
		// getPackageArchiveInfo parses the downloaded file without installing it. The check needs
		// signatures present and this app's package name, then signature arrays that are equal
		// element by element, in order.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void openFile(File file) {// 打开安装文件
		Intent intent = new Intent();
		// NEW_TASK is set on the install intent; the installer reads the file from this app's folder
		// through a FileProvider URI it is granted.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(Intent.ACTION_VIEW);
		// The authority is the package name plus .fileprovider and must match a provider declared
		// for this app; the MIME type marks the file as an installable package.
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Some ids share a case because they open the same screen: avatar and me tab, more-columns
		// link and find tab, strip layout and first image, video more link and video tab.
		switch (v.getId()) {
		case R.id.top_login: // 头像 右上角		
		case R.id.tv_me:
			Log.i("", "tv_me==AppCMS.account=="+AppCMS.account);
			// Logged in means both account and password are set; either screen gets the full menu
			// list as datas.
			if(AppCMS.account != null && AppCMS.password!= null){
				Intent intent = new Intent(this,UserInfoActivityCMS.class);
				intent.putExtra("name", AppCMS.account);
				intent.putExtra("datas", menuDatas);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,LoginActivityCMS.class);
				intent.putExtra("datas", menuDatas);
				startActivity(intent);
			}
			break;
		case R.id.main_menu_more:      // - 更多栏目
		case R.id.tv_find:      		//底部 找找
			Intent intentMenu = new Intent(this,ColumnAllActivityCMS.class); // 	底部发现
			intentMenu.putExtra("datas", menuDatas);
			startActivity(intentMenu);
			break;
		case R.id.main_notice_tv:
			// A later refresh may have left fewer notices than the one shown.
			if(noticeDatas == null || indexNotice >= noticeDatas.size()){
				break;
			}
			 Intent intent = new Intent(this,DetailActivityCMS.class);
			 MainNoticeCMS item = noticeDatas.get(indexNotice);
			 intent.putExtra("id", item.getId());
			 intent.putExtra("catid", item.getCatid());
			 intent.putExtra("model", item.getModel());
			 intent.putExtra("catname", item.getTitle());
			 startActivity(intent);
			break;
		case R.id.main_rec_img1:
			// Each recommendation image acts only when the rec list reaches its position, passing
			// that entry's type, relid, showid, link and name to AdUtils.handle.
			if(bean.getRec() !=null && bean.getRec().size()>=1){
				MainRecCMS rec = bean.getRec().get(0);
				AdUtils.handle(MainActivityCMS.this, rec.getType(),rec.getRelid(), rec.getShowid(), rec.getLinkurl(), rec.getName());
			}
			break;
		case R.id.main_rec_img2:
			if(bean.getRec() !=null && bean.getRec().size()>=2){
				MainRecCMS  rec= bean.getRec().get(1);
				AdUtils.handle(MainActivityCMS.this, rec.getType(),rec.getRelid(), rec.getShowid(), rec.getLinkurl(), rec.getName());
			}
			break;
		case R.id.main_rec_img3:
			if(bean.getRec() !=null && bean.getRec().size()>=3){
				MainRecCMS  rec= bean.getRec().get(2);
				AdUtils.handle(MainActivityCMS.this, rec.getType(),rec.getRelid(), rec.getShowid(), rec.getLinkurl(), rec.getName());
			}
			break;
		case R.id.main_news_more:        //		新闻 更多
			// Finds the first news entry in menuDatas. The inner break leaves the loop after one
			// launch and the outer one ends the case, so no match opens nothing.
			for(int i=0;menuDatas != null && i<menuDatas.size();i++){
				if(menuDatas.get(i).getEnglish().equals("news")){
					Intent intent2 = new Intent(this, LevelFirstActivityCMS.class);
					intent2.putExtra("requestid", menuDatas.get(i).getRequestid());
					intent2.putExtra("name", menuDatas.get(i).getTitle());
					intent2.putExtra("datas", menuDatas);
					startActivity(intent2);
					break;
				}
			}
			break;
		case R.id.main_list_imgs_layout:    // 大图
		case R.id.main_list_img1:
			mainListThreeClick(0);
			break;
		case R.id.main_list_img2:
			mainListThreeClick(1);
			break;
		case R.id.main_list_img3:
			mainListThreeClick(2);
			break;
		case R.id.main_video_more:     // 视 频     更多
		case R.id.tv_video:      //底部视频
			for(int i=0;menuDatas != null && i<menuDatas.size();i++){
				if(menuDatas.get(i).getEnglish().equals("guoguangfilm")){
					Intent intent2 = new Intent(this, VideoViewActivityCMS.class);
					intent2.putExtra("english", "guoguangfilm");
					intent2.putExtra("requestid", menuDatas.get(i).getRequestid());
					// The bottom tab uses a fixed name while the more link uses the menu entry's
					// title; type is 0 in both cases.
					if(v.getId() == R.id.tv_video){
						intent2.putExtra("name", "国广院线");
					}else{
						intent2.putExtra("name", menuDatas.get(i).getTitle());
					}
					intent2.putExtra("type", "0");
					intent2.putExtra("datas", menuDatas);
					startActivity(intent2);
					break;
				}
			}	
			break;
		case R.id.main_video_img1_layout:
			// nothing to open before the home has loaded
			if(videoListDatas.isEmpty()){
				break;
			}
			Intent intentFirstVideo = new Intent(this,DetailActivityCMS.class);
			 MainListCMS videoitem = videoListDatas.get(0);
			 intentFirstVideo.putExtra("id", videoitem.getId());
			 intentFirstVideo.putExtra("catid", videoitem.getCatid());
			 intentFirstVideo.putExtra("model", videoitem.getModel());
			 intentFirstVideo.putExtra("catname", videoitem.getCatname());
			 startActivity(intentFirstVideo);
			break;
		}
	}
	/**
	 * i is 0-2 and indexes the three items split off from page 1 of the list; an image with no
	 * item (a shorter list, or none loaded yet) opens nothing.
	 */
	private void mainListThreeClick(int i){
		if(listDatasThree == null || i >= listDatasThree.size()){
			return;
		}
		Intent intent = new Intent(MainActivityCMS.this, DetailActivityCMS.class);
		MainListCMS item = listDatasThree.get(i);
		intent.putExtra("id", item.getId());
		intent.putExtra("catid", item.getCatid());
		intent.putExtra("model", item.getModel());
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tickers stop at their next loop check, which can be up to 5 s later; a change they
		// have already posted may still run.
		destroyed = true;
		AppCMS.isStart = false;
	}
}
