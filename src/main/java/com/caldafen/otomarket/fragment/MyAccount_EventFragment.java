/*
 * Shows the user's events in a pull-to-refresh list, with four radio tabs that each send a
 * different status tag to the server. Each tab's results are cached in a map under that tab's
 * index, and a per-tab loaded flag lets a tab switch show the cached list instead of asking the
 * network again. loadData calls initRequestData, which reads the current tag and page to build the
 * request URL. The response is then filed under the tab that made the request, and it is shown
 * only if that tab is still selected. changeBackground reads the shared items field to choose
 * between a white background and an empty-state image.
 */
package com.caldafen.otomarket.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.adapter.MyGptCouponEventAdapter;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.MyEventItem;
import com.caldafen.otomarket.bean2.MyGptCouponEvent;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的活动
 * 
 * 
 */
public class MyAccount_EventFragment extends Fragment {
	private User user;
	private String ctl = "uc_event";
	private PullToRefreshListView prlv;
	private MyGptCouponEventAdapter adapter;

	private RadioGroup rg;
	private RadioButton rb0;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;

	/**
	 * Status value sent to the server. It defaults to 2, the "all" tab (rb0), which is checked at
	 * startup.
	 */
	private int tag = 2; // 请求的状态标记，2为全部
	/**
	 * Nothing in this class changes page, so every request asks for page 1.
	 */
	private int page = 1;
	private String sess_id = "SESSION_ID_PLACEHOLDER";

	/** 加载的数据 */
	private ArrayList<MyEventItem> items;

	/** 缓存的数据 */
	private Map<Integer, ArrayList<MyEventItem>> map;

	/** 是否加载过（全部） */
	private boolean mFlag0;
	/** 是否加载过 */
	private boolean mFlag1;
	/** 是否加载过 */
	private boolean mFlag2;
	/** 是否加载过 */
	private boolean mFlag3;
	private String path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read once here; initRequestData dereferences it, so a logged-in user must exist before
		// the view is created.
		user = App.user;
		View view = inflater.inflate(R.layout.myaccount_gpt_eventfrag,
				container, false);
		initView(view);
		adapter = new MyGptCouponEventAdapter(getActivity(), 2);
		map = new HashMap<Integer, ArrayList<MyEventItem>>();
		prlv.setAdapter(adapter);
		// Checked before the listener is registered on the next lines, so no tab-change callback
		// fires; loadData then fetches the default tag 2 itself.
		rb0.setChecked(true);
		loadData();
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 不用每次都去请求网络数据，缓存数据。
				switch (checkedId) {
				// Tabs map to request tags and cache keys as rb0 to tag 2 and key 0, rb1 to tag 1
				// and key 1, rb2 to tag 3 and key 2, rb3 to tag 0 and key 3.
				case R.id.gpt_event_rb0: // 全部
					tag = 2;
					// This is null if the tab has never loaded, so changeBackground shows the
					// empty image until a response arrives.
					items = map.get(0);
					changeBackground(); // 切换背景
					// The flag is set only by a successful response for this tab. When it is set,
					// the cached list is shown and the return skips the network request.
					if (mFlag0) {
						adapter.setEventData(items);
						adapter.notifyDataSetChanged();
						return;
					}
					break;

				case R.id.gpt_event_rb1:
					tag = 1;
					items = map.get(1);
					changeBackground(); // 切换背景
					if (mFlag1) {
						adapter.setEventData(items);
						adapter.notifyDataSetChanged();
						return;
					}
					break;

				case R.id.gpt_event_rb2:
					tag = 3;
					items = map.get(2);
					changeBackground(); // 切换背景
					if (mFlag2) {
						adapter.setEventData(items);
						adapter.notifyDataSetChanged();
						return;
					}
					break;

				case R.id.gpt_event_rb3:
					tag = 0;
					items = map.get(3);
					changeBackground(); // 切换背景
					if (mFlag3) {
						adapter.setEventData(items);
						adapter.notifyDataSetChanged();
						return;
					}
					break;
				}
				// Reached only for a tab without a successful load, using the tag just assigned
				// above.
				loadData(); // 选择不同的Tag，所请求的数据也不一样

			}
		});

		prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		return view;
	}

	private void initView(View view) {
		ImageView back = (ImageView) view.findViewById(R.id.img_back);
		TextView title = (TextView) view.findViewById(R.id.custom_title);
		title.setText("我的活动");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		prlv = (PullToRefreshListView) view
				.findViewById(R.id.prlv_gpt_event);
		rg = (RadioGroup) view.findViewById(R.id.gpt_event_radiogroup);
		rb0 = (RadioButton) view.findViewById(R.id.gpt_event_rb0);
		rb1 = (RadioButton) view.findViewById(R.id.gpt_event_rb1);
		rb2 = (RadioButton) view.findViewById(R.id.gpt_event_rb2);
		rb3 = (RadioButton) view.findViewById(R.id.gpt_event_rb3);
	}

	private void loadData() {
		initRequestData();
		// Captured because tag may change before the response arrives. For example, tapping rb1
		// (tag 1) and then rb2 before the reply means the reply is cached under key 1 but not
		// displayed.
		final int requestTag = tag; // 本次请求的Tag，切换Tab后tag已变
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}
				JsonObject obj = new JsonParser().parse(data).getAsJsonObject();
				int flag = obj.get("return").getAsInt();
				Gson gson = new Gson();
				MyGptCouponEvent event = gson.fromJson(data,
						MyGptCouponEvent.class);
				event.setReturnFlag(flag);
				// items is overwritten with this response before the tab check below.
				items = gson.fromJson(obj.get("item"),
						new TypeToken<ArrayList<MyEventItem>>() {
						}.getType());
				// 标记是否有数据加载
				if (requestTag == 2) {
					mFlag0 = true;
					map.put(0, items);
				} else if (requestTag == 1) {
					mFlag1 = true;
					map.put(1, items);
				} else if (requestTag == 3) {
					mFlag2 = true;
					map.put(2, items);
				} else if (requestTag == 0) {
					mFlag3 = true;
					map.put(3, items);
				}
				// Compares the captured tag with the currently selected one.
				if (requestTag != tag) {
					return; // 已切换到别的Tab，只缓存不显示
				}
				changeBackground(); // 请求数据后，改变背景 有数据显示白色背景，无数据显示图片
				System.out.println(data);
				System.out.println(event);
				adapter.setEventData(items);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void error(String s) {
				// No flag is set on failure, so selecting this tab again retries the request.
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}

	private void initRequestData() {
		// Shows the refresh indicator; ok and error close it only if it is still refreshing.
		prlv.setRefreshing();
		RequestDataAfter da = new RequestDataAfter(0, 1, ctl, null, "app",
				"android");
		RequestData rd = new RequestData(App.city_id, ctl,
				user.getUser_name(), App.m_latitude, App.m_longitude, page,
				user.getUser_pwd(), App.sess_id, tag, 0);
		// The JSON is Base64-encoded and then URL-encoded. Base64.DEFAULT output can contain '+',
		// '/', '=' and line breaks, which are not valid raw in a query string.
		String json = RequestData.getJsonPageTag(rd);
		String data = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
		try {
			data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The encoded payload is appended directly after App.baseUrl, followed by the fixed
		// request-type parameters.
		path = App.baseUrl + data + "&i_type=" + da.getI_type() + "&r_type="
				+ da.getR_type() + "&ctl=" + da.getCtl() + "&act=" + da.getAct()
				+ "&from=" + da.getFrom() + "&dev_type=" + da.getDev_type();
	}

	/**
	 * 改变背景，有数据背景为白色，无数据为图片
	 */
	private void changeBackground() {
		// A null list, from a tab never loaded, gets the empty image just as an empty list does.
		if (items != null && items.size() > 0) {
			prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else {
			prlv.setBackgroundResource(R.drawable.bg_empty);
		}
	}
}
