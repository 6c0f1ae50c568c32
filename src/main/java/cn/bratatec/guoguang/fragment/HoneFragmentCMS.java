/*
 * Shows an app home screen filled from one paged JSON response, which NetXUtilsCMS fetches and
 * Gson parses into MainBeanCMS. The response fills a slide pager, a four-entry menu grid, a head
 * news list, a three-image row, a video grid, recommendation images and a notice line, and the ad
 * entries are saved to shared preferences. Pull-down sets page to 1 and rebuilds everything;
 * pull-up raises page and appends news items. listDatas is split by position: the first
 * mainHeadListNum items go to the head list, the next three to the image row and the rest to
 * mainList, and every click handler depends on that split. After the first load that has slides,
 * two background threads advance the slide and notice indexes every five seconds and post the view
 * changes through handler. When the server reports a higher version, an update is downloaded and
 * installed only if its signature matches this app's.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.activity.AboutActivityCMS;
import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.activity.LevelFirstActivityCMS;
import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.guoguang.activity.MainContainerActivityCMS;
import cn.bratatec.guoguang.activity.UserInfoActivityCMS;
import cn.bratatec.guoguang.activity.VideoViewActivityCMS;
import cn.bratatec.guoguang.activity.WebViewActivityCMS;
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
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;
import cn.bratatec.guoguang.view.MyGridViewCMS;
import cn.bratatec.xiqing.R;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every view registered with setOnClickListener(this) in initView and
 * switches on the view id.
 */
public class HoneFragmentCMS extends Fragment implements View.OnClickListener {

    private View				view;
    private ViewPager			mainSlide;
    private PullToRefreshScrollView		mScrollView;
    private TextView			mainMenuMore, mainNewsMore, mainVideoMore, img1Name, img1Des;
    private TextView			mainFooterFind, mainFooterVideo, mainFooterMe;
    private ImageView			mainImg1, mainListImg1, mainListImg2, mainListImg3;
    private TextView			mainListImgsTittle, mainListImgsTime, mainListImgsClick, mainListImgsComment;
    private ImageView			login, mainRecImg1, mainRecImg2, mainRecImg3;
    private LinearLayout		mainImg1Layout, mainListImgsLayout, layout_dots;
    private MyGridViewCMS			mainMenu, mainVideoList;
    private ListView			mainList, mainListHead;

    private MainListAdapterCMS		mainListHeadAdapter, mainListAdapter;
    private MainSlideAdapterCMS	mainSlideAdapter;
    private MainMenuAdapterCMS		mainMenuAdapter;
    private VideoListAdapterCMS	videoListAdapter;
    private ArrayList<MainMenuCMS>	menuDatas;
    private ArrayList<MainSlideCMS>	slideDatas;
    private ArrayList<MainListCMS>	videoListDatas;// 第一个视频为大图片，其余为小图片
    private List<MainNoticeCMS>		noticeDatas;
    private List<MainListCMS>		listDatas;
    private List<MainMenuCMS>		menuDatasCurrentPage;
    private TextView			vp_title;
    private RadioGroup			vp_rg;
    private ProgressDialog		mDialog;
    private View[]				dots;

    /**
     * Current slide position. The page-change listener writes it and the auto-advance thread reads
     * and writes it, so a swipe by the user moves the next automatic step on from the page the
     * user chose.
     */
    private int				index;
    private int				columnSelectIndex;
    /**
     * Position of the notice being shown. The ticker thread advances it, and a tap on the notice
     * text opens the item at this position.
     */
    private int				indexNotice;
    /**
     * Lets the two ticker threads start only once, on the first load that has slides, however many
     * times loadData runs.
     */
    private boolean			isFirst	= true;
    /**
     * Number of news items in the head list. The image row shows items mainHeadListNum to
     * mainHeadListNum + 2, and mainList starts at mainHeadListNum + 3; with 2 these are indexes
     * 2–4 and 5 onward.
     */
    private int				mainHeadListNum	= 2;
    /**
     * Null until a load succeeds; a tap on the weather icon does nothing while it is empty.
     */
    private String				weatherUrl		= null;
    /**
     * Read from the arguments in onAttach. The value "Jpush" makes the first successful load also
     * act on the push payload.
     */
    private String				source;
    private View				mainNoticeLayout;
    private TextView			mainNoticeTv;
    private View				point1;
    /**
     * Keeps the push payload from being handled again, since loadData runs on every refresh.
     */
    private boolean			isJpush;
    /**
     * Last parsed home response. The recommendation-image taps read it.
     */
    private MainBeanCMS			bean;

    private AlertDialog			update_dialog;					// 提示框
    private ProgressBar			update_progressBar;				// 进度条
    private View				update_view;
    private TextView			update_percent;					// 进度百分比
    private int				update_progress;				// 进度
    private File				update_file;					// 要安装的apk文件
    private View				mainRecImgLayout;
    private boolean			welcome_ad;
    /**
     * Set to false once the update prompt has been shown, so later reloads do not prompt again.
     */
    private boolean			isUpdateOk		= true;
    /**
     * Receives messages from the download thread. arg1 0 refreshes the progress bar; arg1 1 means
     * the download has ended, whether or not it succeeded.
     */
    private Handler			handler			= new Handler() {
										@Override
										public void handleMessage(Message msg) {
										    switch (msg.arg1) {

										    case 0:
											// update_progress is a field that the download thread
											// writes before it sends each arg1 0 message.
											update_progressBar.setProgress(update_progress);
											update_percent.setText(update_progress + "/100");
											break;

										    case 1:
											// The downloaded file is opened for install only when
											// it is this app's package with the same signatures;
											// otherwise it is deleted so a mismatched archive does
											// not stay on disk.
											if (isSignedLikeThisApp(update_file)) {
											    openFile(update_file);
											} else {
											    update_file.delete();
											}
											update_dialog.dismiss();
											break;

										    default:
											break;
										    }
										}
									    };

    /**
     * Page of the home feed to request. A value of 1 rebuilds all sections, and a higher value
     * only appends news items.
     */
    private int				page			= 1;

    /**
     * Set by pull-down. The next successful load then scrolls the view back to the top and clears
     * it.
     */
    private boolean			isScrollUp		= true;

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	// The fragment needs its arguments Bundle set before it is attached, because getArguments() is
	// dereferenced here.
	source = getArguments().getString("source");
    }

    /**
     * 窗口
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			     Bundle savedInstanceState) {
	view = inflater.inflate(R.layout.cms_activity_main, container, false);

	initView();

	listDatas = new ArrayList<MainListCMS>();
	videoListDatas = new ArrayList<MainListCMS>();

	// Every adapter starts with null data; loadData gives each its items once the response
	// arrives.
	mainSlideAdapter = new MainSlideAdapterCMS(getActivity(), null);
	mainSlideAdapter.setAd(true);
	mainMenuAdapter = new MainMenuAdapterCMS(getActivity(), null);
	mainListHeadAdapter = new MainListAdapterCMS(getActivity(), null);
	mainListAdapter = new MainListAdapterCMS(getActivity(), null);
	videoListAdapter = new VideoListAdapterCMS(getActivity(), null);
	mainSlide.setAdapter(mainSlideAdapter);
	mainMenu.setAdapter(mainMenuAdapter);
	mainListHead.setAdapter(mainListHeadAdapter);
	mainVideoList.setAdapter(videoListAdapter);
	mainList.setAdapter(mainListAdapter);

	// ListView的监听事件
	mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
				    int position, long id) {
		Intent intent = new Intent(getActivity(), DetailActivityCMS.class);
		// mainList shows listDatas from index mainHeadListNum + 3, so its position 0 maps to
		// listDatas index 5 when mainHeadListNum is 2.
		MainListCMS item = listDatas.get(mainHeadListNum + position + 3);
		intent.putExtra("id", item.getId());
		intent.putExtra("catid", item.getCatid());
		intent.putExtra("model", item.getModel());
		startActivity(intent);
	    }
	});
	mainListHead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
				    int position, long id) {
		Intent intent = new Intent(getActivity(), DetailActivityCMS.class);
		// The head list shows the first items of listDatas, so its positions are listDatas indexes
		// unchanged.
		MainListCMS item = listDatas.get(position);
		intent.putExtra("id", item.getId());
		intent.putExtra("catid", item.getCatid());
		intent.putExtra("model", item.getModel());
		startActivity(intent);
	    }
	});
	mainVideoList
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
					    int position, long id) {
			Intent intent = new Intent(getActivity(),
				DetailActivityCMS.class);
			// Video item 0 is shown as the large image, so grid position 0 is videoListDatas index
			// 1.
			MainListCMS item = videoListDatas.get(position + 1);
			intent.putExtra("id", item.getId());
			intent.putExtra("catid", item.getCatid());
			intent.putExtra("model", item.getModel());
			intent.putExtra("catname", item.getCatname());
			startActivity(intent);
		    }
		});
	mainSlide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	    @Override
	    public void onPageScrollStateChanged(int state) {

	    }

	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	    }

	    @Override
	    public void onPageSelected(int position) {
		// dots is rebuilt by initAdViewPager with one view per slide, so its length matches the
		// pager's page count.
		for (int i = 0; i < dots.length; i++) {
		    dots[i].setBackgroundDrawable(getResources().getDrawable(
			    R.drawable.shape_homepage_vp));
		}
		dots[position].setBackgroundDrawable(getResources().getDrawable(
			R.drawable.shape_homepage_vp2));
		vp_title.setText(slideDatas.get(position).getTitle());
		index = position;
	    }
	});
	mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
				    int position, long id) {
		// menuDatasCurrentPage holds copies of the first four menu entries, made in loadData.
		MainMenuCMS menu = menuDatasCurrentPage.get(position);
		Intent intent = null;
		if (position < menuDatasCurrentPage.size()) {
		    String english = menu.getEnglish();
		    // Order of checks matters. "tv" and "guoguangfilm" open the video screen even if their
		    // type is "2"; "aboutus" and "news" are reached only when the type is not "2"; any
		    // other type "2" entry opens its url in the web view.
		    if ("o2o".equals(english)) {

			Intent i = new Intent(getActivity(), MainActivity.class);
			i.putExtra("name", menu.getTitle());
			startActivity(i);
			return;
		    } else if ("tv".equals(english)) {
			intent = new Intent(getActivity(),
				VideoViewActivityCMS.class);
			intent.putExtra("english", english);
			intent.putExtra("requestid", menu.getRequestid());
			intent.putExtra("layout", menu.getLayout());
			intent.putExtra("type", menu.getType());
		    } else if ("guoguangfilm".equals(english)) {

			intent = new Intent(getActivity(),
				VideoViewActivityCMS.class);
			intent.putExtra("english", english);
			intent.putExtra("requestid", menu.getRequestid());
		    } else if (menu.getType().equals("2")) {
			intent = new Intent(getActivity(),
				WebViewActivityCMS.class);
			intent.putExtra("url", menu.getUrl());
		    } else if ("aboutus".equals(english)) {
			intent = new Intent(getActivity(),
				AboutActivityCMS.class);
		    } else if ("news".equals(english)) {
			intent = new Intent(getActivity(),
				LevelFirstActivityCMS.class);
			intent.putExtra("requestid", menu.getRequestid());
		    }
		    // An entry of a kind not handled above opens nothing.
		    if (intent == null) {
			return;
		    }
		    // Every screen opened from here gets the menu title as "name"; the o2o branch sets it
		    // itself before returning.
		    intent.putExtra("name", menu.getTitle());
		}
		startActivity(intent);
	    }
	});

	// When the arguments name this page as the recommended-ad entry, the Ad2 passed in is handed
	// to AdUtils and the home feed is not loaded.
	String str = getArguments().getString("name");
	if ("推荐广告".equals(str)) {
	    welcome_ad = true;
	    Ad2 ad2 = (Ad2) getArguments().getSerializable("ad2");
	    AdUtils.handle(getActivity(), ad2.getType(), ad2.getRelid(), null,
		    ad2.getLinkurl(), ad2.getName());
	} else {
	    loadData();
	}

	return view;
    }

    /**
     * 初始化控件
     */
    private void initView() {
	mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.main_prsv_scrollview);
	// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
	// minimum size first; this marks the home tab as selected.
	Drawable drawable = getResources().getDrawable(R.drawable.cms_tab_index_pressed);
	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	((TextView)view.findViewById(R.id.tv_home)).setCompoundDrawables(null, drawable, null, null);
	
	ImageView weather = (ImageView) view.findViewById(R.id.top_weather);
	weather.setOnClickListener(this);
	mainSlide = (ViewPager) view.findViewById(R.id.main_viewpager);
	mainMenuMore = (TextView) view.findViewById(R.id.main_menu_more);
	mainNewsMore = (TextView) view.findViewById(R.id.main_news_more);
	mainVideoMore = (TextView) view.findViewById(R.id.main_video_more);
	mainFooterFind = (TextView) view.findViewById(R.id.tv_find);
	mainFooterVideo = (TextView) view.findViewById(R.id.tv_video);
	mainFooterMe = (TextView) view.findViewById(R.id.tv_me);
	mainMenu = (MyGridViewCMS) view.findViewById(R.id.main_menu_gridview);
	mainList = (ListView) view.findViewById(R.id.main_list);
	mainVideoList = (MyGridViewCMS) view.findViewById(R.id.main_video_list);
	mainListHead = (ListView) view.findViewById(R.id.main_list_head);
	// This fragment hides its own footer bar, although the footer buttons still get click
	// listeners.
	view.findViewById(R.id.main_home_footer).setVisibility(View.GONE);

	mainNoticeLayout = view.findViewById(R.id.main_notice_layout);
	mainNoticeTv = (TextView) view.findViewById(R.id.main_notice_tv);
	mainNoticeTv.setOnClickListener(this);

	mainListImgsLayout = (LinearLayout) view
		.findViewById(R.id.main_list_imgs_layout);
	mainListImgsTittle = (TextView) view
		.findViewById(R.id.main_list_imgs_tittle);
	mainListImg1 = (ImageView) view.findViewById(R.id.main_list_img1);
	mainListImg2 = (ImageView) view.findViewById(R.id.main_list_img2);
	mainListImg3 = (ImageView) view.findViewById(R.id.main_list_img3);
	mainListImgsTime = (TextView) view.findViewById(R.id.main_list_imgs_time);
	mainListImgsClick = (TextView) view
		.findViewById(R.id.main_list_imgs_click);
	mainListImgsComment = (TextView) view
		.findViewById(R.id.main_list_imgs_comment);
	mainImg1Layout = (LinearLayout) view
		.findViewById(R.id.main_video_img1_layout);
	mainImg1 = (ImageView) view.findViewById(R.id.main_video_img1);
	img1Name = (TextView) view.findViewById(R.id.main_video_img1_name);
	img1Des = (TextView) view.findViewById(R.id.main_video_img1_descripe);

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

	vp_title = (TextView) view.findViewById(R.id.main_viewpager_title);
	layout_dots = (LinearLayout) view.findViewById(R.id.main_viewpager_rg);
	login = (ImageView) view.findViewById(R.id.top_login);
	login.setOnClickListener(this);

	// BOTH enables pull-down (reload from page 1) and pull-up (next page).
	mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
	mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

	    @Override
	    public void onPullDownToRefresh(
		    PullToRefreshBase<ScrollView> refreshView) {
		// 去获取顶部数据
		page = 1;
		mScrollView.setRefreshing();
		isScrollUp = true;
		loadData();
	    }

	    @Override
	    public void onPullUpToRefresh(
		    PullToRefreshBase<ScrollView> refreshView) {
		// The page is raised before the request; error() lowers it again so a failed page is
		// requested again next time.
		page++;
		mScrollView.setRefreshing();
		isScrollUp = false;
		loadData();
	    }
	});

	mainRecImgLayout = view.findViewById(R.id.main_rec_img_layout);
	mainRecImg1 = (ImageView) view.findViewById(R.id.main_rec_img1);
	mainRecImg2 = (ImageView) view.findViewById(R.id.main_rec_img2);
	mainRecImg3 = (ImageView) view.findViewById(R.id.main_rec_img3);
	mainRecImg1.setOnClickListener(this);
	mainRecImg2.setOnClickListener(this);
	mainRecImg3.setOnClickListener(this);
    }

    /**
     * 获取当前版本名
     */
    private String getVersionName() throws Exception {
	// 获取packagemanager的实例
	PackageManager packageManager = getActivity().getPackageManager();
	// getPackageName()是你当前类的包名，0代表是获取版本信息
	PackageInfo packInfo = packageManager.getPackageInfo(getActivity()
		.getPackageName(), 0);
	return packInfo.versionName;
    }

    private int getVersionCode() throws PackageManager.NameNotFoundException {
	PackageManager packageManager = getActivity().getPackageManager();
	PackageInfo info = packageManager.getPackageInfo(getActivity()
		.getPackageName(), PackageManager.GET_CONFIGURATIONS);
	return info.versionCode;
    }

    /**
     * Requests the current page. Both ok() and error() dismiss the loading dialog and finish any
     * running pull-refresh, so the scroll view never stays in its refreshing state.
     */
    private void loadData() {
	// Only one loading dialog exists at a time. ok() and error() dismiss it and clear the field,
	// so the next load shows a new one.
	if (mDialog == null) {
	    mDialog = LoadingWaitUtilsCMS.wait(getActivity(), mDialog);
	    mDialog.show();
	}

	// The page number is appended to the query; for example, page 3 asks for the third page of
	// news items.
	String url = "http://cms.example/api.php?op=ggt_api&action=home&page=" + page;
	NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {
	    @Override
	    public void ok(String data) {
		if (mDialog != null) {
		    mDialog.dismiss();
		    mDialog = null;
		}
		// 首页已关闭时不再处理回复
		if (getActivity() == null) {
		    return;
		}

		// 从推送打开时，按推送附带的数据跳转（只处理一次）
		if ("Jpush".equals(source) && !isJpush) {
		    isJpush = true;
		    Bundle bd = getArguments();
		    String json_str = bd.getString(JPushInterface.EXTRA_EXTRA);
		    // A push open with no extra data shows a toast and closes the hosting activity.
		    if (TextUtils.isEmpty(json_str)) {
			Toast.makeText(getActivity(), "没有推送键值对", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		    } else {

			try {
			    JSONObject obj = new JSONObject(json_str);
			    // Missing keys keep these defaults: type "0", empty ids and name, and a null link,
			    // all passed on to AdUtils.
			    String type = "0";
			    String relId = "";
			    String showId = "";
			    String linkUrl = null;
			    String name = "";

			    if (obj.has("type")) {
				type = obj.getString("type");
			    }
			    if (obj.has("relid")) {
				relId = obj.getString("relid");
			    }
			    if (obj.has("showid")) {
				showId = obj.getString("showid");
			    }
			    if (obj.has("linkurl")) {
				linkUrl = obj.getString("linkurl");
			    }
			    if (obj.has("name")) {
				name = obj.getString("name");
			    }

			    AdUtils.handle(getActivity(), type, relId, showId,
				    linkUrl, name);

			} catch (JSONException e) {
			    e.printStackTrace();
			}

		    }
		}

		if (mScrollView.isRefreshing()) {
		    mScrollView.onRefreshComplete();
		}

		Gson gson = new Gson();
		// Every later step reads the sections from this parsed bean.
		bean = gson.fromJson(data, MainBeanCMS.class);

		// 版本检测
		Double nowVersionName = null;
		try {
		    if (getVersionName() != null) {
			// The version name is read as a decimal, e.g. "1.5" becomes 1.5 and is compared with
			// the server value. A name that is not a plain decimal throws and is only logged here,
			// and no update is offered then.
			nowVersionName = Double.parseDouble(getVersionName());
		    } else {
			nowVersionName = 1.0;
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}

		// The server version must parse as a decimal. For example, server "1.6" against installed
		// "1.5" shows the prompt, and "1.5" against "1.5" does not.
		if (isUpdateOk && nowVersionName != null
			&& Double.parseDouble(bean.getVersion()) > nowVersionName) {
		    isUpdateOk = false;
		    AlertDialog.Builder builder = new AlertDialog.Builder(
			    getActivity());
		    builder.setCancelable(false);
		    builder.setMessage("是否升级到最新版本");
		    builder.setPositiveButton("确认",
			    new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						    int whichButton) {
				    // Confirm starts the download dialog and thread.
				    update_down();
				}
			    });
		    builder.setNegativeButton("取消",
			    new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						    int whichButton) {
				    // Cancel reloads the home feed.
				    loadData();
				}
			    });
		    builder.show();

		}
		// Ads are saved under indexed keys (ad_id0, ad_name0 … ad_id1, …) with ad_count holding
		// the count as a string, and each image is preloaded by its index. An empty or missing ad
		// list stores a null ad_count instead.
		if (bean != null && bean.getAppad() != null
			&& bean.getAppad().size() > 0) {
		    int size = bean.getAppad().size();
		    SharedPreferencesUtilsCMS.putString(getActivity(), "ad_count",
			    size + "");
		    for (int i = 0; i < size; i++) {
			Ad ad = bean.getAppad().get(i);
			SharedPreferencesUtilsCMS.putString(getActivity(),
				"ad_id" + i, ad.getId());
			SharedPreferencesUtilsCMS.putString(getActivity(),
				"ad_name" + i, ad.getName());
			SharedPreferencesUtilsCMS.putString(getActivity(),
				"ad_startdate" + i, ad.getStartdate());
			SharedPreferencesUtilsCMS.putString(getActivity(),
				"ad_enddate" + i, ad.getEnddate());
			SharedPreferencesUtilsCMS.putString(getActivity(),
				"ad_linkurl" + i, ad.getLinkurl());
			SharedPreferencesUtilsCMS.putString(getActivity(),
				"ad_imageurl" + i, ad.getImageurl());
			SharedPreferencesUtilsCMS.putString(getActivity(),
				"ad_alt" + i, ad.getAlt());
			SharedPreferencesUtilsCMS.putString(getActivity(),
				"ad_secs" + i, ad.getSecs());

			SharedPreferencesUtilsCMS.putString(getActivity(),
				"ad_relid" + i, ad.getRelid());
			SharedPreferencesUtilsCMS.putString(getActivity(),
				"ad_type" + i, ad.getType());
			XUtilsImageLoaderCMS.loadImageAd(i, ad.getImageurl());
		    }
		} else if (bean != null
			&& (bean.getAppad() == null || bean.getAppad().size() <= 0)) {
		    SharedPreferencesUtilsCMS
			    .putString(getActivity(), "ad_count", null);
		}

		// 获取天气
		weatherUrl = bean.getWeather();

		// 获取提示语
		noticeDatas = bean.getNotice();

		// 获取轮播数据
		slideDatas = bean.getSlide();
		mainSlideAdapter.setDatas(slideDatas);

		// 获取菜单数据
		menuDatas = bean.getMenu();

		// The menu grid always shows the first four server entries, copied field by field into new
		// objects; the response must hold at least four menu entries.
		menuDatasCurrentPage = new ArrayList<MainMenuCMS>();
		for (int i = 0; i < 4; i++) {
		    MainMenuCMS newMenu = new MainMenuCMS();
		    MainMenuCMS oldMenu = menuDatas.get(i);
		    newMenu.setEnglish(oldMenu.getEnglish());
		    newMenu.setId(oldMenu.getId());
		    newMenu.setImage(oldMenu.getImage());
		    newMenu.setModel(oldMenu.getModel());
		    newMenu.setRequestid(oldMenu.getRequestid());
		    newMenu.setTitle(oldMenu.getTitle());
		    newMenu.setType(oldMenu.getType());
		    newMenu.setUrl(oldMenu.getUrl());
		    newMenu.setLayout(oldMenu.getLayout());
		    menuDatasCurrentPage.add(newMenu);
		}
		mainMenuAdapter.setDatas(menuDatasCurrentPage);

		// On page 1 the old list is cleared and the field then points at the new list from the
		// bean, so later pages append to that same list.
		if (page == 1) {
		    // 清除容器重新放置
		    listDatas.clear();

		    // 获取新闻列表数据
		    listDatas = bean.getList();
		    // A list shorter than mainHeadListNum fills only part of the head.
		    mainListHeadAdapter.setDatas(listDatas.subList(0,
			    Math.min(mainHeadListNum, listDatas.size())), 1);
		    mainListHeadAdapter.notifyDataSetChanged();

		    // Item mainHeadListNum fills the text and first picture of the image row; the next two
		    // items give only the second and third pictures.
		    if (listDatas.size() > mainHeadListNum) {
			mainListImgsTittle.setText(listDatas.get(
				mainHeadListNum).getTitle());
			if (TextUtils.isEmpty(listDatas.get(mainHeadListNum)
				.getAddtime())) {
			    mainListImgsTime.setVisibility(View.GONE);
			} else {
			    // An all-digit addtime is read as seconds since the epoch and shown as relative
			    // time; any other text is shown as it is.
			    Pattern pattern = Pattern.compile("[0-9]*");
			    String strSec = listDatas.get(mainHeadListNum)
				    .getAddtime();
			    if (pattern.matcher(strSec).matches()) {
				SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
				Long date = new Date().getTime();
				Long time = Long.parseLong(strSec) * 1000;
				// For example, 90 minutes gives "1小时前", 1500 gives "1天前", and 0 or less gives
				// "刚刚".
				Long minutes = (date - time) / (60 * 1000);
				if (minutes >= 24 * 60) {
				    mainListImgsTime
					    .setText((minutes / (24 * 60)) + "天前");
				} else if (minutes >= 60 && minutes < 24 * 60) {
				    mainListImgsTime.setText((minutes / 60) + "小时前");
				} else if (minutes < 60 && minutes > 0) {
				    mainListImgsTime.setText(minutes + "分钟前");
				} else if (minutes <= 0) {
				    mainListImgsTime.setText("刚刚");
				}
			    } else {
				mainListImgsTime.setText(strSec);
			    }
			}
			mainListImgsClick.setText(listDatas.get(mainHeadListNum)
				.getHits()
				+ "点击");
			mainListImgsComment.setText(listDatas.get(
				mainHeadListNum).getCv()
				+ "评论");
			XUtilsImageLoaderCMS.loadImage(mainListImg1, listDatas.get(
				mainHeadListNum).getThumb(), getActivity());
		    }
		    if (listDatas.size() > mainHeadListNum + 1) {
			XUtilsImageLoaderCMS.loadImage(mainListImg2, listDatas
				.get(mainHeadListNum + 1).getThumb(),
				getActivity());
		    }
		    if (listDatas.size() > mainHeadListNum + 2) {
			XUtilsImageLoaderCMS.loadImage(mainListImg3, listDatas
				.get(mainHeadListNum + 2).getThumb(),
				getActivity());
		    }

		    // Item 0 becomes the large video image and items 1 onward go to the grid. With fewer
		    // than two videos the whole video section is hidden.
		    videoListDatas.clear();
		    videoListDatas.addAll(bean.getVNotice());

		    if (videoListDatas.size() > 1) {
			XUtilsImageLoaderCMS.loadImage(mainImg1, videoListDatas
				.get(0).getThumb(), getActivity());
			img1Name.setText(videoListDatas.get(0).getTitle());
			// getDescription() must be non-null for the first video; an empty one hides the
			// description line.
			if (videoListDatas.get(0).getDescription().isEmpty()) {
			    img1Des.setVisibility(View.GONE);
			} else {
			    img1Des.setText(videoListDatas.get(0)
				    .getDescription());
			}
			ArrayList<MainListCMS> tmplist = new ArrayList<MainListCMS>(
				videoListDatas.subList(1, videoListDatas.size()));
			videoListAdapter.setDatas(tmplist);
			videoListAdapter.notifyDataSetChanged();
		    } else {
			view.findViewById(R.id.main_video_head_layout)
				.setVisibility(View.GONE);
			mainImg1Layout.setVisibility(View.GONE);
			mainVideoList.setVisibility(View.GONE);
		    }

		} else {
		    // A later page with no list shows a "no more data" toast and leaves the current items
		    // in place.
		    if (bean.getList() == null) {
			Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
		    } else {
			listDatas.addAll(bean.getList());
		    }
		}
		// Everything after the head items and the image row goes to mainList; for 12 items that is
		// indexes 5 to 11, and for 5 items or fewer none.
		mainListAdapter
			.setDatas(listDatas.subList(Math.min(mainHeadListNum + 3, listDatas.size()),
				listDatas.size()));

		mainSlideAdapter.notifyDataSetChanged();
		mainMenuAdapter.notifyDataSetChanged();
		mainListAdapter.notifyDataSetChanged();

		// The first recommendation image is loaded whenever the list is present; the second and
		// third are hidden when the list is too short to fill them.
		if (bean != null && bean.getRec() != null) {
		    mainRecImgLayout.setVisibility(View.VISIBLE);
		    XUtilsImageLoaderCMS.loadImage(mainRecImg1, bean.getRec()
			    .get(0).getImageurl(), getActivity());
		    if (bean.getRec().size() > 1) {
			XUtilsImageLoaderCMS.loadImage(mainRecImg2, bean
				.getRec().get(1).getImageurl(),
				getActivity());
		    } else {
			mainRecImg2.setVisibility(View.GONE);
		    }
		    if (bean.getRec().size() > 2) {
			XUtilsImageLoaderCMS.loadImage(mainRecImg3, bean
				.getRec().get(2).getImageurl(),
				getActivity());
		    } else {
			mainRecImg3.setVisibility(View.GONE);
		    }
		}

		if (isScrollUp) {
		    isScrollUp = false;
		    // Posted rather than run at once, so the scroll happens after this callback has
		    // returned and the new content has been set.
		    handler.post(new Runnable() {

			@Override
			public void run() {
			    ScrollView sv = mScrollView.getRefreshableView();
			    sv.fullScroll(ScrollView.FOCUS_UP);
			}
		    });
		}

		// 设置焦点图片
		initAdViewPager();
		if (isFirst && slideDatas != null && slideDatas.size() > 0) {
		    isFirst = false;
		    // Starting at -1 means the first increment gives 0.
		    index = -1;
		    indexNotice = -1;
		    if (noticeDatas != null && noticeDatas.size() > 0) {
			mainNoticeLayout.setVisibility(View.VISIBLE);
			mainNoticeTv.setText(noticeDatas.get(0).getTitle());
			// Runs until the fragment is detached. Each round advances the index, waits five
			// seconds and posts a text update. With three notices the index goes 0, 1, 2, 0, so
			// notice 0, already set above, is shown again after the first wait.
			new Thread(new Runnable() {

			    @Override
			    public void run() {
				while (getActivity() != null) {

				    // A later refresh may bring no notices; the index is then wrapped once some are back.
				    // It is written once, already wrapped, so the tap and the display never read it past
				    // the end.
				    List<MainNoticeCMS> notices = noticeDatas;
				    if (notices != null && notices.size() > 0) {
					indexNotice = (indexNotice + 1)
						% notices.size();
				    } else {
					indexNotice++;
				    }
				    SystemClock.sleep(1000 * 5);
				    handler.post(new Runnable() {

					@Override
					public void run() {
					    // The size is checked again because a later refresh may replace
					    // noticeDatas with fewer entries; the index is read once.
					    int shown = indexNotice;
					    if (noticeDatas != null
						    && noticeDatas.size() > shown) {
						mainNoticeTv
							.setText(noticeDatas
								.get(shown)
								.getTitle());
					    }
					}
				    });
				}

			    }
			}).start();
		    }

		    // Same cycle for the slide pager: with four slides the index goes 0, 1, 2, 3, 0, with
		    // five seconds between pages.
		    new Thread(new Runnable() {

			@Override
			public void run() {
			    while (getActivity() != null) {

				// A later refresh may bring no slides; the index is then wrapped once some are back.
				ArrayList<MainSlideCMS> slides = slideDatas;
				if (slides != null && slides.size() > 0) {
				    index = (index + 1) % slides.size();
				} else {
				    index++;
				}
				SystemClock.sleep(1000 * 5);
				handler.post(new Runnable() {

				    @Override
				    public void run() {
					// Moving back to page 0 is a wrap from the last page, so it jumps without
					// animation; every other step animates.
					if (index == 0) {
					    mainSlide.setCurrentItem(index,
						    false);
					} else {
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
		if (mDialog != null) {
		    mDialog.dismiss();
		    mDialog = null;
		}
		if (mScrollView.isRefreshing()) {
		    mScrollView.onRefreshComplete();
		}
		// A later page that failed is asked for again by the next pull-up.
		if (page > 1) {
		    page--;
		}
		Toast.makeText(mScrollView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
	    }
	});

    }

    /**
     * 初始化焦点图片
     */
    protected void initAdViewPager() {
	// 填充viewpager
	List<View> imgList = new ArrayList<View>();
	// Needs at least one slide, because dots[0] and slideDatas.get(0) are read below; loadData
	// calls it without checking slideDatas.
	dots = new View[slideDatas.size()];
	layout_dots.removeAllViews();
	for (int i = 0; i < slideDatas.size(); i++) {
	    ImageView imageView = new ImageView(getActivity());
	    imageView.getScaleType();
	    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    XUtilsImageLoader.loadImage(imageView, slideDatas.get(i).getImg(),
		    getActivity());
	    imgList.add(imageView);
	    // 小圆点

	    ImageView iv = new ImageView(getActivity());
	    dots[i] = iv;
	    iv.setBackgroundResource(R.drawable.shape_homepage_vp);
	    // Each dot is 15×15 pixels with 5-pixel margins; LayoutParams sizes are raw pixels, not
	    // dp.
	    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
		    15, 15);
	    lParams.setMargins(5, 5, 5, 5);
	    layout_dots.addView(iv, lParams);

	}

	// The first dot is highlighted so it matches the page shown at the start.
	point1 = (dots[0]);
	point1.setBackgroundDrawable(getResources().getDrawable(
		R.drawable.shape_homepage_vp2));

	new HomePageViewPagerAdapter(imgList);
	vp_title.setText(slideDatas.get(0).getTitle());
    }

    /**
     * Shows a progress dialog that cannot be closed, deletes any earlier download and fetches the
     * new package on a background thread. The handler receives the progress and finish messages
     * and closes the dialog at the end.
     */
    private void update_down() {
	update_view = LayoutInflater.from(getActivity()).inflate(
		R.layout.cms_update_alertdialog, null);
	// 获取控件
	// 滚动条
	update_progressBar = (ProgressBar) update_view
		.findViewById(R.id.progress);
	// 百分比
	update_percent = (TextView) update_view.findViewById(R.id.percent);

	update_dialog = new AlertDialog.Builder(getActivity()).create();
	update_dialog.show();
	Window window = update_dialog.getWindow();
	window.setContentView(update_view);
	// 通过这个监听器让返回键失效
	update_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode,
				 KeyEvent event) {
		// Consuming the back key keeps the dialog open until the finish message closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    return true;
		}
		return false;
	    }
	});

	// 创建保存文件: in the app's own folder, where no other app can replace it after the signature check
	update_file = new File(getActivity().getFilesDir() + "/"
		+ getActivity().getPackageName() + ".apk");
	// 如果文件存在就先删除
	if (update_file.exists()) {
	    update_file.delete();
	}

	new Thread(new Runnable() {
	    @Override
	    public void run() {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		try {

		    URL apkUrl = new URL("http://cms.example/app.apk");
		    conn = (HttpURLConnection) apkUrl.openConnection();
		    // Waits up to 5 seconds to connect and up to 100 seconds for each read.
		    conn.setConnectTimeout(5000);
		    conn.setReadTimeout(100 * 1000);
		    conn.setDoInput(true);
		    conn.connect();
		    // Progress is count / sum × 100; for example, 1024 of 4096 bytes gives 25.
		    int sum = conn.getContentLength();
		    is = conn.getInputStream();
		    int len = 0;
		    int count = 0;
		    byte[] buffer = new byte[2048];
		    fos = new FileOutputStream(update_file);
		    while ((len = is.read(buffer)) != -1) {
			count = count + len;
			update_progress = (int) (((float) count / sum) * 100);
			fos.write(buffer, 0, len);
			// Each written chunk sends an arg1 0 message so the bar shows the latest
			// update_progress.
			Message msg = handler.obtainMessage();
			msg.arg1 = 0;
			handler.sendMessage(msg);
		    }
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
		    // The finish message is sent whether or not the output file was opened or the read
		    // loop completed, so the dialog closes. The signature check in the handler then
		    // decides whether to install.
		    try {
			if (conn != null)
			    conn.disconnect();
			if (fos != null) {
			    fos.close();
			}
			Message msg = handler.obtainMessage();
			msg.arg1 = 1;
			handler.sendMessage(msg);
			if (is != null)
			    is.close();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
	    }
	}).start();
    }

    // 安装包须与当前应用包名一致且签名相同
    private boolean isSignedLikeThisApp(File file) {
	// Returns true only when the file parses as a package whose name equals this app's and whose
	// signature set equals the installed app's signature set.
	if (file == null || !file.exists() || getActivity() == null) {
	    return false;
	}
	PackageManager pm = getActivity().getPackageManager();
	PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
		PackageManager.GET_SIGNATURES);
	if (archive == null || archive.signatures == null
		|| archive.signatures.length == 0
		|| !getActivity().getPackageName().equals(archive.packageName)) {
	    return false;
	}
	try {
	    PackageInfo installed = pm.getPackageInfo(getActivity()
		    .getPackageName(), PackageManager.GET_SIGNATURES);
	    if (installed.signatures == null) {
		return false;
	    }
	    // Comparing sets ignores the order of the signatures; a certificate missing on either side
	    // gives false.
	    return new HashSet<Signature>(Arrays.asList(installed.signatures))
		    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
	} catch (PackageManager.NameNotFoundException e) {
	    return false;
	}
    }

    // 打开文件
    private void openFile(File file) {
	// NEW_TASK lets the installer start in a task of its own; it reads the file from this app's
	// folder through a FileProvider URI it is granted.
	Intent intent = new Intent();
	// 执行动作
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	intent.setAction(Intent.ACTION_VIEW);
	// 执行的数据类型
	intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file),
		"application/vnd.android.package-archive");
	startActivity(intent);

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// top_login falls through to tv_me, so both open the login screen or the user info screen.
	case R.id.top_login:
	    // 判断是否已经登陆成功
	    // 登陆成功跳至个人中心，没成功跳至登陆界面
	case R.id.tv_me:
	    // The user counts as logged in only when AppCMS holds both an account and a password.
	    if (AppCMS.account == null || AppCMS.password == null) {
		Intent login = new Intent(getActivity(), LoginActivityCMS.class);
		login.putExtra("datas", menuDatas);
		startActivity(login);
	    } else {
		Intent me = new Intent(getActivity(), UserInfoActivityCMS.class);
		me.putExtra("name", AppCMS.account);
		me.putExtra("datas", menuDatas);
		startActivity(me);
	    }
	    break;

	// Both ids ask the host activity to switch to its find page, so the fragment must be hosted by
	// MainContainerActivityCMS for the cast to hold.
	case R.id.main_menu_more:
	case R.id.tv_find:
	    ((MainContainerActivityCMS) getActivity()).onClickFind(((MainContainerActivityCMS) getActivity())
		    .getCurrentFragment());
	    break;

	case R.id.main_notice_tv:
	    // A later refresh may have left fewer notices than the one shown.
	    if (noticeDatas == null || indexNotice >= noticeDatas.size()) {
		break;
	    }
	    Intent notice = new Intent(getActivity(), DetailActivityCMS.class);
	    // indexNotice is the position the ticker last advanced to; the bounds check above keeps it
	    // inside the current list.
	    MainNoticeCMS item = noticeDatas.get(indexNotice);
	    notice.putExtra("id", item.getId());
	    notice.putExtra("catid", item.getCatid());
	    notice.putExtra("model", item.getModel());
	    notice.putExtra("catname", item.getTitle());
	    startActivity(notice);
	    break;

	case R.id.top_weather:
	    if (!TextUtils.isEmpty(weatherUrl)) {
		Intent web = new Intent(getActivity(), WebViewActivityCMS.class);
		web.putExtra("url", weatherUrl);
		web.putExtra("name", "天气");
		startActivity(web);
	    }
	    break;

	case R.id.main_rec_img1:
	    // Each recommendation image opens the entry at its own position, and only when the list is
	    // long enough.
	    if (bean.getRec() != null && bean.getRec().size() >= 1) {
		MainRecCMS rec = bean.getRec().get(0);
		AdUtils.handle(getActivity(), rec.getType(), rec.getRelid(),
			rec.getShowid(), rec.getLinkurl(), rec.getName());
	    }
	    break;
	case R.id.main_rec_img2:
	    if (bean.getRec() != null && bean.getRec().size() >= 2) {
		MainRecCMS rec = bean.getRec().get(1);
		AdUtils.handle(getActivity(), rec.getType(), rec.getRelid(),
			rec.getShowid(), rec.getLinkurl(), rec.getName());
	    }
	    break;
	case R.id.main_rec_img3:
	    if (bean.getRec() != null && bean.getRec().size() >= 3) {
		MainRecCMS rec = bean.getRec().get(2);
		AdUtils.handle(getActivity(), rec.getType(), rec.getRelid(),
			rec.getShowid(), rec.getLinkurl(), rec.getName());
	    }
	    break;

	case R.id.main_news_more:
	    // Opens the first menu entry whose english key is "news". The inner break ends the loop
	    // and the outer one ends the case; with no such entry nothing opens.
	    for (int i = 0; menuDatas != null && i < menuDatas.size(); i++) {
		if (menuDatas.get(i).getEnglish().equals("news")) {
		    Intent intent = new Intent(getActivity(),
			    LevelFirstActivityCMS.class);
		    intent.putExtra("requestid", menuDatas.get(i)
			    .getRequestid());
		    intent.putExtra("name", menuDatas.get(i).getTitle());
		    intent.putExtra("datas", menuDatas);
		    startActivity(intent);
		    break;
		}
	    }
	    break;
	// The row's text area and first picture both open item mainHeadListNum.
	case R.id.main_list_imgs_layout:
	case R.id.main_list_img1:
	    mainListThreeClick(0);
	    break;

	case R.id.main_list_img2:
	    mainListThreeClick(1);
	    break;

	case R.id.main_list_img3:
	    mainListThreeClick(2);
	    break;

	case R.id.main_video_more:
	case R.id.tv_video:
	    for (int i = 0; menuDatas != null && i < menuDatas.size(); i++) {
		if (menuDatas.get(i).getEnglish().equals("guoguangfilm")) {
		    Intent intent = new Intent(getActivity(),
			    VideoViewActivityCMS.class);
		    intent.putExtra("english", "guoguangfilm");
		    intent.putExtra("requestid", menuDatas.get(i)
			    .getRequestid());
		    // The footer tab gets a fixed title; the "more" link uses the menu entry's own title.
		    if (v.getId()==R.id.tv_video) {
			intent.putExtra("name", "国广院线");
		    } else {
			intent.putExtra("name", menuDatas.get(i).getTitle());
		    }
		    intent.putExtra("type", "0");
		    intent.putExtra("datas", menuDatas);
		    startActivity(intent);
		    break;
		}
	    }
	    break;

	case R.id.main_video_img1_layout:
	    // nothing to open before the home has loaded
	    if (videoListDatas.isEmpty()) {
		break;
	    }
	    Intent video = new Intent(getActivity(), DetailActivityCMS.class);
	    MainListCMS videoitem = videoListDatas.get(0);
	    video.putExtra("id", videoitem.getId());
	    video.putExtra("catid", videoitem.getCatid());
	    video.putExtra("model", videoitem.getModel());
	    video.putExtra("catname", videoitem.getCatname());
	    startActivity(video);
	    break;

	default:
	    break;
	}

    }

    /**
     * Positions 0 to 2 map to listDatas indexes 2 to 4 when mainHeadListNum is 2. A position with no
     * item (a shorter list) opens nothing.
     */
    private void mainListThreeClick(int position) {
	// Checks the index against the current list size before reading it.
	if (mainHeadListNum + position >= listDatas.size()) {
	    return;
	}
	Intent intent = new Intent(getActivity(), DetailActivityCMS.class);
	MainListCMS item = listDatas.get(mainHeadListNum + position);
	intent.putExtra("id", item.getId());
	intent.putExtra("catid", item.getCatid());
	intent.putExtra("model", item.getModel());

	startActivity(intent);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// Clears the app-wide isStart flag when this fragment is destroyed.
	AppCMS.isStart = false;
    }
}
