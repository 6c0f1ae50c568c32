/*
 * Shows the rating summary and review list for one item, whose id and type come from the fragment
 * arguments. onCreateView finds the views and then calls loadData. loadData calls initRequestData
 * to build a GET URL (a JSON request that is Base64-encoded, then URL-encoded, then followed by
 * fixed query parameters) and fetches it through NetXUtils. The ok callback parses a CommentList
 * with Gson and fills the title, average, total, star counts, bar colours and adapter. The last
 * parsed CommentList is kept so the publish button can pass the item name to CommentActivity. Once
 * the fragment has been stopped, each onResume reloads the data.
 */
package com.caldafen.otomarket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.CommentActivity;
import com.caldafen.otomarket.adapter.MyReviewAdapter2;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.CommentList;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommentDetailFragment extends Fragment {
	private PullToRefreshListView prlv;
	private MyReviewAdapter2 adapter;
	private int data_id; // 商铺id或团id或优惠券id  此处是商户id
	private User user;
	/**
	 * Page number sent with every request; nothing here changes it, so each load asks for page 1.
	 */
	private int page = 1;
	private String path;
	private String ctl = "dp";
	private String type = "store";
	private String sess_id = "YOUR_SESSION_ID";
	private TextView buy_dp_avg; // 平均分
	private TextView buy_dp_sum; // 总计
	private View bg5, bg4, bg3, bg2, bg1;
	private TextView star5, star4, star3, star2, star1;
	private Button me;
	private TextView title;
	private CommentList commentList;
	/**
	 * Stays true until the first onStop, so the first onResume does not load again after
	 * onCreateView has already loaded.
	 */
	private boolean isFirst = true;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The id argument arrives as a String; Integer.parseInt throws NumberFormatException if it
		// is missing or not numeric.
		String id = getArguments().getString("id");
		data_id = Integer.parseInt(id);
		// If no "type" argument is given, the default "store" is kept.
		type = getArguments().getString("type", type);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_comment_detail, container, false);
		
		// Captures App.user at view creation; it may be null, and initRequestData then sends null
		// credentials.
		user = App.user;
		
		prlv = (PullToRefreshListView) view.findViewById(R.id.prlv_comment_list);

		// 初始化适配器
		adapter = new MyReviewAdapter2(getActivity(), null);
		prlv.setAdapter(adapter);
		// initView must run before loadData, because the response callback writes to the views
		// that initView looks up.
		initView(view);
		loadData();
		
		return view;
	}
	
	private void initView(View v) {
		View back = v.findViewById(R.id.img_back);
		title = (TextView) v.findViewById(R.id.custom_title);
		buy_dp_avg =  (TextView) v.findViewById(R.id.fragment_comment_buy_dp_avg);
		buy_dp_sum = (TextView) v.findViewById(R.id.fragment_comment_buy_dp_sum);
		
		bg5 = v.findViewById(R.id.fragment_comment_bg5);
		bg4 = v.findViewById(R.id.fragment_comment_bg4);
		bg3 = v.findViewById(R.id.fragment_comment_bg3);
		bg2 = v.findViewById(R.id.fragment_comment_bg2);
		bg1 = v.findViewById(R.id.fragment_comment_bg1);
		
		star5 = (TextView) v.findViewById(R.id.fragment_comment_star_5);
		star4 = (TextView) v.findViewById(R.id.fragment_comment_star_4);
		star3 = (TextView) v.findViewById(R.id.fragment_comment_star_3);
		star2 = (TextView) v.findViewById(R.id.fragment_comment_star_2);
		star1 = (TextView) v.findViewById(R.id.fragment_comment_star_1);
		
		me = (Button) v.findViewById(R.id.fragment_comment_me);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		me.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// commentList is null until a response has been parsed, so taps before then do
				// nothing.
				if (commentList == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), CommentActivity.class);
				intent.putExtra("flag", "发布评论");
				intent.putExtra("id", data_id + "");
				intent.putExtra("name", commentList.getName());
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		initRequestData();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				
				// Ends the refresh indicator that initRequestData started with setRefreshing.
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}
				
				Gson gson = new Gson();
				commentList = gson.fromJson(data, CommentList.class); // 解析
				
				if (commentList.getAllow_dp() == 0) {
					me.setVisibility(View.GONE); // 0代表不允许 1代表允许
				}

				title.setText(commentList.getPage_title());
				// Appending "" turns the value into a String; if the getter returns an int,
				// setText would otherwise read it as a resource id.
				buy_dp_avg.setText(commentList.getBuy_dp_avg() + "");
				buy_dp_sum.setText(commentList.getBuy_dp_sum());
				
				star1.setText(commentList.getStar_1());
				star2.setText(commentList.getStar_2());
				star3.setText(commentList.getStar_3());
				star4.setText(commentList.getStar_4());
				star5.setText(commentList.getStar_5());
				
				// Any star count other than exactly "0" colours its bar orange, so "3" colours the
				// bar and "0" leaves the layout colour.
				if (!commentList.getStar_1().equals("0")) {
					bg1.setBackgroundColor(Color.parseColor("#FC7507"));
				}
				if (!commentList.getStar_2().equals("0")) {
					bg2.setBackgroundColor(Color.parseColor("#FC7507"));
				}
				if (!commentList.getStar_3().equals("0")) {
					bg3.setBackgroundColor(Color.parseColor("#FC7507"));
				}
				if (!commentList.getStar_4().equals("0")) {
					bg4.setBackgroundColor(Color.parseColor("#FC7507"));
				}
				if (!commentList.getStar_5().equals("0")) {
					bg5.setBackgroundColor(Color.parseColor("#FC7507"));
				}
				
				// Replaces the adapter's data with this response's items rather than appending to
				// it.
				adapter.setDatas(commentList.getItem());
				adapter.notifyDataSetChanged();
				
			}

			@Override
			public void error(String s) {
				if (prlv.isRefreshing()) {
					prlv.onRefreshComplete();
				}
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}
	
	/**
	 * 初始化请求的数据，完成路径拼接和参数封装
	 */
	private void initRequestData() {
		// Starts the refresh indicator before the request; both the ok and error callbacks stop
		// it.
		prlv.setRefreshing(); // 显示刷新状态
		// A guest user has null name and password; App.sess_id is sent either way.
		RequestData rd = new RequestData(15, ctl, user != null ? user.getUser_name() : null,
				App.m_latitude, App.m_longitude, user != null ? user.getUser_pwd() : null, App.sess_id);
		rd.setPage(page); // 设置页数
		
		String rdJson = RequestData.getJsonComment(rd, data_id, type);
		// Base64.DEFAULT can insert line breaks and uses '+', '/' and '=', so the next step
		// URL-encodes the text; for example '=' becomes "%3D".
		String requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);

		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// act is null here, so string concatenation puts "act=null" into the URL.
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, null, "app","android");
		
		// The encoded payload is appended directly to App.baseUrl, and the fixed parameters follow
		// after it.
		path = App.baseUrl + requestData + "&i_type=" + rda.getI_type()
				+ "&r_type=" + rda.getR_type() + "&ctl=" + rda.getCtl()
				+ "&act=" + rda.getAct() + "&from=" + rda.getFrom()
				+ "&dev_type=" + rda.getDev_type();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		isFirst = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return after a stop, for example when coming back from CommentActivity, so
		// a newly posted review appears.
		if(!isFirst){
			loadData();
		}
	}

}
