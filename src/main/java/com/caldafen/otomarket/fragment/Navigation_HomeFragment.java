/*
 * Builds a home screen from a single JSON request. A request object is encoded into a URL and
 * fetched through NetXUtils, and the reply fills an ad carousel with page dots, a category grid,
 * three merchant slots, three event slots and three lists. onCreateView runs initView,
 * initRequestData and initData in that order, because the request needs requestUrl and its
 * callbacks write into the views found by initView. Pull-to-refresh repeats initData with the same
 * URL. A background executor advances the carousel every five seconds until onDestroy shuts it
 * down.
 */
package com.caldafen.otomarket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.CouponDetailActivity;
import com.caldafen.otomarket.activity.CouponListActivity;
import com.caldafen.otomarket.activity.EventDetailActivity;
import com.caldafen.otomarket.activity.EventListActivity;
import com.caldafen.otomarket.activity.GoodsListActivity;
import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.activity.GrouponListActivity;
import com.caldafen.otomarket.activity.IntegralListActivity;
import com.caldafen.otomarket.activity.MerchantDetailActivity;
import com.caldafen.otomarket.activity.MerchantListActivity;
import com.caldafen.otomarket.activity.MoreActivity;
import com.caldafen.otomarket.adapter.HomePageDealListAdapter;
import com.caldafen.otomarket.adapter.HomePageIndexGridViewAdapter;
import com.caldafen.otomarket.adapter.HomePageSuperDealListAdapter;
import com.caldafen.otomarket.adapter.HomePageViewPagerAdapter;
import com.caldafen.otomarket.adapter.HomePageYhListAdapter;
import com.caldafen.otomarket.bean.HomePageAdBean;
import com.caldafen.otomarket.bean.HomePageDealList;
import com.caldafen.otomarket.bean.HomePageEventList;
import com.caldafen.otomarket.bean.HomePageIndex;
import com.caldafen.otomarket.bean.HomePageSupperDealList;
import com.caldafen.otomarket.bean.HomePageSupperList;
import com.caldafen.otomarket.bean.HomePageYouHuiList;
import com.caldafen.otomarket.bean.MyRequestData;
import com.caldafen.otomarket.bean.MyRequestDataAfter;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own page-change listener for the carousel dots. It is also its own click
 * listener for the "more" controls and the merchant and event slots, and onClick dispatches on the
 * clicked view's id.
 */
public class Navigation_HomeFragment extends Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener {
    private String titleName;
    private View v;
    private TextView title;
    private SwipeRefreshLayout refreshLayout;
    private TextView tv_merchant_more;
    private Button btn_event_more;
    private Button btn_coupon_more;
    private Button btn_goods_more;
    private Button btn_groupon_more;
    /**
     * Holds the first dot, which is highlighted when the carousel is built.
     */
    private View point1;
    /**
     * Holds one dot view per ad and is rebuilt on each successful load. onPageSelected indexes it
     * by page position.
     */
    private View[] dots;
    private ViewPager vp;
    private GridView gv;
    private ListView lv_coupon,lv_groupon,lv_goods;
    private ImageView iv_merchant1,iv_merchant2,iv_merchant3;
    private TextView tv_merchant1,tv_merchant2,tv_merchant3;
    private ImageView iv_event1,iv_event2,iv_event3;
    private TextView tv_event1,tv_event2,tv_event3;
    private FrameLayout layout_merchant1,layout_merchant2,layout_merchant3;
    private LinearLayout layout_dots;
    /**
     * Both fields are null until the first successful response. onClick later reads them by slot
     * index, which is why they are kept beyond the parse.
     */
    private List<HomePageSupperList> hpslbs;
    private List<HomePageEventList> hpelbs;
    /**
     * onCreateView can run again for the same fragment instance when its view is recreated. This
     * instance flag keeps the carousel thread from being started more than once per instance.
     */
    private boolean isFirst=true;
    /**
     * Set by initRequestData on each view creation and reused unchanged by every pull-to-refresh.
     */
    private String requestUrl;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. The carousel thread uses it to reach the pager from there.
     */
    private Handler handler=new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        v=inflater.inflate(R.layout.activity_navigation__homefrag, container,false);
        // The fragment must be created with an arguments bundle, and its "name" value becomes the
        // header title.
        titleName=getArguments().getString("name");
        initView();
        initRequestData();
        initData();
        if(isFirst){
            updateLvHeader();
            isFirst=false;
        }
        // A pull-to-refresh reissues the same request. The spinner is turned off in the ok and
        // error callbacks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                initData();
            }
        });
        return v;
    }

    private void initRequestData() {
        // This object supplies only the plain query parameters appended after the encoded payload.
        // The payload itself comes from hprd.
        MyRequestDataAfter hprda=new MyRequestDataAfter(0, 1, "index", "null", "app", "android");
        // App.sess_id is read here, at view creation. A refresh keeps sending this value until the
        // view is created again.
        MyRequestData hprd=new MyRequestData(null, 15, "index",null, null, 39.987734, 116.320621, null, null,null,App.sess_id,null,null,null, null, null, null, null, null, null);
        String hprdBeforeBase64= MyRequestData.getHomePageJson(hprd);
        // Base64.DEFAULT output can contain '+', '/', '=' and line breaks, which is why the next
        // step URL-encodes it before it enters the query string. getBytes() uses the platform
        // default charset.
        String hprdAfterBase64= Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
        //URLEncode
        String hprdAfterBase64Url=App.urlEncode(hprdAfterBase64);
        // The encoded payload is appended directly to App.baseUrl, so baseUrl has to end where the
        // payload value begins. The remaining values follow as &name=value pairs.
        requestUrl= App.baseUrl+hprdAfterBase64Url+
                "&i_type="+hprda.getI_type()+
                "&r_type="+hprda.getR_type()+
                "&ctl="+hprda.getCtl()+
                "&act="+hprda.getAct()+
                "&from="+hprda.getFrom()+
                "&dev_type="+hprda.getDev_type();
    }

    private void initView() {
        View back =v.findViewById(R.id.img_back);
        // Closes the hosting activity rather than only this fragment.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        title= (TextView) v.findViewById(R.id.textView_shoppingitem_name);
        title.setText(titleName);
        refreshLayout= (SwipeRefreshLayout) v.findViewById(R.id.id_swipe_ly);
        tv_merchant_more= (TextView) v.findViewById(R.id.tv_merchant_more);
        btn_event_more= (Button) v.findViewById(R.id.btn_event_more);
        btn_coupon_more= (Button) v.findViewById(R.id.btn_coupon_more);
        btn_goods_more= (Button) v.findViewById(R.id.btn_goods_more);
        btn_groupon_more= (Button) v.findViewById(R.id.btn_groupon_more);
        vp= (ViewPager) v.findViewById(R.id.vp_homopage_ad);
        gv= (GridView) v.findViewById(R.id.gv_homopage_index);
        lv_coupon= (ListView) v.findViewById(R.id.lv_homepage_coupon);
        lv_goods= (ListView) v.findViewById(R.id.lv_homepage_goods);
        lv_groupon= (ListView) v.findViewById(R.id.lv_homepage_groupon);

        iv_merchant1= (ImageView) v.findViewById(R.id.iv_homepage_merchant1);
        tv_merchant1= (TextView) v.findViewById(R.id.tv_homepage_merchant1);
        iv_merchant2= (ImageView) v.findViewById(R.id.iv_homepage_merchant2);
        tv_merchant2= (TextView) v.findViewById(R.id.tv_homepage_merchant2);
        iv_merchant3= (ImageView) v.findViewById(R.id.iv_homepage_merchant3);
        tv_merchant3= (TextView) v.findViewById(R.id.tv_homepage_merchant3);

        iv_event1= (ImageView) v.findViewById(R.id.iv_homepage_event1);
        tv_event1= (TextView) v.findViewById(R.id.tv_homepage_event1);
        iv_event2= (ImageView) v.findViewById(R.id.iv_homepage_event2);
        tv_event2= (TextView) v.findViewById(R.id.tv_homepage_event2);
        iv_event3= (ImageView) v.findViewById(R.id.iv_homepage_event3);
        tv_event3= (TextView) v.findViewById(R.id.tv_homepage_event3);

        layout_merchant1= (FrameLayout) v.findViewById(R.id.layout_homepage_merchant1);
        layout_merchant2= (FrameLayout) v.findViewById(R.id.layout_homepage_merchant2);
        layout_merchant3= (FrameLayout) v.findViewById(R.id.layout_homepage_merchant3);

        layout_dots = (LinearLayout) v.findViewById(R.id.layout_dots);

    }

    /**
     * Issues the request and wires the "more" controls. On every refresh the same listener is
     * assigned again, which replaces the previous one.
     */
    private void initData() {

        //请求网络数据,给ui赋值
        NetXUtils.getJson(getActivity(), requestUrl, new NetXUtils.NetState() {
            @Override
            public void ok(String data) {
                // 界面已关闭时不再处理回复
                if(getActivity()==null){
                    return;
                }
                // The spinner is cleared before parsing, so a malformed reply still stops it.
                refreshLayout.setRefreshing(false);
                try {
                    App.logMessage("TAG", "data----------->" + data);
                    App.logMessage("TAG","requestUrl----------->"+requestUrl);
                    JSONObject jo=new JSONObject(data);
                    // The results are discarded, but getString throws JSONException when a key is
                    // absent, which abandons the whole update.
                    jo.getString("city_name");
                    jo.getString("page_title");
                    //ad图片的地址
                    JSONArray adJA=jo.getJSONArray("advs");

                    //顶部的分类
                    JSONArray indexJA=jo.getJSONArray("indexs");

                    //商家下边的三个
                    JSONArray slJA=jo.getJSONArray("supplier_list");

                    //活动
                    JSONArray elJA=jo.getJSONArray("event_list");

                    //网购折扣
                    JSONArray dlJA=jo.getJSONArray("deal_list");

                    //超值热购
                    JSONArray sdlJA=jo.getJSONArray("supplier_deal_list");

                    //最热优惠列表
                    JSONArray yhlJA=jo.getJSONArray("youhui_list");

                    // All seven arrays are read before any section is built, so a reply missing
                    // any of them leaves every section as it was. Once building starts, the
                    // sections are replaced in the order below.
                    Gson gson=new Gson();

                    //Gson-->JSON-->List<HomePageAdBean>
                    Type adType=new TypeToken<List<HomePageAdBean>>(){}.getType();
                    // Gson turns an empty JSON array into an empty list. In that case the carousel
                    // gets zero pages and zero dots.
                    final List<HomePageAdBean> hpabs=gson.fromJson(adJA.toString(), adType);
                    //构建ViewPager
                    initAdViewPager(hpabs);

                    //Gson-->JSON-->List<HomePageIndex>
                    Type indexType=new TypeToken<List<HomePageIndex>>(){}.getType();
                    final List<HomePageIndex> hpibs=gson.fromJson(indexJA.toString(), indexType);
                    //构建indexGridView
                    initIndexGridView(hpibs);

                    //Gson-->JSON-->List<HomePageSupperList>
                    Type slType=new TypeToken<List<HomePageSupperList>>(){}.getType();
                    // Each list passes through the same parse-then-build pair. Only the merchant
                    // and event lists are stored in fields, for onClick.
                    hpslbs=gson.fromJson(slJA.toString(), slType);
                    initSupperList();

                    //Gson-->JSON-->List<HomePageEventList>
                    Type elType=new TypeToken<List<HomePageEventList>>(){}.getType();
                    hpelbs=gson.fromJson(elJA.toString(), elType);
                    initEventList();

                    //Gson-->JSON-->List<HomePageDealList>
                    Type dlType=new TypeToken<List<HomePageDealList>>(){}.getType();
                    final List<HomePageDealList> hpdlbs=gson.fromJson(dlJA.toString(), dlType);
                    initDealList(hpdlbs);

                    //Gson-->JSON-->List<HomePageSupperDealList>
                    Type sdlType=new TypeToken<List<HomePageSupperDealList>>(){}.getType();
                    final List<HomePageSupperDealList> hpsdlbs=gson.fromJson(sdlJA.toString(), sdlType);
                    initSupperDealList(hpsdlbs);

                    //Gson-->JSON-->List<HomePageYouHuiList>
                    Type yhlType=new TypeToken<List<HomePageYouHuiList>>(){}.getType();
                    final List<HomePageYouHuiList> hpyhlbs=gson.fromJson(yhlJA.toString(), yhlType);
                    initYouhuiList(hpyhlbs);

                } catch (JSONException e) {
                    // A JSON failure is only printed. The spinner is already off, and unlike the
                    // error callback no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String ex) {
                App.logMessage("-TAG", ex);
                refreshLayout.setRefreshing(false);
                // The toast takes its context from the refresh layout rather than from
                // getActivity().
                App.toastMessage(refreshLayout.getContext(), "加载失败");
            }
        });

        tv_merchant_more.setOnClickListener(this);
        btn_event_more.setOnClickListener(this);
        btn_coupon_more.setOnClickListener(this);
        btn_goods_more.setOnClickListener(this);
        btn_groupon_more.setOnClickListener(this);
    }

    //构建ViewPager
    protected void initAdViewPager(List<HomePageAdBean> adData) {

        List<View> imgList=new ArrayList<View>();
        // Dots are recreated together with the ads. removeAllViews drops the previous set, so a
        // refresh does not append a second row of dots.
        dots = new View[adData.size()];
        layout_dots.removeAllViews();

        for (int i = 0; i < adData.size(); i++) {
            ImageView imageView=new ImageView(getActivity());
            imageView.getScaleType();
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The image view is added as a carousel page and its image is loaded from the ad's img
            // address.
            XUtilsImageLoader.loadImage(imageView, adData.get(i).getImg(), getActivity());
            imgList.add(imageView);

            ImageView iv=new ImageView(getActivity());
            dots[i]=iv;
            iv.setBackgroundResource(R.drawable.shape_homepage_vp);
            // LayoutParams takes raw pixels, so each dot is 15 by 15 with 5 on every side, taking
            // 25 across. For example, 4 ads give a row 100 pixels wide.
            LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(15, 15);
            lParams.setMargins(5, 5, 5, 5);
            layout_dots.addView(iv, lParams);
        }
        // Guards an empty ad list, where dots[0] does not exist and no dot is highlighted.
        if (dots.length > 0) {
            point1 = dots[0];
            point1.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_homepage_vp2));
        }
        HomePageViewPagerAdapter hpvpa=new HomePageViewPagerAdapter( imgList);
        vp.setAdapter(hpvpa);
        // Page changes are routed to onPageSelected below, which recolours the dots.
        vp.setOnPageChangeListener(this);
    }


    //构建indexGridView
    protected void initIndexGridView(final List<HomePageIndex> indexData) {
        // The adapter and the click listener share indexData, so a grid position maps straight to
        // the entry that was shown.
        HomePageIndexGridViewAdapter hpigva=new HomePageIndexGridViewAdapter(indexData,getActivity());
        gv.setAdapter(hpigva);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // ctl chooses the list screen to open. An empty or unknown ctl opens nothing.
                HomePageIndex hpi=indexData.get(position);
                String ctl=hpi.getCtl();
                Intent i=new Intent();
                if(!TextUtils.isEmpty(ctl)){
                    if("tuan".equals(ctl)){
                        i.setClass(getActivity(), GrouponListActivity.class);
                    }else if("goods".equals(ctl)){
                        i.setClass(getActivity(), GoodsListActivity.class);
                    }else if("stores".equals(ctl)){
                        i.setClass(getActivity(), MerchantListActivity.class);
                    }else if("youhuis".equals(ctl)){
                        i.setClass(getActivity(), CouponListActivity.class);
                    }else if("events".equals(ctl)){
                        i.setClass(getActivity(), EventListActivity.class);
                    }else if ("scores".equals(ctl)){
                        i.setClass(getActivity(), IntegralListActivity.class);
                    }else if("notices".equals(ctl)){
                        i.setClass(getActivity(), MoreActivity.class);
                        // The notices entry is the only one that carries an extra, and
                        // MoreActivity receives it under the key "flag".
                        i.putExtra("flag","公告列表");
                    }
                    // setClass is the only call here that sets a component, so a null component
                    // means no branch matched.
                    if(i.getComponent()!=null){
                        startActivity(i);
                    }

                }
            }
        });

    }

    //商家下边的三个
    protected void initSupperList() {
        // Each slot is filled only when the list reaches it. With two merchants, slots 1 and 2 are
        // set and slot 3 keeps whatever image and text it had before.
        if(hpslbs.size()>=1){
            XUtilsImageLoader.loadImage(iv_merchant1,hpslbs.get(0).getPreview(), getActivity());
            // Appending an empty string turns the value into text, so a null name shows as the
            // word null.
            tv_merchant1.setText(hpslbs.get(0).getName()+"");
        }
        if(hpslbs.size()>=2){
            XUtilsImageLoader.loadImage(iv_merchant2,hpslbs.get(1).getPreview(), getActivity());
            tv_merchant2.setText(hpslbs.get(1).getName()+"");
        }
        if(hpslbs.size()>=3){
            XUtilsImageLoader.loadImage(iv_merchant3,hpslbs.get(2).getPreview(), getActivity());
            tv_merchant3.setText(hpslbs.get(2).getName()+"");
        }

        // Merchant clicks go to the frame layouts and are resolved in onClick by slot index 0 to
        // 2. A slot beyond the list size takes no clicks.
        layout_merchant1.setOnClickListener(hpslbs.size()>=1?this:null);
        layout_merchant2.setOnClickListener(hpslbs.size()>=2?this:null);
        layout_merchant3.setOnClickListener(hpslbs.size()>=3?this:null);

    }

    //活动
    protected void initEventList() {
        // Follows the same one-to-three slot rule as the merchants, showing each event's icon and
        // its getSheng_time_format value.
        if(hpelbs.size()>=1){
            XUtilsImageLoader.loadImage(iv_event1,hpelbs.get(0).getIcon(), getActivity());
            tv_event1.setText(hpelbs.get(0).getSheng_time_format() + "");
        }
        if(hpelbs.size()>=2){
            XUtilsImageLoader.loadImage(iv_event2,hpelbs.get(1).getIcon(), getActivity());
            tv_event2.setText(hpelbs.get(1).getSheng_time_format()+"");
        }
        if(hpelbs.size()>=3){
            XUtilsImageLoader.loadImage(iv_event3,hpelbs.get(2).getIcon(), getActivity());
            tv_event3.setText(hpelbs.get(2).getSheng_time_format()+"");
        }

        // Event clicks are bound to the image views, not to the surrounding layouts. A slot
        // beyond the list size takes no clicks.
        iv_event1.setOnClickListener(hpelbs.size()>=1?this:null);
        iv_event2.setOnClickListener(hpelbs.size()>=2?this:null);
        iv_event3.setOnClickListener(hpelbs.size()>=3?this:null);

    }

    //网购折扣
    protected void initDealList(final List<HomePageDealList> hpdlbs) {
        // The discount deals are displayed in lv_groupon, and a tap opens GrouponDetailActivity
        // with flag 1.
        HomePageDealListAdapter hpdla=new HomePageDealListAdapter(hpdlbs, getActivity());
        lv_groupon.setAdapter(hpdla);

        lv_groupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent(getActivity(),GrouponDetailActivity.class);
                // The id is converted to a String with +"" before it goes into the extra. The
                // other two lists pass getId() as it is returned.
                i.putExtra("id",hpdlbs.get(position).getId()+"");
                i.putExtra("flag",1);
                startActivity(i);
            }
        });


    }

    //超值热购
    protected void initSupperDealList(final List<HomePageSupperDealList> hpsdlbs) {
        // The super-value deals are displayed in lv_goods.
        HomePageSuperDealListAdapter hpsdla=new HomePageSuperDealListAdapter(hpsdlbs, getActivity());
        lv_goods.setAdapter(hpsdla);

        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent(getActivity(),GrouponDetailActivity.class);
                i.putExtra("id",hpsdlbs.get(position).getId());
                // Opens the same detail screen as the discount list, told apart by flag 2.
                i.putExtra("flag",2);
                startActivity(i);
            }
        });
    }


    //最热优惠列表
    protected void initYouhuiList(final List<HomePageYouHuiList> hpyhlbs) {
        HomePageYhListAdapter hpyhla=new HomePageYhListAdapter(hpyhlbs, getActivity());
        lv_coupon.setAdapter(hpyhla);

        lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent(getActivity(),CouponDetailActivity.class);
                // Unlike the two deal lists, no flag extra is added here.
                i.putExtra("id",hpyhlbs.get(position).getId());
                startActivity(i);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // All three intents are prepared up front, and only the one matching the clicked id is
        // started.
        Intent eventIntent=new Intent(getActivity(), EventDetailActivity.class);
        Intent merchantI=new Intent(getActivity(), MerchantDetailActivity.class);
        Intent moreI=new Intent();

        // The user is read at click time, so a login completed elsewhere takes effect without
        // reloading the page.
        User u= App.user;
        switch(v.getId()){
            case R.id.tv_merchant_more:
                moreI.setClass(getActivity(), MerchantListActivity.class);
                startActivity(moreI);
                break;
            case R.id.btn_event_more:
                moreI.setClass(getActivity(), EventListActivity.class);
                startActivity(moreI);
                break;
            case R.id.btn_groupon_more:
                moreI.setClass(getActivity(), GrouponListActivity.class);
                startActivity(moreI);
                break;
            case R.id.btn_goods_more:
                moreI.setClass(getActivity(), GoodsListActivity.class);
                startActivity(moreI);
                break;
            case R.id.btn_coupon_more:
                moreI.setClass(getActivity(), CouponListActivity.class);
                startActivity(moreI);
                break;
            case R.id.layout_homepage_merchant1:
                // Slot n maps to list index n-1. initSupperList attaches this listener only when
                // that index exists.
                merchantI.putExtra("id",hpslbs.get(0).getId());
                startActivity(merchantI);
                break;
            case R.id.layout_homepage_merchant2:
                merchantI.putExtra("id",hpslbs.get(1).getId());
                startActivity(merchantI);
                break;
            case R.id.layout_homepage_merchant3:
                merchantI.putExtra("id",hpslbs.get(2).getId());
                startActivity(merchantI);
                break;
            case R.id.iv_homepage_event1:
                // Opening an event detail needs a logged-in user. Otherwise the login screen
                // opens, without the event id.
                if(u!=null){
                    eventIntent.putExtra("id",hpelbs.get(0).getId());
                    startActivity(eventIntent);
                }else{
                    Intent intent=new Intent(getActivity(), LoginActivityCMS.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_homepage_event2:
                if(u!=null){
                    eventIntent.putExtra("id",hpelbs.get(1).getId());
                    startActivity(eventIntent);
                }else{
                    Intent intent=new Intent(getActivity(), LoginActivityCMS.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_homepage_event3:
                if(u!=null){
                    eventIntent.putExtra("id",hpelbs.get(2).getId());
                    startActivity(eventIntent);
                }else{
                    Intent intent=new Intent(getActivity(), LoginActivityCMS.class);
                    startActivity(intent);
                }
                break;

        }
    }

    //--------------------------轮播-----------
    private static int slideIndex=0;
    /**
     * Each updateLvHeader call replaces this executor, and onDestroy shuts down only the one held
     * here.
     */
    private ExecutorService service1;
    public void updateLvHeader() {
        // Each call starts its own background thread, which loops until it is interrupted
        // (onDestroy does).
        service1= Executors.newSingleThreadExecutor();
        service1.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // The sleep is where the interrupt from shutdownNow lands. If the
                        // interrupt arrives during post instead, the flag stays set and the next
                        // sleep throws at once.
                        Thread.sleep(5000);
                        // slideIndex is static, so every instance of this fragment shares it and
                        // it keeps counting across view recreations. Only its remainder against
                        // the page count is shown.
                        slideIndex++;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The modulus uses the adapter's page count, so every ad is
                                // reached. For example, with 5 ads and slideIndex = 7, page 2 is shown.
                                int length=vp.getAdapter()!=null?vp.getAdapter().getCount():0;
                                // getActivity() is null once the fragment is detached, and length
                                // is 0 before the first load. Either case skips the move.
                                if( getActivity()!=null && length>0){
                                    vp.setCurrentItem(slideIndex % length);
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Interruption is the normal stop signal, so the loop ends here after printing
                    // the trace.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // service1 is null when updateLvHeader never ran for this instance.
        if(service1!=null){
            service1.shutdownNow();
        }
    }

    /**
     * This and onPageScrolled are required by OnPageChangeListener and do nothing. Only
     * onPageSelected reacts.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {

        // Every dot is reset before the selected one is marked, so exactly one stays highlighted.
        // position indexes dots directly, which relies on one pager page per ad. For example, with
        // 3 ads, selecting page 2 highlights the third dot.
        for (int i = 0; i < dots.length; i++) {
            dots[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_homepage_vp));
        }
        dots[position].setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_homepage_vp2));
    }

}
