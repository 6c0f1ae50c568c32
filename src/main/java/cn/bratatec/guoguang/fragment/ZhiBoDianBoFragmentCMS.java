/*
 * Shows a grid of submenu entries for one category, loaded page by page from the CMS list API
 * inside a pull-to-refresh scroll view. onAttach reads catid, and onCreateView wires the adapter
 * and the grid clicks, which open LevelFirstActivityCMS2 with the entry's requestid and title.
 * Pulling down resets page to 1 and pulling up moves it forward. Each pull rebuilds the shared url
 * field before loadData, because loadData reads that field. A successful load appends the page's
 * menusub entries to dianboMenuDatas.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.activity.LevelFirstActivityCMS2;
import cn.bratatec.guoguang.adapter.MainMenuDianBoAdapterCMS;
import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.view.MyGridViewCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

public class ZhiBoDianBoFragmentCMS extends Fragment
{

    private View view;
    private PullToRefreshScrollView prsv;
    //轮播
    private ViewPager dianboSlide;
    //菜单列表
    private MyGridViewCMS dianboGridView;
    private MainMenuDianBoAdapterCMS dianboMenuAdapter;

    private ArrayList<MainMenuCMS> dianboMenuDatas;
    private String catid;
    private MainBeanCMS bean;
    private View slidepager_layout;
    private TextView dianboViewPager_title;
    private RadioGroup dianboViewPager_rg;
    private int index;
    private int columnSelectIndex;

    private ProgressDialog mDialog;
    /**
     * url_1 and url_2 are the query pieces that surround catid and page when url is built.
     */
    private String url, url_1 = "op=ggt_api&action=lists&catid=", url_2 = "&page=";
    /**
     * 1-based page number shared by the refresh listeners and loadData: pull-down sets it to 1,
     * pull-up adds one, and a failed load takes one off.
     */
    private int page = 1;

    public ZhiBoDianBoFragmentCMS()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        // The arguments Bundle must be present and hold "catid", or this line throws.
        catid = bundle.getString("catid");
    }

    private int transferHeight;

    public void setTransferHeight(int transferHeight)
    {
        this.transferHeight = transferHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.cms_fragment_zhibo_dianbo, container, false);
        initView();

        dianboMenuAdapter = new MainMenuDianBoAdapterCMS(getActivity(), dianboMenuDatas);
        dianboGridView.setAdapter(dianboMenuAdapter);
        dianboGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), LevelFirstActivityCMS2.class);
                // The grid has no header rows, so the click position indexes dianboMenuDatas
                // directly.
                MainMenuCMS menu = dianboMenuDatas.get(position);
                intent.putExtra("requestid", menu.getRequestid());
                intent.putExtra("name", menu.getTitle());
                startActivity(intent);
            }
        });
        // Mode.BOTH turns on both the pull-down refresh and the pull-up next page handled below.
        prsv.setMode(PullToRefreshBase.Mode.BOTH);
        prsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                prsv.setRefreshing();
                // A refresh starts again from the first page; loadData then replaces the grid data
                // instead of appending.
                page = 1;
                url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                prsv.setRefreshing();
                // E.g. after page 2 has loaded, a pull-up requests page 3 and its entries are
                // appended.
                page++;
                url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
                loadData();
            }
        });
        // The first load uses page 1.
        url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
        loadData();
        return view;
    }

    private void initView()
    {
        prsv = (PullToRefreshScrollView) view.findViewById(R.id.prsv_zhibo_dianbo);
        dianboSlide = (ViewPager) view.findViewById(R.id.fragment_zhibo_dianbo_viewpager);
        dianboGridView = (MyGridViewCMS) view.findViewById(R.id.fragment_zhibo_dianbo_gridview);
        dianboViewPager_title = (TextView) view.findViewById(R.id.fragment_zhibo_dianbo_viewpager_title);
        dianboViewPager_rg = (RadioGroup) view.findViewById(R.id.fragment_zhibo_dianbo_viewpager_rg);
        slidepager_layout = view.findViewById(R.id.fragment_zhibo_dianbo_viewpager_layout);
    }

    /**
     * True until the first successful load, so the scroll back to the top happens only once.
     */
    private boolean isFirst = true;

    private void loadData()
    {
        // The Handler is bound to the thread that calls loadData, and the posted scroll runs there
        // after the current callback returns, not inside it.
        Handler handler = new Handler();
        mDialog = LoadingWaitUtilsCMS.wait(getActivity(), mDialog);
        mDialog.show();
        NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS()
        {
            @Override
            public void ok(String data)
            {
                if (mDialog != null)
                    mDialog.dismiss();
                if (prsv.isRefreshing())
                    prsv.onRefreshComplete();
                Gson gson = new Gson();
                bean = gson.fromJson(data, MainBeanCMS.class);
                // On page 1 a new list replaces the old one, which drops earlier pages; later
                // pages add to the same list.
                if (page == 1)
                {
                    dianboMenuDatas = new ArrayList<MainMenuCMS>();
                    dianboMenuDatas.clear();
                }
                dianboMenuDatas.addAll(bean.getMenusub());
                // The adapter is handed the list again on each load, because page 1 swaps in a new
                // list object.
                dianboMenuAdapter.setDatas(dianboMenuDatas);
                dianboMenuAdapter.notifyDataSetChanged();
                if (isFirst)
                {
                    isFirst = false;
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            prsv.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
            }

            @Override
            public void error(String error)
            {
                if (mDialog != null)
                    mDialog.dismiss();
                if (prsv.isRefreshing())
                    prsv.onRefreshComplete();
                // The page was not loaded, so the next pull asks for it again.
                page--;
                Toast.makeText(view.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
