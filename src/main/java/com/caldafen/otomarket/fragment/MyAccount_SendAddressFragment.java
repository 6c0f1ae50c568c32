/*
 * Lists the user's delivery addresses in one of two modes set by the "flag" argument: editing
 * (which 1), where tapping an address opens ConfirmOrderActivity, or choosing (which 0), where
 * tapping one makes it the default. The flag field also decides what to request: initRequestData
 * reads it to build either the plain list request or a "set_default" request carrying
 * defaultAddressId, and it stores the URL in path. loadData and loadData1 then fetch that path.
 * loadData refills the list, while loadData1 closes the activity on success and puts flag back to
 * choosing mode on failure. After the fragment has been stopped once, onResume reloads the list,
 * so changes made in ConfirmOrderActivity show up on return.
 */
package com.caldafen.otomarket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.ConfirmOrderActivity;
import com.caldafen.otomarket.adapter.MySendAddressAdapter;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.Consignee;
import com.caldafen.otomarket.bean2.ConsigneeList;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MyAccount_SendAddressFragment extends Fragment implements
		View.OnClickListener {

	private PullToRefreshListView prlv;

	private User user;
	private String ctl = "uc_address";
	private String path;
	private MySendAddressAdapter adapter;
	private ArrayList<Consignee> datas;
	/**
	 * Set to true in onAttach and cleared in onStop, so onResume reloads only when the page is
	 * returning after a stop; the first load comes from onCreateView.
	 */
	private boolean isFirst;
	// "配送地址"时为1，"选择配送地址"时为0
	private int which;

	private String flag;
	private String act;

	/**
	 * Filled from the tapped address and read by initRequestData only while flag is "checked".
	 */
	private int defaultAddressId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		flag = getArguments().getString("flag");
		if ("配送地址".equals(flag)) {
			which = 1;
		} else if ("选择配送地址".equals(flag)) {
			which = 0;
		}
		isFirst = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 一 确定用户信息
		user = App.user;
		// 二 初始化界面
		View view = inflater.inflate(R.layout.myaccount_sendaddressfragment,
				container, false);
		initView(view);

		// 三 初始化适配器
		adapter = new MySendAddressAdapter(getActivity(), datas, which);
		prlv.setAdapter(adapter);

		// 四 发送请求下载数据
		loadData();

		return view;
	}

	private void initView(View view) {

		prlv = (PullToRefreshListView) view.findViewById(R.id.prlv_sendaddress);
		View back = view.findViewById(R.id.img_back);
		TextView title = (TextView) view.findViewById(R.id.custom_title);
		View manager = view.findViewById(R.id.manager);
		// In editing mode the manage button is hidden.
		if (which == 1) {
			manager.setVisibility(View.GONE);
		}
		View add = view.findViewById(R.id.addsendaddress);

		// The title shows the mode string passed in the arguments.
		title.setText(flag);

		back.setOnClickListener(this);
		manager.setOnClickListener(this);
		add.setOnClickListener(this);

		prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// PullToRefreshListView adds a header row to its inner list, so row positions are
				// one ahead of datas: tapping the first address gives position 1 and index 0.
				Consignee consignee = datas.get(position - 1);
				if (which == 0) {
					String addressId = consignee.getId();
					// The address id must be a numeric string; Integer.parseInt throws on anything
					// else.
					defaultAddressId = Integer.parseInt(addressId);
					// Changing flag to "checked" makes the next initRequestData build the
					// set-default request.
					flag = "checked";

					loadData1();
				} else if (which == 1) {
					Intent intent = new Intent(getActivity(),
							ConfirmOrderActivity.class);
					intent.putExtra("flag", "编辑配送地址");
					intent.putExtra("consignee", consignee);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			getActivity().finish();
			break;
		case R.id.manager:// 管理
			if (which == 0) {
				// In choosing mode, managing needs at least one loaded address.
				if (datas == null || datas.size() <= 0) {
					Toast.makeText(getActivity(), "没有地址可以管理", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Intent intent = new Intent(getActivity(),
					ConfirmOrderActivity.class);
			intent.putExtra("flag", "配送地址");
			startActivity(intent);
			break;
		case R.id.addsendaddress:// 新增配送地址
			Intent intent2 = new Intent(getActivity(),
					ConfirmOrderActivity.class);
			intent2.putExtra("flag", "新增配送地址");
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	// 下载数据
	private void loadData() {
		initRequestData();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}
				Gson gson = new Gson();
				ConsigneeList consigneeList = gson.fromJson(data,
						ConsigneeList.class);
				JsonElement jsonE = new JsonParser().parse(data);
				JsonObject jsonO = jsonE.getAsJsonObject();
				// This local flag holds the server's "return" code and hides the mode-string field
				// of the same name.
				int flag = jsonO.get("return").getAsInt();
				consigneeList.setReturnFlag(flag);

				// The list is replaced, and item clicks index into this same list.
				datas = consigneeList.getConsignee_list();
				adapter.setDatas(datas);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void error(String string) {
				// The spinner is stopped here whether or not it is still showing.
				prlv.onRefreshComplete();
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}

	// 设为默认地址后关闭页面
	private void loadData1() {
		initRequestData();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}
				// 页面已离开时不再关闭
				if (getActivity() != null) {
					getActivity().finish();
				}
			}

			@Override
			public void error(String string) {
				prlv.onRefreshComplete();
				// 没有设成默认，回到选择列表
				flag = "选择配送地址";
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}

	private void initRequestData() {
		// 构造请求地址
		prlv.setRefreshing();
		String rdJson = null;
		// flag must be one of these three strings before this runs; for any other value rdJson
		// stays null.
		if ("选择配送地址".equals(flag) || "配送地址".equals(flag)) {
			// With act set to null, string concatenation writes the text "null" into the act field
			// of the URL.
			act = null;
			RequestData rd = new RequestData(App.city_id, ctl,
					user.getUser_name(), App.m_latitude, App.m_longitude,
					user.getUser_pwd(), App.sess_id);
			rdJson = RequestData.getJson(rd);
		} else if ("checked".equals(flag)) {
			act = "set_default";
			RequestData rd = new RequestData(App.city_id, ctl,
					user.getUser_name(), App.m_latitude, App.m_longitude,
					user.getUser_pwd(), App.sess_id);
			rd.setAct(act);
			// The address id is added to the request through getJsonActId together with act
			// "set_default".
			rdJson = RequestData.getJsonActId(rd, defaultAddressId);
		}

		String requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);
		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act, "app",
				"android");
		// The URL is kept in the path field, and loadData and loadData1 read it right after this
		// method returns.
		path = App.baseUrl + requestData + "&i_type="
				+ rda.getI_type() + "&r_type=" + rda.getR_type() + "&ctl="
				+ rda.getCtl() + "&act=" + rda.getAct() + "&from="
				+ rda.getFrom() + "&dev_type=" + rda.getDev_type();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This skips the first resume, because onCreateView has already started a load.
		if (!isFirst) {
			loadData();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		isFirst = false;
	}
}
