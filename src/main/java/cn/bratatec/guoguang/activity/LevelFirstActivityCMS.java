/*
 * Lists the articles of one column, or of a search, on a pull-to-refresh screen with a top menu
 * row and an image slider. Each load builds url from the mode (column catid or encoded search
 * text) plus a page number and posts it through NetXUtilsCMS.getJsonPost. A good reply rebuilds
 * the menu and the slide dots and replaces or extends listDatas, while a failed one rolls the page
 * counter back. Pulls and menu taps change page or catid, rebuild url and call loadData again.
 * After the first reply with slides, a background task advances the slider every five seconds
 * until onDestroy.
 */
package cn.bratatec.guoguang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.adapter.MainListAdapterCMS;
import cn.bratatec.guoguang.adapter.MainSlideAdapterCMS;
import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainListCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.bean.MainSlideCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.utils.RoundImgUtilCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从首页点击菜单进去后的列表页面
 */
public class LevelFirstActivityCMS extends FragmentActivity {
    /**
     * Menu list from the "datas" extra; it is only forwarded to UserInfoActivityCMS when a
     * logged-in user taps the login icon.
     */
    private ArrayList<MainMenuCMS> datas;
    private String searchContent;
    private ILoadingLayout layoutProxyDown;
    private ILoadingLayout layoutProxyUp;
    private View tab;
    private TextView title;
    private RadioGroup rg;
    private View slideView;
    private ViewPager slideViewPager;
    private TextView slideViewPager_title;
    private RadioGroup slideViewPager_rg;
    private ListView mListView;
    //下拉刷新
    private PullToRefreshScrollView prlv;
    /**
     * Column id sent with each list request; it defaults to "15" outside search mode when the
     * extra is empty, and a tapped menu item replaces it.
     */
    private String catid;
    private String name;
    /**
     * Full request address read by loadData; every caller rebuilds it from the fields below before
     * calling.
     */
    private String url;
    /**
     * Column requests join the base address, url_1, catid, url_2 and page, so catid 15 on page 2
     * gives "...api.php?op=ggt_api&action=lists&catid=15&page=2"; search requests use url_search
     * with the encoded text instead.
     */
    private String url_1 = "op=ggt_api&action=lists&catid=";
    private String url_search = "op=ggt_api&action=search&q=";
    private String url_2 = "&page=";
    /**
     * Both counters start at 1; page serves column mode and page_search serves search mode, and
     * only the counter of the current mode changes.
     */
    private int page = 1;
    private int page_search = 1;
    // 顶部滚动列表数据
    private ArrayList<MainMenuCMS> top_menus;
    //顶部滚动列表对应的点击下标
    private int columnSelectIndex;

    //首页列表数据
    private ArrayList<MainListCMS> listDatas;
    private MainListAdapterCMS listAdapter;
    //首页幻灯片数据
    private ArrayList<MainSlideCMS> slideDatas;
    private MainSlideAdapterCMS slideAdapter;

    private ProgressDialog dialog;
    /**
     * Position of the shown slide, written by the page listener on the UI thread and by the
     * rotation task in the background, so the rotation continues from a slide the user swiped to.
     */
    private int index;
    private String from; // 上个页面过来的标识
    /**
     * Used by initTab to run the tab scroll after the new items are laid out.
     */
    private Handler mHandler = new Handler();
    private Runnable mBackgroundRunnable;
    /**
     * Stays true until a reply carries at least one slide, so the rotation task is started once.
     */
    private boolean isFirst = true;
    /** Set in onDestroy; ends the slide auto-rotation task. */
    private volatile boolean destroyed;
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cms_activity_level_first);
        catid = getIntent().getStringExtra("requestid");//栏目的id
        name = getIntent().getStringExtra("name");//栏目的名字
        from = getIntent().getStringExtra("from");  // 上个页面过来的标识
        datas = (ArrayList<MainMenuCMS>) getIntent().getSerializableExtra("datas");//点播的datas
        searchContent = getIntent().getStringExtra("searchContent"); // 搜索内容
        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LevelFirstActivityCMS.this.finish();
            }
        });
        // Search mode keeps catid as given because its url is built from searchContent.
        if (!"search".equals(from) && TextUtils.isEmpty(catid)) {
            catid = "15";
        }
        listDatas = new ArrayList<MainListCMS>();
        initView();
        //下拉刷新和上来加载
        prlv.setMode(PullToRefreshBase.Mode.BOTH);
        // The start proxy labels the pull-down refresh and the end proxy labels the pull-up load.
        layoutProxyDown = prlv.getLoadingLayoutProxy(true, false);
        layoutProxyDown.setPullLabel("下拉刷新");
        layoutProxyDown.setRefreshingLabel("正在刷新...");
        layoutProxyDown.setReleaseLabel("松开刷新");
        layoutProxyUp = prlv.getLoadingLayoutProxy(false, true);
        layoutProxyUp.setPullLabel("上拉加载更多");
        layoutProxyUp.setRefreshingLabel("正在加载...");
        layoutProxyUp.setReleaseLabel("松开加载");
        prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                prlv.setRefreshing();
                // Pull-down resets the current mode's page to 1 so the reply replaces the list;
                // Uri.encode percent-encodes the search text so spaces and non-ASCII characters
                // survive in the query.
                if ("search".equals(from)) {
                    page_search = 1;
                    url = "http://portal.example/api.php?" + url_search + Uri.encode(searchContent) + url_2 + page_search;
                } else {
                    page = 1;
                    url = "http://portal.example/api.php?" + url_1 + catid + url_2 + page;
                }
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up asks for the next page; if that request fails, error in loadData steps
                // the counter back.
                if ("search".equals(from)) {
                    page_search++;
                    url = "http://portal.example/api.php?" + url_search + Uri.encode(searchContent) + url_2 + page_search;
                } else {
                    page++;
                    url = "http://portal.example/api.php?" + url_1 + catid + url_2 + page;
                }
                loadData();
            }
        });
        // slideDatas is still null here; loadData hands each reply's slide list to the adapter
        // through setDatas.
        slideAdapter = new MainSlideAdapterCMS(this, slideDatas);
        listAdapter = new MainListAdapterCMS(this, listDatas);
        mListView.setAdapter(listAdapter);
        slideViewPager.setAdapter(slideAdapter);
        // The first request uses page 1 of whichever mode the intent selected.
        if ("search".equals(from)) {
            url = "http://portal.example/api.php?" + url_search + Uri.encode(searchContent) + url_2 + page_search;
        } else {
            url = "http://portal.example/api.php?" + url_1 + catid + url_2 + page;
        }
        loadData();
        //首页列表的点击
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LevelFirstActivityCMS.this, DetailActivityCMS.class);
                // position indexes listDatas directly, the same list the adapter shows.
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
        tab = findViewById(R.id.navigation_tab);
        title = (TextView) findViewById(R.id.title);

        rg = (RadioGroup) findViewById(R.id.navigation_radiogroup); //菜单先关联
        //幻灯片
        slideView = findViewById(R.id.main_slide_viewpager_layout);//整个幻灯片部分
        slideViewPager = (ViewPager) findViewById(R.id.main_slide_viewpager);//幻灯片viewpager,ImageView
        slideViewPager_title = (TextView) findViewById(R.id.main_slide_viewpager_title);//幻灯片的标题
        slideViewPager_rg = (RadioGroup) findViewById(R.id.main_slide_viewpager_rg);//幻灯片的radioGroup关联
        // Coming from "dianbo" hides the slider and the menu row, and no later step makes them
        // visible again.
        if ("dianbo".equals(from)) {
            slideView.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
        }
        mListView = (ListView) findViewById(R.id.list_view);
        prlv = (PullToRefreshScrollView) findViewById(R.id.prlv_levelfirst);//下拉刷新和上来加载关联

        ImageView login = (ImageView) findViewById(R.id.top_login);//登录图标
        // A logged-in user without a cached icon gets a round icon loaded from the usericon
        // address by userid; a cached bitmap is rounded locally; otherwise the layout's image
        // stays.
        if (AppCMS.account != null && AppCMS.password != null && AppCMS.usericon_bitmap == null) {
            String head_img_url = "http://portal.example/api.php?op=ggt_api&action=usericon&type=0&userid=" + AppCMS.userid;
            XUtilsImageLoaderCMS iu = new XUtilsImageLoaderCMS();
            iu.loadImageRound(login, head_img_url);
        } else if (AppCMS.usericon_bitmap != null) {
            login.setImageBitmap(RoundImgUtilCMS.toRoundBitmap(AppCMS.usericon_bitmap));
        }
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same login test as above: a logged-in user goes to the user page with the menu
                // list, anyone else to the login page.
                if (AppCMS.account != null && AppCMS.password != null) {
                    Intent intent = new Intent(LevelFirstActivityCMS.this, UserInfoActivityCMS.class);
                    intent.putExtra("name", AppCMS.account);
                    intent.putExtra("datas", datas);
                    LevelFirstActivityCMS.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(LevelFirstActivityCMS.this, LoginActivityCMS.class);
                    LevelFirstActivityCMS.this.startActivity(intent);
                }
            }
        });
        title.setText(name);//栏目的名字

        slideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the indicator dot, the caption and index in step with the shown slide; it
            // relies on the radio group holding one button per slide.
            public void onPageSelected(int position) {
                ((RadioButton) slideViewPager_rg.getChildAt(position)).setChecked(true);
                slideViewPager_title.setText(slideDatas.get(position).getTitle());
                index = position;

            }

            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows the wait dialog and posts the current url. On success it fills the menu, slides and
     * list. On an error it shows "加载失败" and steps back a pulled-up page.
     */
    private void loadData() {
        // The returned dialog is kept in the field so both callbacks can dismiss it.
        dialog = LoadingWaitUtilsCMS.wait(this, dialog);
        dialog.show();
        NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {
            @Override
            public void ok(String json) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Ends the pull animation when this load came from a pull in either direction.
                if (prlv.isRefreshing()) {
                    prlv.onRefreshComplete();
                }
                Gson gson = new Gson();
                // firstPage uses the counter of the current mode: after one pull-up in column mode
                // page is 2, so firstPage is false and the reply is appended.
                boolean firstPage = "search".equals(from) ? page_search == 1 : page == 1;
                //请求结果如果为空
                if (TextUtils.isEmpty(json) || "null".equalsIgnoreCase(json)) {
                    // An empty response closes the activity only on the first page.
                    if (firstPage) {
                        Toast.makeText(LevelFirstActivityCMS.this.getApplicationContext(), "请求结果为空", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // The reply is read as a plain JSON object first, so an "ERR" status is caught
                    // before mapping to MainBeanCMS.
                    JsonObject obj = (JsonObject) new JsonParser().parse(json);
                    if (obj.has("status") && "ERR".equals(obj.get("status").getAsString())) {
                        // An error on the first page shows the server's msg and closes the screen;
                        // on a later page it only reports that the list has ended.
                        if (firstPage) {
                            Toast.makeText(LevelFirstActivityCMS.this.getApplicationContext(), obj.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(LevelFirstActivityCMS.this.getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        MainBeanCMS bean = gson.fromJson(json, MainBeanCMS.class);
                        // Menu and slides are replaced by each reply while the list grows page by
                        // page: ten items on page 1 and ten on page 2 give twenty rows.
                        top_menus = bean.getMenu();  //菜单
                        slideDatas = bean.getSlide();//幻灯片
                        if (firstPage) listDatas.clear();//如果是第一页就清空原先的数据,之后的页面不断累计数据
                        if (bean.getList() != null) listDatas.addAll(bean.getList());//然后将数据包含的累计加一起,形成列表
                        // An empty or missing list is reported as no more data, but the adapter
                        // and menu refresh below still run.
                        if (bean.getList() == null || bean.getList().size() == 0) {
                            Toast.makeText(LevelFirstActivityCMS.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                        //adapter
                        slideAdapter.setDatas(slideDatas);
                        listAdapter.setDatas(listDatas);
                        //界面刷新
                        listAdapter.notifyDataSetChanged();
                        slideAdapter.notifyDataSetChanged();

                        //动态生成菜单
                        if (top_menus != null && top_menus.size() > 0) {
                            // The menu row is rebuilt on every good reply, which also reapplies
                            // the selection for the current catid.
                            initTab(top_menus);
                        } else {
                            tab.setVisibility(View.GONE);
                        }
                        //动态生成幻灯片下面的小按钮:radiobutton
                        if (slideDatas != null && slideDatas.size() >= 0) {
                            // Indicator dots are rebuilt from the latest slide list.
                            addRadioButton();
                        } else {
                            slideView.setVisibility(View.GONE);
                        }

                        //幻灯片的自动切换,其实就是发线程,延时5秒切换
                        if (isFirst) {
                            // Runs once, on the first reply that has slides.
                            if (slideDatas != null && slideDatas.size() > 0) {
                                // Starting at -1 makes the first step land on slide 0: with three
                                // slides index runs 0, 1, 2, 0, and each value is shown after a
                                // five-second sleep.
                                index = -1;
                                isFirst = false;
                                // Only one task runs on this pool; shutdown right after execute
                                // lets its thread end once the loop returns.
                                ExecutorService pool = Executors.newFixedThreadPool(3);
                                pool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loop ends when onDestroy sets destroyed, checked
                                        // after each sleep, or when the slide list becomes null or
                                        // empty.
                                        while (!destroyed) {
                                            index = index + 1;
                                            if (slideDatas != null && slideDatas.size() > 0) {
                                                // Modulo wraps past the last slide back to 0, and
                                                // also pulls index into range after a reply with
                                                // fewer slides.
                                                index = index % slideDatas.size();
                                            } else {
                                                break;
                                            }
                                            SystemClock.sleep(5000);
                                            LevelFirstActivityCMS.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Going back to slide 0 jumps without animation
                                                    // instead of scrolling back across every page.
                                                    if (index == 0) {
                                                        slideViewPager.setCurrentItem(index, false);
                                                        return;
                                                    }
                                                    slideViewPager.setCurrentItem(index);
                                                }
                                            });
                                        }
                                    }

                                });
                                pool.shutdown();//任务结束后线程随之退出
                            }
                        }

                    }
                }
            }

            @Override
            public void error(String error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (prlv.isRefreshing()) {
                    prlv.onRefreshComplete();
                }
                // A failed pull-up asks for the same page again next time.
                if ("search".equals(from)) {
                    // Pull-down and first-page failures leave the counter at 1.
                    if (page_search > 1) page_search--;
                } else if (page > 1) {
                    page--;
                }
                Toast.makeText(LevelFirstActivityCMS.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initTab(ArrayList<MainMenuCMS> top_menus) {
        // Old items are removed because the menu is rebuilt on each reply.
        rg.removeAllViews(); //先删
        int T = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Usable width is the screen width minus 20 dp: 1080 px at density 3 leaves 1080 - 60 =
        // 1020 px.
        int width = dm.widthPixels - (int) (20 * dm.density); //px = dp * (dpi / 160)
        int menuSize = top_menus.size();
        // T is how many items share that width, at most 6; the caller only passes a non-empty
        // list, so T is at least 1. With eight items each is 1020 / 6 = 170 px wide and the rest
        // scroll.
        if (menuSize < 7) {
            T = top_menus.size();
        } else {
            T = 6;
        }
        int selectedIndex = 0;
        for (int i = 0; i < top_menus.size(); i++) {//生成菜单,并记下与当前栏目id相同的菜单下标
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / T, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            TextView columnTextView = new TextView(this);
            columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            columnTextView.setBackgroundResource(R.drawable.cms_radio_buttong_bg);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(15, 5, 15, 5);
            // The view id equals the menu index.
            columnTextView.setId(i);
            columnTextView.setText(top_menus.get(i).getTitle());
            columnTextView.setTextColor(getResources().getColorStateList(R.color.cms_top_category_scroll_text_color_day));
            // selectedIndex ends on the last item whose requestid equals catid, or stays 0 when
            // none matches.
            if (catid.equals(top_menus.get(i).getRequestid())) {
                selectedIndex = i;
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the tapped item stays selected. Its requestid becomes catid, and the
                    // list reloads from that column's first page.
                    for (int i = 0; i < rg.getChildCount(); i++) {
                        View child = rg.getChildAt(i);
                        if (child != v) {
                            child.setSelected(false);
                        } else {
                            child.setSelected(true);
                            columnSelectIndex = i;
                            // Child index matches menu index because each item was added at
                            // position i after the group was emptied, so top_menus.get(i) is the
                            // tapped item's menu.
                            catid = top_menus.get(i).getRequestid();
                            // Switching column restarts at page 1 with a column-mode url.
                            page = 1;
                            url = "http://portal.example/api.php?" + url_1 + catid + url_2 + page;
                            loadData();
                        }
                    }
                }
            });
            rg.addView(columnTextView, i, params);
        }
        if (rg != null && rg.getChildCount() > 0) {
            // Highlights the item for the current catid and scrolls the row to it.
            final View selectedChild = rg.getChildAt(selectedIndex);
            selectedChild.setSelected(true);
            // Posting delays the scroll until after layout, when the item's left edge is known;
            // subtracting 200 px leaves room on its left.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tab.scrollTo(selectedChild.getLeft() - 200, (int) selectedChild.getY());
                }
            });
        }
    }

    private void addRadioButton() {
        // Dots are rebuilt from scratch so their count matches slideDatas.
        slideViewPager_rg.removeAllViews();//先删
        for (int i = 0; i < slideDatas.size(); i++) {
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            params.rightMargin = 10;
            RadioButton rb = new RadioButton(this);
            rb.setTextAppearance(this, R.style.main_slideviewpager_rg_rb);
            rb.setBackgroundResource(R.drawable.cms_selector_viewpager_rg);
            rb.setGravity(Gravity.CENTER);
            // An empty drawable hides the default radio circle so only the background selector
            // shows.
            rb.setButtonDrawable(new BitmapDrawable((Resources) null));
            if (columnSelectIndex == i) {
                rb.setSelected(true);
            }
            slideViewPager_rg.addView(rb, i, params);      //添加子窗口，参数：索引，位置
        }
        // After a rebuild the first dot is checked and the first slide's caption is shown.
        if (slideDatas != null && slideDatas.size() > 0) {
            RadioButton rb = (RadioButton) slideViewPager_rg.getChildAt(0);
            rb.setChecked(true);
            slideViewPager_title.setText(slideDatas.get(0).getTitle());
        }

    }

    /**
     * Setting destroyed makes the rotation loop exit after its current five-second sleep.
     */
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

}
