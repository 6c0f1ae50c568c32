/*
 * Lists the user's orders filtered by payment status. The "which" argument (0 for unpaid, 1 for
 * paid) picks both pay_status and the title. Pull-down reloads page 1 and pull-up loads the next
 * page. loadData also handles order cancellation: the shared act field switches initRequestData
 * between a cancel request for the row at positionCancel and a paged list request. After a
 * successful cancel, ok clears act and reloads page 1. onResume also resets to page 1 and reloads.
 */
package com.caldafen.otomarket.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.adapter.OrderPayAdapter;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.OrderPay;
import com.caldafen.otomarket.bean2.OrderPayItem;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 支付订单的 已经支付 和 未支付 订单
 * 
 * 
 */
public class MyAccount_OrderPayYesNoFragment extends Fragment {

	private String ctl = "uc_order";
	private String act;
	private int page = 1;

	private User user;

	/** 分辨是已经支付 还是 未支付 */
	private int which;
	/**
	 * If which is neither 0 nor 1, this keeps the int default of 0.
	 */
	private int pay_status;

	/** 取消订单时所在的位置 */
	private int positionCancel;

	private PullToRefreshListView prlv;
	private ArrayList<OrderPayItem> datas;
	private OrderPayAdapter adapter;
	private String path;

	private ILoadingLayout layoutProxyDown;
	private ILoadingLayout layoutProxyUp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read in onAttach, so the arguments must be set before the fragment is attached.
		which = getArguments().getInt("which");
		if (which == 0) {
			pay_status = 0; // 未支付的
		} else if (which == 1) {
			pay_status = 1; // 已支付的
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		user = App.user;
		View view = inflater.inflate(R.layout.myaccount_order_pay_yesno,
				container, false);
		
		initHeader(view);
		prlv = (PullToRefreshListView) view.findViewById(R.id.prlv_order_pay);
		datas = new ArrayList<OrderPayItem>();
		// The adapter is given the same list that ok clears and appends to.
		adapter = new OrderPayAdapter(getActivity(), datas, which);
		// 设置回调，进行取消订单
		adapter.setOpcb(new OrderPayAdapter.OrderPayCallBack() {

			@Override
			public void cancelOrder(int position) {
				// Set before loadData because both initRequestData and ok branch on it.
				act = "cancel";
				positionCancel = position;
				loadData();
			}
		});
		// ListView要设置适配器
		prlv.setAdapter(adapter);
		// onResume runs after this and requests page 1 again. Each page-1 response clears the list
		// before adding, so the rows are not duplicated.
		prlv.setRefreshing(); // 刷新
		loadData();

		// 初始化PullToRefreshListView刷新的文本
		prlv.setMode(PullToRefreshBase.Mode.BOTH);
		layoutProxyDown = prlv.getLoadingLayoutProxy(true, false);
		layoutProxyDown.setPullLabel("下拉刷新");
		layoutProxyDown.setRefreshingLabel("正在刷新。。。");
		layoutProxyDown.setReleaseLabel("松开刷新");

		layoutProxyUp = prlv.getLoadingLayoutProxy(false, true);
		layoutProxyUp.setPullLabel("上拉加载更多");
		layoutProxyUp.setRefreshingLabel("正在加载。。。");
		layoutProxyUp.setReleaseLabel("松开加载");

		prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				prlv.setRefreshing();
				// Resetting to 1 makes ok clear the old rows before adding the new page.
				page = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				prlv.setRefreshing();
				// Incremented before the request; error rolls it back if the page fails.
				page++;
				loadData();
			}
		});
		return view;
	}

	private void initHeader(View view) {
		View back = view.findViewById(R.id.img_back);
		TextView title = (TextView) view.findViewById(R.id.custom_title);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		if (which == 0) {
			title.setText("待付款订单");
		} else if (which == 1) {
			title.setText("已付款订单");
		}
	}

	/**
	 * 取消订单也调用此方法，在这里面进行判断 加载数据
	 */
	private void loadData() {
		initRequestData();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}

				// 如果act为cancel了表示是要取消的请求
				if ("cancel".equals(act)) {
					act = null;
					page = 1;
					loadData(); // 取消订单后，从第一页重新请求订单列表
				} else {
					JsonObject jobj = new JsonParser().parse(data)
							.getAsJsonObject();
					int flag = jobj.get("return").getAsInt();
					Gson gson = new Gson();
					OrderPay ot = gson.fromJson(data,
							OrderPay.class);

					ot.setReturnFlag(flag); // 调用此方法，获取的是从网络得到的值，而不是写死的0
					if (page == 1) {
						if (datas != null) {
							datas.clear();
						}
					}
					// page is not rolled back here. For example, after an empty page 3, the next
					// pull-up asks for page 4.
					if (ot.getItem() == null || ot.getItem().size() <= 0) { // 没有更多数据了（可能有缓存）
						Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					}
					if (ot.getItem() != null) {
						datas.addAll(ot.getItem());
					}
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void error(String s) {
				// Always called here, unlike ok, which checks isRefreshing first.
				prlv.onRefreshComplete();
				if ("cancel".equals(act)) {
					act = null; // 没有取消成功，下次仍是加载订单列表
				} else if (page > 1) {
					page--; // 这一页没有加载到，下次上拉重新加载这一页
				}
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}

	private void initRequestData() {
		// 如果act为cancel了表示是要取消的请求
		String rdJson;
		if ("cancel".equals(act)) {
			RequestData rd = new RequestData(App.city_id, ctl,
					user.getUser_name(), App.m_latitude, App.m_longitude,
					user.getUser_pwd(), App.sess_id);
			rd.setAct(act);
			// positionCancel must be a valid index into datas, and the row's id must parse as an
			// int; otherwise this throws.
			int order_id = Integer.parseInt(datas.get(positionCancel).getId());
			rdJson = RequestData.getJsonOrderCancel(rd, order_id);
		} else {
			// 按支付状态分页请求订单
			RequestData rd = new RequestData(App.city_id, ctl,
					user.getUser_name(), App.m_latitude, App.m_longitude, page,
					user.getUser_pwd(), App.sess_id, 0, pay_status);
			rdJson = RequestData.getJsonPagePayStatus(rd);
		}

		// The JSON is Base64-encoded and then URL-encoded, because Base64.DEFAULT output can
		// contain '+', '/', '=' and line breaks.
		String encodeData = Base64.encodeToString(rdJson.getBytes(),
				Base64.DEFAULT);
		// act is passed through, so the act query parameter carries "cancel" for cancel requests
		// and whatever the null act yields otherwise.
		RequestDataAfter da = new RequestDataAfter(0, 1, ctl, act, "app",
				"android");
		String format = "&i_type=" + da.getI_type() + "&r_type="
				+ da.getR_type() + "&ctl=" + da.getCtl() + "&act=" + da.getAct()
				+ "&from=" + da.getFrom() + "&dev_type=" + da.getDev_type();
		try {
			encodeData = URLEncoder.encode(encodeData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		path = App.baseUrl + encodeData + format;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 回到界面时从第一页重新加载
		page = 1;
		loadData();
	}
}
