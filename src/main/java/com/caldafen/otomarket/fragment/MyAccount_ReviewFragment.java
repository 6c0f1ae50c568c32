/*
 * Shows the signed-in user's reviews in a pull-to-refresh list that loads one page at a time.
 * onCreateView attaches the adapter, runs the first loadData, then wires pull-down to reload page
 * 1 and pull-up to fetch the next page. loadData builds a JSON request from App's shared globals
 * and the user's credentials, Base64- and URL-encodes it into a URL, and fetches it through
 * NetXUtils. On success page 1 replaces the list and later pages are appended; on error the page
 * counter steps back.
 */
package com.caldafen.otomarket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.adapter.MyReviewAdapter;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.MyReview;
import com.caldafen.otomarket.bean2.MyReviewItem;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MyAccount_ReviewFragment extends Fragment {

	private User user;
	private String ctl = "uc_review";
	private ArrayList<MyReviewItem> datas;
	private PullToRefreshListView prlv;
	/**
	 * Current page, starting at 1: pull-down resets it to 1, pull-up adds one, and a failed load
	 * after page 1 takes one off again.
	 */
	private int page = 1;

	private ILoadingLayout layoutProxyDown;
	private ILoadingLayout layoutProxyUp;
	private MyReviewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 1 确定用户
		user = App.user;
		// 2 初始化界面
		View view = inflater.inflate(R.layout.myaccount_reviewfrag, container,
				false);

		// 返回
		View back = view.findViewById(R.id.img_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		prlv = (PullToRefreshListView) view.findViewById(R.id.prlv_review);

		// 3 初始化适配器
		// 4 发送请求添加数据，与适配器内容绑定
		adapter = new MyReviewAdapter(getActivity(), datas);
		// The adapter is attached before the first loadData so the success callback has an adapter
		// to hand the results to.
		prlv.setAdapter(adapter);

		// 加载数据
		loadData();

		// 上拉下拉刷新
		prlv.setMode(PullToRefreshBase.Mode.BOTH);
		// (true, false) selects only the top loading layout for the pull-down labels; the (false,
		// true) call below selects the bottom one for pull-up.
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
				// Going back to page 1 makes the success callback replace the list instead of
				// appending to it.
				page = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The increment must come before loadData, because loadData reads the page field
				// when it builds the request.
				page++;
				loadData();
			}
		});

		return view;
	}

	private void loadData() {
		// The spinner is turned on here and turned off again in either ok or error.
		prlv.setRefreshing();

		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, null, "app",
				"android");

		RequestData rd = new RequestData(App.city_id, ctl, user.getUser_name(),
				App.m_latitude, App.m_longitude, page, user.getUser_pwd(),
				App.sess_id, 0, 0);

		String rdJson = RequestData.getJsonPage(rd);

		// Base64.DEFAULT output can contain '+', '/', '=' and line breaks, so it is URL-encoded
		// before it goes into the query string.
		String requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);
		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The encoded payload comes straight after App.baseUrl, followed by the fixed fields taken
		// from rda.
		String path = App.baseUrl + requestData + "&i_type="
				+ rda.getI_type() + "&r_type=" + rda.getR_type() + "&ctl="
				+ rda.getCtl() + "&act=" + rda.getAct() + "&from="
				+ rda.getFrom() + "&dev_type=" + rda.getDev_type();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}
				JsonElement jsonE = new JsonParser().parse(data);
				JsonObject jsonO = jsonE.getAsJsonObject();
				// The "return" code is read with a separate parse and copied onto the bean after
				// Gson has filled the other fields.
				int flag = jsonO.get("return").getAsInt();

				Gson gson = new Gson();
				MyReview review = gson.fromJson(data, MyReview.class);
				review.setReturnFlag(flag);
				// Example: page 1 with 10 items sets datas to those 10, and a page 2 with 10 more
				// grows it to 20.
				if (page == 1) {
					datas = review.getItem();
				} else if (review.getItem() != null) {
					datas.addAll(review.getItem()); // 上拉加载的下一页接在后面
				}

				// setDatas is needed because page 1 replaces the datas reference, which the
				// adapter would otherwise not see.
				adapter.setDatas(datas);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void error(String string) {
				prlv.onRefreshComplete();
				// Example: if page 3 fails, page goes back to 2, so the next pull-up asks for page
				// 3 again.
				if (page > 1) {
					page--; // 这一页没有加载到，下次上拉重新加载这一页
				}
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}
}
