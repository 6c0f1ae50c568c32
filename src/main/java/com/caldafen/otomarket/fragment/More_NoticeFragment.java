/*
 * Shows a pull-to-refresh list of notices fetched from the server and opens a detail screen when
 * one is tapped. onCreateView binds the adapter to an empty list and calls loadData. loadData
 * first has initRequestData show the refreshing indicator and build the request URL into the
 * shared path field, then fetches that URL. The success callback swaps the returned list into both
 * the datas field and the adapter, and the click handler reads datas, so taps resolve against the
 * latest response.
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

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.MoreActivity;
import com.caldafen.otomarket.adapter.MoreNoticeAdapter;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.Notice;
import com.caldafen.otomarket.bean2.NoticeItem;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class More_NoticeFragment extends Fragment {
	/**
	 * Sent twice, inside the encoded request body and again as the plain ctl query parameter.
	 */
	private String ctl = "notice";
	private String act;
	/**
	 * Nothing here changes page, so every request asks for the first page.
	 */
	private int page = 1;
	private String path;
	private PullToRefreshListView prlv;
	private MoreNoticeAdapter adapter;
	private ArrayList<NoticeItem> datas;
	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read once per view creation; a null user means no one is logged in, which
		// initRequestData handles by sending no credentials.
		user = App.user;
		View view = inflater.inflate(R.layout.more_noticelistfrag, container,
				false);
		View back = view.findViewById(R.id.img_back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		prlv = (PullToRefreshListView) view.findViewById(R.id.prlv_notice);
		// The adapter starts on an empty list; the success callback later hands it the server's
		// list through setDatas.
		datas = new ArrayList<NoticeItem>();
		adapter = new MoreNoticeAdapter(getActivity(), datas);
		prlv.setAdapter(adapter);

		loadData();
		prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				//点击item项跳转到新的activity，通过flag区分出公告的id产看详情
				Intent intent = new Intent(getActivity(),MoreActivity.class);
				intent.putExtra("flag", "公告详情");
				// The pull-to-refresh list puts its loading header at position 0, so the data
				// index is one less than the click position.
				NoticeItem item = datas.get(position-1);
				// The id travels as a String, so a numeric id of 42 becomes "42".
				intent.putExtra("id", item.getId() + "");
				startActivity(intent);
			}
		});

		return view;
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		initRequestData();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				// Closes the indicator that initRequestData switched on before the request.
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}
				Gson gson = new Gson();
				Notice notice = gson.fromJson(data, Notice.class);
				// The top-level return value is read with a separate raw parse and stored on the
				// bean with setReturnFlag.
				int flag = new JsonParser()
						.parse(data).getAsJsonObject().get("return").getAsInt();
				notice.setReturnFlag(flag);
				// Replaces rather than appends, which matches the single-page requests made here.
				datas = notice.getList();
				adapter.setDatas(datas);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void error(String reason) {
				
			}
		});

	}

	private void initRequestData() {
		// Started here so the success callback can stop it with onRefreshComplete.
		prlv.setRefreshing();
		RequestData rd;
		// Without a logged-in user, the name and password are sent as null.
		if (user == null) {
			rd = new RequestData(App.city_id, ctl, null, App.m_latitude,
					App.m_longitude, null, App.sess_id);
		} else {
			rd = new RequestData(App.city_id, ctl, user.getUser_name(),
					App.m_latitude, App.m_longitude, user.getUser_pwd(),
					App.sess_id);
		}

		rd.setPage(page);
		String rdJson = RequestData.getJsonNotice(rd);
		// Base64.DEFAULT output can contain '+', '/', '=' and line breaks, which are not safe in a
		// query string; the URL encoding below turns them into %2B, %2F, %3D and %0A.
		String requestData = Base64.encodeToString(rdJson.getBytes(),
				Base64.DEFAULT);
		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act, "app",
				"android");
		// The encoded body is appended straight after App.baseUrl, followed by the routing
		// parameters in plain text; loadData reads path as soon as this returns.
		path = App.baseUrl + requestData + "&i_type=" + rda.getI_type()
				+ "&r_type=" + rda.getR_type() + "&ctl=" + rda.getCtl()
				+ "&act=" + rda.getAct() + "&from=" + rda.getFrom()
				+ "&dev_type=" + rda.getDev_type();
	}

}
