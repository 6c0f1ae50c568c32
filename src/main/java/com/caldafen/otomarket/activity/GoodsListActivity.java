/*
 * Shows a paged goods list that can be filtered by category and sorted, inside a pull-to-refresh
 * list. Each request packs cate_id, order_type and currPage into a MyRequestData, serialises it to
 * JSON, and Base64-encodes it into requestUrl. initData then fetches that URL through NetXUtils. A
 * successful answer appends the item rows to totalList and refills the category, location and
 * order lists that feed three drop-down popups. The three CheckBoxes share one popupWindow field:
 * checking one unchecks the others and builds that box's popup, and picking a category or an order
 * resets currPage to 1 and reruns the request building, initView and initData.
 */
package com.caldafen.otomarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.adapter.HomePageSuperDealListAdapter;
import com.caldafen.otomarket.adapter.PopwindowClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowLocationAdapter;
import com.caldafen.otomarket.adapter.PopwindowOrderAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubClassAdapter;
import com.caldafen.otomarket.adapter.PopwindowSubQuanAdapter;
import com.caldafen.otomarket.bean.HomePageSupperDealList;
import com.caldafen.otomarket.bean.MyRequestData;
import com.caldafen.otomarket.bean.MyRequestDataAfter;
import com.caldafen.otomarket.bean.PopwindowClassResource;
import com.caldafen.otomarket.bean.PopwindowLocationResource;
import com.caldafen.otomarket.bean.PopwindowOrderResource;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;
import com.caldafen.otomarket.utils.NetXUtils.NetState;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens to all three filter CheckBoxes itself, so every check change goes through
 * onCheckedChanged below.
 */
public class GoodsListActivity extends Activity implements OnCheckedChangeListener {
    private App app;
    private View v;
    /**
     * Holds the last URL built by initRequestData or initOrderRequestData; initData reads it when
     * called, so one of them must run first.
     */
    private String requestUrl;
    private User u;
    private PullToRefreshListView pullto_listView;
    private ListView lv_show;// 平台超值团购显示的listview
    /**
     * Holds the rows gathered so far across pages; initView and pull-down replace it with an empty
     * list, and each successful page is added to it.
     */
    private List<HomePageSupperDealList> totalList;
    private ImageView iv_lvempty;
    private CheckBox cb_location;// 全城筛选下的CheckBox
    private CheckBox cb_class;// 分类下的CheckBox
    private CheckBox cb_order;// 综合排序下的CheckBox
    private TextView tv_location;// 全部城市
    private TextView tv_title;// 抬头显示当前界面的名称
    private Button btn_location;// 定位
    private int currPage = 1;// 当前页 默认为1

    /**
     * Sent with every request; it stays "29" until a subcategory is picked in the class popup, and
     * each pick replaces it.
     */
    private String cate_id = "29";// 分类id
    /**
     * Starts null, so requests carry null for the order until a sort option is picked.
     */
    private String order_type;// 排序方式，选过排序后翻页和刷新都带上

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation__merchantfrag);
        // Order matters: requestUrl must exist before initData runs, and initView must find the
        // views and create totalList before initData touches them.
        initRequestData();
        initView();
        initData();
    }

    /**
     * 初始化需要请求的 数据
     */
    private void initRequestData() {
        // Rebuilds requestUrl from the current cate_id, order_type and currPage; whichever of the
        // two init*RequestData methods ran last decides the next request.
        MyRequestData mrd = new MyRequestData(cate_id, 15, "goods", null, "null", 39.987734, 116.320621, "null", currPage + "", null, App.sess_id, null, "0", null, order_type, null, null, null, null, null);
        MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "store", "null", "app", "android");
        String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
        // Base64.DEFAULT wraps long output with line breaks and ends with one; the result then
        // goes through App.urlEncode before it is put into the URL.
        String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
        String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
        // The encoded payload follows App.baseUrl directly, then the fixed i_type, r_type, ctl,
        // act, from and dev_type values from hprda are appended as plain query parameters.
        requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type=" + hprda.getI_type() + "&r_type="
                + hprda.getR_type() + "&ctl=" + hprda.getCtl() + "&act=" + hprda.getAct() + "&from="
                + hprda.getFrom() + "&dev_type=" + hprda.getDev_type();
    }

    /**
     * 初始化需要请求的 排序 数据
     *
     * @param mrd 排序请求的参数
     */
    private void initOrderRequestData(MyRequestData mrd) {
        // Uses the same URL layout as initRequestData, but the caller supplies the payload, so
        // page and order come from mrd rather than from currPage.
        MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "store", "null", "app", "android");
        String hprdBeforeBase64 = MyRequestData.getMerchantOrderListJson(mrd);
        String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
        String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
        requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type=" + hprda.getI_type() + "&r_type="
                + hprda.getR_type() + "&ctl=" + hprda.getCtl() + "&act=" + hprda.getAct() + "&from="
                + hprda.getFrom() + "&dev_type=" + hprda.getDev_type();
    }

    /**
     * 请求数据
     */
    private void initData() {
        tv_title.setText("商品");// 抬头显示当前界面的名称
        // 设置CheckBox的选中监听
        cb_class.setOnCheckedChangeListener(this);
        cb_location.setOnCheckedChangeListener(this);
        cb_order.setOnCheckedChangeListener(this);
        // 使用xUtils请求数据
        NetXUtils.getJson(this, requestUrl, new NetState() {
            JSONObject jo;
            JSONArray itemJa;
            JSONArray bcateJa;
            JSONArray quanJa;
            JSONArray navsJa;

            // 请求成功
            @Override
            public void ok(String data) {
                try {
                    jo = new JSONObject(data);
                    // getJSONArray throws if any of the four keys is missing or not an array,
                    // which jumps to the catch before any row is added or any popup list changes.
                    itemJa = jo.getJSONArray("item");
                    bcateJa = jo.getJSONArray("bcate_list");
                    quanJa = jo.getJSONArray("brand_list");
                    navsJa = jo.getJSONArray("navs");
                    Gson gson = new Gson();
                    TypeToken<List<HomePageSupperDealList>> slToken = new TypeToken<List<HomePageSupperDealList>>() {
                    };
                    Type slType = slToken.getType();
                    // Gson maps the item array to beans using the generic List type captured by
                    // the TypeToken.
                    final List<HomePageSupperDealList> hpslbs = gson.fromJson(itemJa.toString(), slType);
                    // An empty page only adds the toast; the steps below still run and redraw the
                    // list with the same rows.
                    if (hpslbs.size() == 0) {
                        App.toastMessage(GoodsListActivity.this, "没有更多数据了");
                    }
                    pullto_listView.onRefreshComplete();
                    // Pages are appended; only pull-down and initView start a new list.
                    totalList.addAll(hpslbs);
                    // Sets a new adapter over the whole accumulated list; for example, after page
                    // 3 it shows the rows of pages 1 to 3.
                    initSupperList(totalList);

                    TypeToken<List<PopwindowClassResource>> bcateToken = new TypeToken<List<PopwindowClassResource>>() {
                    };
                    Type bcateType = bcateToken.getType();
                    // These three lists stay null until the first successful answer; each later
                    // answer replaces them, and popups built afterwards use the new lists.
                    popClassRes = gson.fromJson(bcateJa.toString(), bcateType);

                    TypeToken<List<PopwindowLocationResource>> quanToken = new TypeToken<List<PopwindowLocationResource>>() {
                    };
                    Type quanType = quanToken.getType();
                    // The location popup's data comes from the brand_list array of the answer.
                    popLocationRes = gson.fromJson(quanJa.toString(), quanType);

                    TypeToken<List<PopwindowOrderResource>> navsToken = new TypeToken<List<PopwindowOrderResource>>() {
                    };
                    Type navsType = navsToken.getType();
                    popOrderRes = gson.fromJson(navsJa.toString(), navsType);

                } catch (JSONException e) {
                    e.printStackTrace();
                    App.logMessage("TAG", "JSONException---->JSONException");
                }
            }

            // 加载失败
            @Override
            public void error(String s) {
                App.logMessage("TAG", "NetXUtils---->error");
                // 结束刷新并提示加载失败；失败的那一页下次上拉时重新请求
                pullto_listView.onRefreshComplete();
                // Undoes the pull-up increment: if page 3 fails, currPage goes back to 2, so the
                // next pull-up asks for 3 again. Page 1 is never lowered.
                if (currPage > 1) {
                    currPage--;
                }
                App.toastMessage(GoodsListActivity.this, "加载失败");
            }
        });
    }

    /**
     * Holds the category tree from bcate_list; each entry carries its second-level list in
     * getBcate_type.
     */
    private List<PopwindowClassResource> popClassRes;// 分类 数据
    private PopwindowClassAdapter pca;// popupwindow适配器
    private ListView lv_popclass;
    private ListView lv_popsubclass;

    /**
     * 初始化分类下的 两个popupwindow
     *
     * @param view popupwindow的布局
     */
    protected void initPopClassList(View view) {
        lv_popclass = (ListView) view.findViewById(R.id.lv_popwindow_class);
        lv_popsubclass = (ListView) view.findViewById(R.id.lv_popwindow_subclass);
        pca = new PopwindowClassAdapter(popClassRes, GoodsListActivity.this);
        lv_popclass.setAdapter(pca);
        lv_popclass.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 二级菜单的适配器
                final PopwindowClassResource pr = popClassRes.get(position);
                final List<PopwindowClassResource.SubResource> list = pr.getBcate_type();
                final PopwindowSubClassAdapter psca = new PopwindowSubClassAdapter(list, GoodsListActivity.this);

                // Marks the tapped row as selected, and notifyDataSetInvalidated redraws the list
                // to show it.
                pca.setSelectItem(position);
                pca.notifyDataSetInvalidated();
                lv_popsubclass.setAdapter(psca);

                // 二级菜单popupWindow点击事件方法，分别取出item中的id和name
                lv_popsubclass.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen id replaces cate_id for all later requests until another
                        // pick.
                        cate_id = list.get(position).getId();
                        String name = list.get(position).getName();
                        // 全部cb会显示大类的名字,其余的显示二级菜单的名字
                        if (name.equals("全部")) {
                            cb_class.setText(pr.getName());
                        } else {
                            cb_class.setText(name);
                        }

                        // 刷新列表，新的分类从第1页开始
                        currPage = 1;
                        // order_type is left as it was, so a chosen sort order carries over to the
                        // new category.
                        initRequestData();
                        // initView replaces totalList with an empty list before initData, so the
                        // new category's rows do not follow the old ones.
                        initView();
                        initData();
                        popupWindow.dismiss();
                        // Unchecking fires onCheckedChanged with the box unchecked, which does
                        // nothing, so no popup is reopened.
                        cb_class.setChecked(false);
                        // popupWindow置为空
                        popupWindow = null;
                    }
                });
            }
        });
    }

    /**
     * Holds the sort options from the navs array; the picked option's code becomes order_type.
     */
    private List<PopwindowOrderResource> popOrderRes;
    private PopwindowOrderAdapter poa;
    private ListView lv_poporder;

    /**
     * 初始化排序 popupwindow
     *
     * @param view popupwindow的布局
     */
    protected void initPopOrderList(View view) {
        lv_poporder = (ListView) view.findViewById(R.id.lv_popwindow_order);
        poa = new PopwindowOrderAdapter(popOrderRes, GoodsListActivity.this);
        lv_poporder.setAdapter(poa);
        lv_poporder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopwindowOrderResource por = popOrderRes.get(position);
                order_type = por.getCode();
                // 网络请求数据，排序从第1页开始
                MyRequestData mrd = new MyRequestData(cate_id, 15, "goods", null, "null", 39.987734, 116.320621, "null", "1", null, App.sess_id, null, "0", null, order_type, null, null, null, null, null);
                // The payload above already asks for page "1"; currPage is set to match, so the
                // next pull-up asks for page 2.
                currPage = 1;
                // From here on order_type is also in every initRequestData payload, since that
                // method reads the same field.
                initOrderRequestData(mrd);
                initView();
                initData();
                // 取消选中
                popupWindow.dismiss();
                cb_order.setChecked(false);
                // popupWindow置为空
                popupWindow = null;
            }
        });
    }


    /**
     * Holds whichever of the three popups was built last; it is set to null after a pick or a
     * touch that closes it.
     */
    private PopupWindow popupWindow;// 分类、定位和排序 的popupWindow
    private ListView lv_poplocation;
    private List<PopwindowLocationResource> popLocationRes;
    private PopwindowLocationAdapter pla;
    private ListView lv_popsublocation;

    /**
     * 初始化全城 popupwindow
     */
    protected void initPopLocationList(View view) {
        lv_poplocation = (ListView) view.findViewById(R.id.lv_popwindow_location);
        lv_popsublocation = (ListView) view.findViewById(R.id.lv_popwindow_sublocation);
        pla = new PopwindowLocationAdapter(popLocationRes, GoodsListActivity.this);
        lv_poplocation.setAdapter(pla);

        lv_poplocation.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 二级菜单的适配器
                final PopwindowLocationResource pr = popLocationRes.get(position);
                // Each location entry's second-level list comes from getQuan_sub.
                final List<PopwindowLocationResource.SubQuan> list = pr.getQuan_sub();
                final PopwindowSubQuanAdapter psca = new PopwindowSubQuanAdapter(list, GoodsListActivity.this);
                lv_popsublocation.setAdapter(psca);

                // 二级菜单popupWindow点击事件方法
                lv_popsublocation.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popupWindow.dismiss();
                        cb_location.setChecked(false);
                        // popupWindow置为空
                        popupWindow = null;
                    }
                });
            }
        });
    }


    /**
     * 初始化平台超值团购列表
     *
     * @param hpslbs
     */
    protected void initSupperList(List<HomePageSupperDealList> hpslbs) {
        App.logMessage("TAG", "hpslbs---->" + hpslbs);
        // The adapter and the click listener below keep this list reference; after a pull-down
        // swaps totalList, taps still read the old list until the next successful answer rebuilds
        // both.
        HomePageSuperDealListAdapter mila = new HomePageSuperDealListAdapter(hpslbs, GoodsListActivity.this);
        lv_show.setAdapter(mila);

        lv_show.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到团购详细信息
                Intent i = new Intent(GoodsListActivity.this, GrouponDetailActivity.class);
                // The pull-to-refresh header is row 0, so row position is item position - 1.
                i.putExtra("id", hpslbs.get(position - 1).getId());
                i.putExtra("flag", 2);
                startActivity(i);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 返回事件
        View back_view = findViewById(R.id.img_back);
        back_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GoodsListActivity.this.finish();
            }
        });

        iv_lvempty = (ImageView) findViewById(R.id.iv_merchant_lvempty);
        cb_location = (CheckBox) findViewById(R.id.checkbox_location);
        cb_class = (CheckBox) findViewById(R.id.checkbox_class);
        cb_order = (CheckBox) findViewById(R.id.checkbox_order);
        tv_title = (TextView) findViewById(R.id.textView_merchant_title);
        tv_location = (TextView) findViewById(R.id.textView_merchant_location);
        btn_location = (Button) findViewById(R.id.btn_merchant_location);


        // Creates a fresh empty list each time initView runs, which is how a new category or sort
        // order starts its rows from zero.
        totalList = new ArrayList<HomePageSupperDealList>();
        pullto_listView = (PullToRefreshListView) findViewById(R.id.lv_merchant_show);
        // setMode(PullToRefreshBase.Mode.BOTH)表示设置下拉、上拉都监听
        pullto_listView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置刷新监听器
        pullto_listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over: page 1 with a new list; the shown adapter keeps the old
                // one until the answer comes.
                currPage = 1;
                totalList = new ArrayList<HomePageSupperDealList>();
                initRequestData();
                initData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page before rebuilding the URL; for example, currPage 2
                // becomes 3 and page 3 is appended. error steps it back if that request fails.
                currPage++;
                initRequestData();
                initData();
            }
        });

        // Adapters and item clicks are set on this inner ListView; its header row shifts item
        // positions by one.
        lv_show = pullto_listView.getRefreshableView();

    }

    /**
     * 获得popupWindow
     */
    private void getPopupWindow(int flag) {
        // 如果popupWindow正在显示 则撤销
        if (null != popupWindow) {
            // An existing popup (one closed by back or an outside tap is still kept) is dismissed,
            // and the one for flag is built anew.
            popupWindow.dismiss();
        }
        initPopupWindow(flag);
    }

    /**
     * 创建popupWindow
     */
    protected void initPopupWindow(int flag) {
        // onCheckedChanged only passes flags 1, 2 and 3, for class, location and order.
        View popupWindow_view = null;
        // popupWindow_view中的布局文件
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

        // 创建popupWindow 分别是显示内容的view和宽高
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 在popupWindow上触摸时 将popupWindow撤销
        popupWindow_view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closing through a touch unchecks all three boxes; each setChecked(false)
                // triggers onCheckedChanged, which ignores an unchecked box.
                if ((popupWindow != null) && (popupWindow.isShowing())) {
                    popupWindow.dismiss();
                    cb_class.setChecked(false);
                    cb_location.setChecked(false);
                    cb_order.setChecked(false);
                    // popupWindow置为空
                    popupWindow = null;
                }
                // Returns false so the touch is not consumed and still gets its normal handling.
                return false;
            }
        });
    }

    /**
     * 设置cb的点击事件 分别为选中和未选中
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 状态判断
        switch (buttonView.getId()) {
            case R.id.checkbox_class:
                // Only the checked state opens a popup; unchecking the other boxes from here
                // re-enters this method with isChecked false and falls through.
                if (cb_class.isChecked()) {
                    cb_location.setChecked(false);
                    cb_order.setChecked(false);
                    getPopupWindow(1);
                    // getPopupWindow always leaves a newly built popupWindow here.
                    popupWindow.showAsDropDown(cb_class);
                }
                break;
            case R.id.checkbox_location:
                if (cb_location.isChecked()) {
                    cb_class.setChecked(false);
                    cb_order.setChecked(false);
                    // Follows the same steps as the class box, with the location layout, anchored
                    // under cb_location.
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

            default:
                break;
        }

    }

}
