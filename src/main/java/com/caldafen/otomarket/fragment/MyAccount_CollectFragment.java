/*
 * Lists the user's collected items with pull-down refresh and pull-up paging, and opens a detail
 * screen when an item is tapped. The fields page, total_page and isLoadMore are shared between the
 * refresh listener and the network callbacks. Pull-down resets page to 1, so the response replaces
 * the list. Pull-up advances page only while it is below total_page and sets isLoadMore, so the
 * success callback appends instead. The error callback undoes that step, and every load goes
 * through initRequestData, which rebuilds path from the current page.
 */
package com.caldafen.otomarket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.adapter.MyCollectAdapter;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.MyCollect;
import com.caldafen.otomarket.bean2.MyCollectItem;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MyAccount_CollectFragment extends Fragment {
	private String ctl = "uc_collect";
	private MyCollectAdapter adapter;
	private ArrayList<MyCollectItem> datas;
	private PullToRefreshListView prlv;
	private int page = 1;
	private User user;
	private String path;
	private ILoadingLayout layoutProxyUp;
	private ILoadingLayout layoutProxyDown;
	/**
	 * Zero until the first response arrives, so a pull-up before then only shows the no-more-data
	 * toast.
	 */
	private int total_page;
	/**
	 * Set just before a pull-up request and cleared by whichever callback answers it, so only that
	 * one response is appended.
	 */
	private boolean isLoadMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		user = App.user;
		View view = inflater.inflate(R.layout.myaccount_collectfrag, container,
				false);
		ImageView back = (ImageView) view.findViewById(R.id.img_back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		prlv = (PullToRefreshListView) view.findViewById(R.id.prlv_collect);
		// BOTH enables pull-down at the top and pull-up at the bottom, each labelled separately
		// below.
		prlv.setMode(PullToRefreshBase.Mode.BOTH);
		// datas is still null at this point; the adapter receives a real list through setDatas in
		// the success callback.
		adapter = new MyCollectAdapter(getActivity(), datas);
		prlv.setAdapter(adapter);
		loadData();
		// The flag pair (true, false) selects the top loading layout, and (false, true) below
		// selects the bottom one.
		layoutProxyDown = prlv.getLoadingLayoutProxy(true, false);
		layoutProxyDown.setPullLabel("下拉刷新");
		layoutProxyDown.setRefreshingLabel("正在刷新...");
		layoutProxyDown.setReleaseLabel("松开刷新");

		layoutProxyUp = prlv.getLoadingLayoutProxy(false, true);

		layoutProxyUp.setPullLabel("上拉加载更多");
		layoutProxyUp.setRefreshingLabel("正在加载...");
		layoutProxyUp.setReleaseLabel("松开加载");

		prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With page 2 of 3, page becomes 3 and is fetched; at page 3 of 3 the toast is
				// shown instead.
				if (page < total_page) {
					isLoadMore = true;
					page++;
					loadData();
				} else {
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					// No request is made on this path, so the pull gesture's indicator has to be
					// closed here.
					prlv.onRefreshComplete();
				}

			}
		});
		prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(),
						GrouponDetailActivity.class);
				// The pull-to-refresh list's header occupies position 0, hence the minus one.
				i.putExtra("id", datas.get(position - 1).getId());
				// The detail screen is passed an int flag of 2, unlike the String flags used
				// elsewhere.
				i.putExtra("flag", 2);
				startActivity(i);
			}
		});
		return view;
	}

	// 加载数据
	@SuppressWarnings("unchecked")
	private void loadData() {
		initRequestData();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}
				int flag = new JsonParser()
						.parse(data).getAsJsonObject().get("return").getAsInt();
				Gson gson = new Gson();
				MyCollect collect = gson.fromJson(data, MyCollect.class);
				collect.setReturnFlag(flag);
				// total_page is refreshed on each response, so the pull-up limit follows the
				// server's latest count.
				total_page = collect.getPage().getPage_total();
				if (isLoadMore) {
					isLoadMore = false;
					// Appends to the list set by an earlier replace, so page 2 items follow the
					// page 1 items already shown.
					datas.addAll(collect.getGoods_list());
				} else {
					// A refresh discards everything loaded so far and starts again from the
					// returned page.
					datas = collect.getGoods_list();
				}

				System.out.println(collect);
				adapter.setDatas(datas);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void error(String reason) {
				prlv.onRefreshComplete();
				if (isLoadMore) {
					// 这一页没有加载到，下次上拉重新加载这一页
					isLoadMore = false;
					// Rolls back the pull-up increment; for example, a failed page 3 returns page
					// to 2, so the next pull-up requests 3 again.
					page--;
				}
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}

	private void initRequestData() {
		prlv.setRefreshing();
		// No act is given for this endpoint; only ctl routes the request.
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, null, "app",
				"android");
		// The current page goes into the body, so page must already be updated before loadData
		// runs, as both refresh handlers do.
		RequestData rd = new RequestData(App.city_id, ctl, user.getUser_name(),
				App.m_latitude, App.m_longitude, page, user.getUser_pwd(),
				App.sess_id, 0, 0);
		String rdJson = RequestData.getJsonPage(rd);
		String requestData = Base64.encodeToString(rdJson.getBytes(),
				Base64.DEFAULT);
		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Same URL layout as the other screens: the Base64, URL-encoded body comes first, followed
		// by the plain routing parameters.
		path = App.baseUrl + requestData + "&i_type=" + rda.getI_type()
				+ "&r_type=" + rda.getR_type() + "&ctl=" + rda.getCtl()
				+ "&act=" + rda.getAct() + "&from=" + rda.getFrom()
				+ "&dev_type=" + rda.getDev_type();
	}
}
