/*
 * Shows a paged article list for a category, with a slide ViewPager added as the list header.
 * onCreateView sets the pull labels and refresh listeners, attaches the header and both adapters,
 * and starts the first load. loadData posts to the url field. On success it replaces the slide
 * data, clears the list items on page 1 or appends on later pages, and hides tab when no top menus
 * come back. Tapping an item opens DetailActivityCMS with the item's id, catid and model.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.adapter.MainListAdapterCMS;
import cn.bratatec.guoguang.adapter.MainSlideAdapterCMS;
import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainListCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.bean.MainSlideCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ZhiBoFragmentCMS extends Fragment
{
    private WebView webView;
    private View view;
    private View slideView, tab;
    private PullToRefreshListView prlv;

    //轮播
    private ViewPager slideViewPager;
    private MainSlideAdapterCMS slideAdapter;
    private ArrayList<MainSlideCMS> slideDatas;
    private String name, catid;
    private ProgressDialog dialog;
    /**
     * url_1 and url_2 surround catid and page when url is built before each loadData call.
     */
    private String url, url_1 = "op=ggt_api&action=lists&catid=", url_2 = "&page=";
    /**
     * 1-based page number: pull-down sets it to 1, pull-up adds one, and a failed load takes one
     * off.
     */
    private int page = 1;

    private ArrayList<MainMenuCMS> top_menus;
    private ArrayList<MainListCMS> listDatas;

    private MainListAdapterCMS listAdapter;
    private RadioGroup rg;
    private ILoadingLayout layoutProxyDown, layoutProxyUp;
    private int columnSelectIndex;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.cms_fragment_zhibo, container, false);
        // catid has no other assignment in this class, so an empty value falls back to category
        // "15".
        if (TextUtils.isEmpty(catid))
        {
            catid = "15";
        }

        // The list object is created once and only cleared or appended to later, so the adapter
        // given it below keeps seeing the current items.
        listDatas = new ArrayList<MainListCMS>();
        initView();

        prlv.setMode(PullToRefreshBase.Mode.BOTH);
        //下拉
        layoutProxyDown = prlv.getLoadingLayoutProxy(true, false);
        layoutProxyDown.setPullLabel("下拉刷新");
        layoutProxyDown.setRefreshingLabel("正在刷新...");
        layoutProxyDown.setReleaseLabel("松开刷新");
        //上拉
        layoutProxyUp = prlv.getLoadingLayoutProxy(false, true);
        layoutProxyUp.setPullLabel("上拉加载更多");
        layoutProxyUp.setRefreshingLabel("正在加载...");
        layoutProxyUp.setReleaseLabel("松开加载");

        prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                prlv.setRefreshing();
                page = 1;
                url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // E.g. with page 2 shown, a pull-up requests page 3, whose items are appended.
                page++;
                url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
                loadData();
            }
        });

        ListView prlv_listView = prlv.getRefreshableView();
        // The header is added before setAdapter, which older ListView versions require.
        prlv_listView.addHeaderView(slideView);

        // slideDatas is still null here; the slide adapter gets real data through setDatas after
        // each load.
        slideAdapter = new MainSlideAdapterCMS(getActivity(), slideDatas);
        listAdapter = new MainListAdapterCMS(getActivity(), listDatas);
        prlv_listView.setAdapter(listAdapter);
        slideViewPager.setAdapter(slideAdapter);
        url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
        loadData();
        prlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), DetailActivityCMS.class);
                // The click position counts two rows ahead of the data, one of them the slide
                // header, so subtracting 2 gives the listDatas index: position 2 is item 0.
                MainListCMS item = listDatas.get(position - 2);
                intent.putExtra("id", item.getId());
                intent.putExtra("catid", item.getCatid());
                intent.putExtra("model", item.getModel());
                startActivity(intent);
            }
        });
        return view;
    }

    private void initView()
    {
        // Inflated with no parent because the view becomes a list header, not a child of this
        // layout.
        slideView = LayoutInflater.from(getActivity()).inflate(R.layout.cms_main_slide_viewpager, null);
        slideViewPager = (ViewPager) slideView.findViewById(R.id.main_slide_viewpager);
        prlv = (PullToRefreshListView) view.findViewById(R.id.prlv_zhibo);
    }

    private void loadData()
    {
        dialog = LoadingWaitUtilsCMS.wait(getActivity(), dialog);
        dialog.show();
        NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS()
        {
            @Override
            public void ok(String json)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                if (prlv.isRefreshing())
                {
                    prlv.onRefreshComplete();
                }
                Gson gson = new Gson();
                MainBeanCMS bean = gson.fromJson(json, MainBeanCMS.class);
                // Menus and slides are taken from every page's response and replace the earlier
                // ones, not added to them.
                top_menus = bean.getMenu();
                slideDatas = bean.getSlide();
                if (page == 1)
                {
                    listDatas.clear();
                }
                // A null list is treated as empty: nothing is added, and the toast below says
                // there is no more data, while page keeps its value.
                if (bean.getList() != null)
                {
                    listDatas.addAll(bean.getList());
                }
                if (bean.getList() == null || bean.getList().size() == 0)
                {
                    Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                }

                // New data is set on both adapters before they are notified, so the views redraw
                // with the current lists.
                slideAdapter.setDatas(slideDatas);
                listAdapter.setDatas(listDatas);

                listAdapter.notifyDataSetChanged();
                slideAdapter.notifyDataSetChanged();
                // tab is hidden only when it is set and the response has no top menus.
                if ((top_menus == null || top_menus.size() <= 0) && tab != null)
                {
                    tab.setVisibility(View.GONE);
                }
            }

            @Override
            public void error(String error)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                if (prlv.isRefreshing())
                {
                    prlv.onRefreshComplete();
                }
                // The page was not loaded, so the next pull asks for it again.
                page--;
                Toast.makeText(view.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
