/*
 * Shows one CMS category as a slide carousel plus up to two featured items and two grids of list
 * items, fetched page by page from a JSON endpoint. The host supplies the category id in the
 * arguments and can set a layout type, an extra height, and a callback before the view is created.
 * onCreateView wires the adapters and listeners and starts the first load. loadData then fills the
 * carousel, the featured slots and the grids, and on the first load with slides it starts a
 * background thread that advances the carousel. With layout type 0 the list is split into
 * featured, in and out sections; any other type puts the whole list in the out grid.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.activity.VideoGoodSearchActivity;
import cn.bratatec.guoguang.adapter.MainSlideAdapterCMS;
import cn.bratatec.guoguang.adapter.VideoListAdapterCMS;
import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainListCMS;
import cn.bratatec.guoguang.bean.MainSlideCMS;
import cn.bratatec.guoguang.myinterface.CountryInOutCallBack;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;
import cn.bratatec.guoguang.view.MyGridViewCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

public class VideoViewFragmentGoodCMS extends Fragment
{
    private View view;
    private RelativeLayout search_rl;

    private ViewPager videoSlide;
    private MyGridViewCMS videoGridViewIn;
    private MyGridViewCMS videoGridViewOut;
    private TextView chinaMore;
    private TextView internationaMore;

    private MainSlideAdapterCMS videoSlideAdapter;
    private ArrayList<MainSlideCMS> videoSlideDatas;

    private ArrayList<MainListCMS> videoListDatas;
    private VideoListAdapterCMS videoListAdapterIn;
    private VideoListAdapterCMS videoListAdapterOut;
    private ArrayList<MainListCMS> videoListDatasIn;
    private ArrayList<MainListCMS> videoListDatasOut;

    private ProgressDialog mDialog;

    private String url;
    private Context mContext;
    /**
     * Holds only the most recently parsed page; the click handlers index into its list, so their
     * offsets must match how loadData split that same list.
     */
    private MainBeanCMS bean;
    private int columnSelectIndex;
    /**
     * Query pieces joined with catid and page to build the list request: base + url_1 + catid +
     * url_2 + page.
     */
    private String url_1 = "op=ggt_api&action=lists&catid=";
    private String url_3 = "op=ggt_api&action=searchv&q=";
    private String catid;
    private LinearLayout videoViewPager_dots;
    private TextView videoViewPager_title;
    private String url_2 = "&page=";
    /**
     * One-based page number; 1 means replace the list contents, anything higher means append.
     */
    private int page = 1;
    private PullToRefreshScrollView prsv;
    private CountryInOutCallBack ciocb;
    private View go_in;
    private View go_out;
    private LinearLayout middleLayout;
    private ImageView goodImg1;
    private ImageView goodImg2;
    private TextView img1Name;
    private TextView img2Name;
    private TextView img1Des;
    private TextView img2Des;
    private LinearLayout goodImg1Layout;
    private LinearLayout goodImg2Layout;
    /**
     * 0 selects the full layout with featured images, middle section, search bar and two grids;
     * any other value hides the middle section and feeds only the out grid.
     */
    private int layoutType = 0;
    private ImageView search_delete;
    private EditText search_edit;
    /**
     * Makes the scroll-to-top and the auto-advance thread happen once, on the first successful
     * load that returns slides.
     */
    private boolean isFirst = true;
    /**
     * Carousel position shared between the auto-advance thread and onPageSelected, so a manual
     * swipe makes the timer continue from the page the user chose.
     */
    private int index;
    private LinearLayout video_xiabiao_ll;
    /**
     * Extra height added to the carousel height and passed to both list adapters.
     */
    private int transferHeight;
    private View slidepage_layout;

    public VideoViewFragmentGoodCMS() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // getArguments() must carry a "catid" bundle, so the fragment has to be created with
        // arguments set before it is attached.
        catid = getArguments().getString("catid");
    }

    public void setCiocb(CountryInOutCallBack ciocb) {
        this.ciocb = ciocb;
    }

    /**
     * Must be called before onCreateView, because initView reads layoutType once to decide section
     * visibility.
     */
    public void setLayoutType(int type) {
        this.layoutType = type;
    }

    public void setTransferHeight(int transferHeight) {
        this.transferHeight = transferHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.cms_fragment_videoview_good, container, false);
        // initView must run first, since the adapters below read slidepage_layout and the
        // listeners use the found views.
        initView();
        Log.i("", "type==" + layoutType);
        videoSlideAdapter = new MainSlideAdapterCMS(getActivity(), null);
        videoListAdapterIn = new VideoListAdapterCMS(getActivity(), null);
        videoListAdapterOut = new VideoListAdapterCMS(getActivity(), null);
        // The carousel height read here is taken before the first layout pass; loadData sets the
        // value again after each successful load.
        videoListAdapterIn.setTransferHeight(transferHeight + slidepage_layout.getHeight());
        videoListAdapterOut.setTransferHeight(transferHeight + slidepage_layout.getHeight());
        videoSlide.setAdapter(videoSlideAdapter);
        videoGridViewIn.setAdapter(videoListAdapterIn);
        videoGridViewOut.setAdapter(videoListAdapterOut);
        videoGridViewIn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailActivityCMS.class);
                // The in grid holds list items 1 and 2 (item 0 is the first featured image), so
                // grid position p maps to list index p + 1.
                MainListCMS mainListNews = bean.getList().get(position + 1);
                intent.putExtra("id", mainListNews.getId());
                intent.putExtra("catid", mainListNews.getCatid());
                intent.putExtra("model", mainListNews.getModel());
                intent.putExtra("catname", mainListNews.getCatname());
                startActivity(intent);
            }
        });

        videoGridViewOut.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailActivityCMS.class);
                MainListCMS mainListNews;
                // With layout type 0 the out grid starts at list item 4 (items 0 and 3 are
                // featured, 1 and 2 are in the in grid), so position 0 maps to index 4; otherwise
                // the out grid holds the whole list and positions map directly.
                if (layoutType == 0) {
                    mainListNews = bean.getList().get(position + 4);
                } else {
                    mainListNews = bean.getList().get(position);
                }
                intent.putExtra("id", mainListNews.getId());
                intent.putExtra("catid", mainListNews.getCatid());
                intent.putExtra("model", mainListNews.getModel());
                intent.putExtra("catname", mainListNews.getCatname());
                startActivity(intent);
            }
        });

        prsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        prsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                prsv.setRefreshing();
                // Pulling down restarts from page 1, which makes loadData rebuild the lists
                // instead of appending.
                page = 1;
                url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                prsv.setRefreshing();
                // Moves to the next page, so loadData appends that page's items to the existing
                // grid lists.
                page++;
                url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
                loadData();
            }

        });
        // The first request uses the initial page value of 1.
        url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
        loadData();
        return view;
    }

    private void initView() {
        prsv = (PullToRefreshScrollView) view.findViewById(R.id.prsv_video_good);
        video_xiabiao_ll = (LinearLayout) view.findViewById(R.id.video_xiabiao_ll);
        videoViewPager_title = (TextView) view.findViewById(R.id.fragment_video_good_viewpager_title);
        videoViewPager_dots = (LinearLayout) view.findViewById(R.id.ll_vp_indicator);
        videoSlide = (ViewPager) view.findViewById(R.id.fragment_video_good_viewpager);
        videoGridViewIn = (MyGridViewCMS) view.findViewById(R.id.fragment_video_good_gridview_in);
        videoGridViewOut = (MyGridViewCMS) view.findViewById(R.id.fragment_video_good_gridview_out);
        chinaMore = (TextView) view.findViewById(R.id.fragment_video_china_more);
        internationaMore = (TextView) view.findViewById(R.id.fragment_video_internationa_more);
        middleLayout = (LinearLayout) view.findViewById(R.id.fragment_video_good_go_middle_layout);
        // Visibility depends on layoutType, so setLayoutType after the view is created has no
        // effect on these sections.
        if (layoutType != 0) {
            middleLayout.setVisibility(View.GONE);
        } else {
            middleLayout.setVisibility(View.VISIBLE);
        }
        goodImg1Layout = (LinearLayout) view.findViewById(R.id.fragment_video_good_img1_layout);
        goodImg1 = (ImageView) view.findViewById(R.id.fragment_video_good_img1);
        img1Name = (TextView) view.findViewById(R.id.fragment_video_good_img1_name);
        img1Des = (TextView) view.findViewById(R.id.fragment_video_good_img1_descripe);
        goodImg2Layout = (LinearLayout) view.findViewById(R.id.fragment_video_good_img2_layout);
        goodImg2 = (ImageView) view.findViewById(R.id.fragment_video_good_img2);
        img2Name = (TextView) view.findViewById(R.id.fragment_video_good_img2_name);
        img2Des = (TextView) view.findViewById(R.id.fragment_video_good_img2_descripe);
        go_in = view.findViewById(R.id.fragment_video_good_go_in);
        go_out = view.findViewById(R.id.fragment_video_good_go_out);
        slidepage_layout=view.findViewById(R.id.fragment_video_good_viewpager_layout);
        search_rl = (RelativeLayout) view.findViewById(R.id.search_rl);
        search_delete = (ImageView) view.findViewById(R.id.column_all_search_delete);
        search_edit = (EditText) view.findViewById(R.id.column_all_search_edit);
        // The search bar is only forced visible for layout type 0; other types leave it at the
        // layout's own visibility.
        if(layoutType==0){
            search_rl.setVisibility(View.VISIBLE);
        }
        search_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with length 0, which hides this delete
                // button again.
                search_edit.setText("");
            }
        });
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled: the keyboard is hidden, and a
                // search screen opens only for non-empty text; the action is consumed either way
                // so the editor does not handle it further.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    if (!TextUtils.isEmpty(search_edit.getText().toString())) {
                        Intent i = new Intent(getActivity(), VideoGoodSearchActivity.class);
                        i.putExtra("searchContent", search_edit.getText().toString());
                        startActivity(i);
                    }
                    return true;
                }
                return false;
            }
        });
        search_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    search_delete.setVisibility(View.GONE);
                } else {
                    search_delete.setVisibility(View.VISIBLE);
                }
            }
        });
        // The "more" labels and the go-in/go-out views forward to the host callback, so setCiocb
        // must have been called before the user can tap them.
        chinaMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ciocb.goIn();
            }
        });
        internationaMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ciocb.goOut();
            }
        });
        goodImg1Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivityCMS.class);
                // The first featured slot shows list item 0; a tap before any items exist is
                // ignored.
                if (bean.getList() == null || bean.getList().isEmpty()) {
                    return;
                }
                MainListCMS mainListNews = bean.getList().get(0);
                intent.putExtra("id", mainListNews.getId());
                intent.putExtra("catid", mainListNews.getCatid());
                intent.putExtra("model", mainListNews.getModel());
                intent.putExtra("catname", mainListNews.getCatname());
                startActivity(intent);
            }
        });
        goodImg2Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivityCMS.class);
                // The second featured slot shows list item 3, so at least four items are required;
                // with fewer, the tap is ignored.
                if (bean.getList() == null || bean.getList().size() < 4) {
                    return;
                }
                MainListCMS mainListNews = bean.getList().get(3);
                intent.putExtra("id", mainListNews.getId());
                intent.putExtra("catid", mainListNews.getCatid());
                intent.putExtra("model", mainListNews.getModel());
                intent.putExtra("catname", mainListNews.getCatname());
                startActivity(intent);
            }
        });
        videoSlide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator dots are built one per slide in addIndicators, so child i matches
                // page i.
                for (int i = 0; i < videoViewPager_dots.getChildCount(); i++) {
                    View indicator = videoViewPager_dots.getChildAt(i);
                    if (i == position) {
                        indicator.setSelected(true);
                    } else {
                        indicator.setSelected(false);
                    }
                }
                // The slide title follows the page, and storing the position keeps the timer
                // thread in step with manual swipes.
                videoViewPager_title.setText(videoSlideDatas.get(position).getTitle());
                index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        go_in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ciocb.goIn();
            }
        });
        go_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ciocb.goOut();
            }
        });
    }

    private void loadData() {
        // Created on the calling (UI) thread, so anything posted to it, including from the timer
        // thread, runs on the main thread where views can be touched.
        final Handler handler=new Handler();
        // Each load shows a wait dialog; both ok and error dismiss it and clear the field, so the
        // next load builds a fresh one.
        mDialog = LoadingWaitUtilsCMS.wait(getActivity(), mDialog);
        mDialog.show();
        NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {

            @Override
            public void ok(String data) {
                Log.i("   ", "data==" + data);
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                // Ends the pull-to-refresh animation only when this load came from a pull gesture.
                if (prsv.isRefreshing()) {
                    prsv.onRefreshComplete();
                }
                Gson gson = new Gson();
                bean = gson.fromJson(data, MainBeanCMS.class);
                // Slides are taken only from page 1; later pages keep the carousel as it was. An
                // empty slide list hides the ViewPager.
                if (page == 1) {
                    videoSlideDatas = bean.getSlide();
                    if (videoSlideDatas == null || videoSlideDatas.size() <= 0) {
                        videoSlide.setVisibility(View.GONE);
                    }
                    videoSlideAdapter.setDatas(videoSlideDatas);
                    videoSlideAdapter.notifyDataSetChanged();
                }
                // Page 1 replaces both grid lists with new empty lists; later pages keep the
                // previous lists and append to them.
                if (page == 1) {
                    videoListDatasIn = new ArrayList<MainListCMS>();
                    videoListDatasOut = new ArrayList<MainListCMS>();
                    videoListDatasIn.clear();
                    videoListDatasOut.clear();
                }
                videoListDatas = bean.getList();
                if (videoListDatas != null && videoListDatas.size() > 0) {
                    if (layoutType == 0) {
                        XUtilsImageLoaderCMS.loadImage(goodImg1, videoListDatas.get(0).getThumb(), getActivity());
                        img1Name.setText(videoListDatas.get(0).getTitle());
                        img1Des.setText(videoListDatas.get(0).getDescription());
                        // With fewer than four items the second featured slot keeps whatever it
                        // showed before, and its click handler ignores taps.
                        if (videoListDatas.size() >= 4) {
                            XUtilsImageLoaderCMS.loadImage(goodImg2, videoListDatas.get(3).getThumb(), getActivity());
                            img2Name.setText(videoListDatas.get(3).getTitle());
                            img2Des.setText(videoListDatas.get(3).getDescription());
                        }
                        // Splits the page by index. Example with 7 items: featured 0, in grid 1
                        // and 2, featured 3, out grid 4 to 6. With 2 items the in grid gets item 1
                        // and the out grid gets subList(2, 2), which is empty; the min calls keep
                        // both ranges inside the list.
                        videoListDatasIn.addAll(videoListDatas.subList(1, Math.min(3, videoListDatas.size())));
                        videoListDatasOut.addAll(videoListDatas.subList(Math.min(4, videoListDatas.size()), videoListDatas.size()));
                        videoListAdapterIn.setDatas(videoListDatasIn);
                        videoListAdapterOut.setDatas(videoListDatasOut);
                        // Re-read here because the carousel has been laid out by now, so its
                        // height can be non-zero.
                        videoListAdapterIn.setTransferHeight(transferHeight + slidepage_layout.getHeight());
                        videoListAdapterOut.setTransferHeight(transferHeight + slidepage_layout.getHeight());
                        videoListAdapterIn.notifyDataSetChanged();
                        videoListAdapterOut.notifyDataSetChanged();
                    } else {
                        // Non-zero layout types skip the featured split and append the whole page
                        // to the out grid.
                        videoListDatasOut.addAll(videoListDatas);
                        videoListAdapterOut.setDatas(videoListDatasOut);
                        videoListAdapterOut.setTransferHeight(transferHeight + slidepage_layout.getHeight());
                        videoListAdapterOut.notifyDataSetChanged();
                    }
                } else {
                    // An empty or missing list leaves the grids unchanged and only shows a short
                    // toast.
                    Toast.makeText(getActivity(), "没有数据了", Toast.LENGTH_SHORT).show();
                }
                // The dots are rebuilt on every successful load with slides, so their count always
                // equals the current slide count; with no slides the dot row is hidden.
                if (videoSlideDatas != null && videoSlideDatas.size() > 0) {
                    addIndicators();
                } else {
                    video_xiabiao_ll.setVisibility(View.GONE);
                }
                if (isFirst && videoSlideDatas != null && videoSlideDatas.size() > 0) {
                    isFirst = false;
                    // Posted rather than run directly, so the scroll to top happens after this
                    // callback returns and the new content has been laid out.
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            prsv.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                    // Starts at -1 so the first increment in the thread gives page 0.
                    index=-1;
                    // Advance the slide every five seconds while the fragment is attached
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The loop runs while the fragment is attached, since getActivity()
                            // returns null after detach; the second check stops before the
                            // five-second sleep once that happens.
                            while (getActivity() != null) {
                                index++;
                                // Wraps the position by the slide count; Math.max(1, …) avoids a
                                // modulo by zero if the adapter is empty. With 3 slides the
                                // sequence is 0, 1, 2, 0, 1, …
                                index=index%Math.max(1, videoSlideAdapter.getCount());
                                if(getActivity()==null){
                                    break;
                                }
                                SystemClock.sleep(5000);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Going back to page 0 jumps without animation, so the
                                        // pager does not scroll back across every slide; other
                                        // moves animate.
                                        if(index==0){
                                            videoSlide.setCurrentItem(index, false);
                                        }else{
                                            videoSlide.setCurrentItem(index);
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
                if (prsv.isRefreshing()) {
                    prsv.onRefreshComplete();
                }
                // On failure the page number is left as it was; a failed pull-up still counts as
                // having advanced page.
                Toast.makeText(view.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 添加小圆点实现动态添加
     */
    private void addIndicators() {
        // Removes the previous dots first, so repeated loads do not pile up extra indicators.
        videoViewPager_dots.removeAllViews();
        for (int i = 0; i < videoSlideDatas.size(); i++) {
            View indicator = LayoutInflater.from(mContext).inflate(R.layout.v_indicator, videoViewPager_dots, false);
            // Only the first dot starts selected, matching the pager's initial page;
            // onPageSelected moves the selection afterwards.
            if (i == 0) {
                indicator.setSelected(true);
            }
            videoViewPager_dots.addView(indicator);
        }
    }
}
