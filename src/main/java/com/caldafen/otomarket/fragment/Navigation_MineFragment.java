/*
 * Shows the logged-in user's account summary (name, balance, score, coupon, discount and
 * unpaid-order counts) and a menu of account sections. The login is read from the shared App.user.
 * Views are bound by initView only once a user exists, either in onCreateView or later in
 * onResume. loadData calls initRequestData to rebuild the request path and posts it through
 * NetXUtils.getJson, so it needs both a non-null user and bound views. Each menu entry opens
 * MyAccountSkipActivity with a "flag" extra naming the section, while the exit entry clears the
 * stored login and closes the host activity.
 */
package com.caldafen.otomarket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.MyAccountSkipActivity;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.Account;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 我的界面 **/
public class Navigation_MineFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Snapshot of App.user, re-read in onCreateView and onResume; initRequestData takes the user
	 * name and password from it, so it must be non-null before any load.
	 */
	private User user;
	/**
	 * Sent twice: inside the encoded JSON payload and as the plain ctl query parameter.
	 */
	private String ctl = "user_center";
	/**
	 * Not assigned in this class, so the query string always carries act=null.
	 */
	private String act;
	/**
	 * Rebuilt by initRequestData before every request, so it always reflects the current user and
	 * session id.
	 */
	private String path;
	private View view;
	private TextView userName;
	private TextView userMoney;
	private TextView userScore;
	private TextView tuangouquancount;
	private TextView youhuiquancount;
	private TextView nopaycount;
	/**
	 * Bound in initView; both network callbacks read it, so loadData must not run before initView.
	 */
	private PullToRefreshScrollView prsv;

	public void setEcb(ExitCallBack ecb) {
		this.ecb = ecb;
	}

	private ExitCallBack ecb;

	public interface ExitCallBack {
		public void exit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the login on every view creation, because a recreated view may find a user who
		// logged in or out in the meantime.
		user = App.user;
		view = inflater.inflate(R.layout.activity_navigation__minefrag,
				container, false);
		if (user == null) {
			// 未登录时返回空的页面，登录后onResume再建立控件并加载数据
			return view;
		} else {
			initView();
			loadData();
		}
		return view;
	}

	private void initView() {
		View img_back = view.findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});

		prsv = (PullToRefreshScrollView) view.findViewById(R.id.prsv_mine);
		// A pull re-runs the same loadData; the callbacks end the refresh indicator.
		prsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}
		});
		View tuangou = view.findViewById(R.id.fragment_mine_tuangouquan);
		View youhui = view.findViewById(R.id.fragment_mine_youhuiquan);
		View nopay = view.findViewById(R.id.fragment_mine_order_pay_no);
		View yespay = view.findViewById(R.id.fragment_mine_order_pay_yes);
		View collect = view.findViewById(R.id.fragment_mine_collect);
		View event = view.findViewById(R.id.fragment_mine_event);
		View review = view.findViewById(R.id.fragment_mine_review);
		View shoppingcart = view.findViewById(R.id.fragment_mine_shoppingcart);
		View sendaddress = view.findViewById(R.id.fragment_mine_sendaddress);
		userName = (TextView) view.findViewById(R.id.navigation_mine_user_name);
		userMoney = (TextView) view
				.findViewById(R.id.navigation_mine_user_money);
		userScore = (TextView) view
				.findViewById(R.id.navigation_mine_user_score);
		tuangouquancount = (TextView) view
				.findViewById(R.id.navigation_mine_tuangouquan_count);
		youhuiquancount = (TextView) view
				.findViewById(R.id.navigation_mine_youhuiquan_count);
		nopaycount = (TextView) view
				.findViewById(R.id.navigation_mine_order_pay_no_count);
		View exit = view.findViewById(R.id.fragment_mine_exit);

		// All ten entries route to this fragment's onClick, which switches on the view id.
		tuangou.setOnClickListener(this);
		youhui.setOnClickListener(this);
		nopay.setOnClickListener(this);
		yespay.setOnClickListener(this);
		collect.setOnClickListener(this);
		event.setOnClickListener(this);
		review.setOnClickListener(this);
		shoppingcart.setOnClickListener(this);
		sendaddress.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The nine section entries differ only in the flag string passed to the same activity, so
		// the receiving side must recognise these exact strings.
		switch (v.getId()) {
		case R.id.fragment_mine_tuangouquan:
			Intent intent = new Intent(getActivity(),
					MyAccountSkipActivity.class);
			intent.putExtra("flag", "我的团购券");
			startActivity(intent);
			break;
		case R.id.fragment_mine_youhuiquan:
			Intent intent1 = new Intent(getActivity(),
					MyAccountSkipActivity.class);
			intent1.putExtra("flag", "我的优惠券");
			startActivity(intent1);
			break;
		case R.id.fragment_mine_order_pay_no:
			Intent intent2 = new Intent(getActivity(),
					MyAccountSkipActivity.class);
			intent2.putExtra("flag", "待付款订单");
			startActivity(intent2);
			break;
		case R.id.fragment_mine_order_pay_yes:
			Intent intent3 = new Intent(getActivity(),
					MyAccountSkipActivity.class);
			intent3.putExtra("flag", "已付款订单");
			startActivity(intent3);
			break;
		case R.id.fragment_mine_collect:
			Intent intent4 = new Intent(getActivity(),
					MyAccountSkipActivity.class);
			intent4.putExtra("flag", "我的收藏");
			startActivity(intent4);
			break;
		case R.id.fragment_mine_event:
			Intent intent5 = new Intent(getActivity(),
					MyAccountSkipActivity.class);
			intent5.putExtra("flag", "我的活动");
			startActivity(intent5);
			break;
		case R.id.fragment_mine_review:
			Intent intent6 = new Intent(getActivity(),
					MyAccountSkipActivity.class);
			intent6.putExtra("flag", "我的点评");
			startActivity(intent6);
			break;
		case R.id.fragment_mine_shoppingcart:
			Intent intent7 = new Intent(getActivity(),
					MyAccountSkipActivity.class);
			intent7.putExtra("flag", "购物车");
			startActivity(intent7);
			break;
		case R.id.fragment_mine_sendaddress:
			Intent intent8 = new Intent(getActivity(),
					MyAccountSkipActivity.class);
			intent8.putExtra("flag", "配送地址");
			startActivity(intent8);
			break;
		case R.id.fragment_mine_exit:
			// Logout clears the in-memory login in both AppCMS and App, then blanks the saved
			// credentials, so neither this fragment's onResume nor a later start sees a user.
			AppCMS app = (AppCMS) getActivity().getApplication();
			app.setUser_cms(null);
			AppCMS.account = null;
			AppCMS.password = null;
			AppCMS.userid = null;
			AppCMS.usericon_bitmap = null;
			App.user = null;
			App.sess_id = null;
			SharedPreferencesUtilsCMS.putString(getActivity(), "account", null);
			SharedPreferencesUtilsCMS
					.putString(getActivity(), "password", null);
			SharedPreferencesUtilsCMS.putString(getActivity(), "userid", null);
			// 商城的登录信息也清除（OtoActivity读取它们）
			SharedPreferencesUtilsCMS.putString(getActivity(), "user_pwd", null);
			SharedPreferencesUtilsCMS.putString(getActivity(), "sess_id", null);
			SharedPreferencesUtilsCMS.putString(getActivity(), "user_name", null);
			// Finishing the activity is the only visible result of logout; the fragment's
			// displayed data is not cleared.
			getActivity().finish();

			break;

		default:
			break;
		}
	}

	/**
	 * Runs on create, on pull-to-refresh and on every resume while logged in; each call builds a
	 * fresh path and starts a new request.
	 */
	private void loadData() {
		initRequestData();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				// The check is needed because loads from onCreateView or onResume also arrive here
				// with no refresh in progress.
				if (prsv.isRefreshing()) {
					prsv.onRefreshComplete();
				}
				Gson gson = new Gson();
				// The server response is parsed directly into Account, and its fields fill the six
				// text views.
				Account account = gson.fromJson(data, Account.class);
				userName.setText(account.getUser_name());
				userMoney.setText("账户余额 : " + account.getUser_money_format());
				userScore.setText("会员积分 : " + account.getUser_score());
				tuangouquancount.setText(account.getCoupon_count());
				youhuiquancount.setText(account.getYouhui_count());
				nopaycount.setText(account.getNot_pay_order_count());
			}

			@Override
			public void error(String s) {
				if (prsv.isRefreshing()) {
					prsv.onRefreshComplete();
				}
			}
		});
	}

	private void initRequestData() {
		// The payload bundles city, ctl, user name and password, coordinates and session id into
		// one JSON object.
		RequestData rd = new RequestData(App.city_id, ctl, user.getUser_name(),
				App.m_latitude, App.m_longitude, user.getUser_pwd(),
				App.sess_id);
		String json = RequestData.getJson(rd);
		// Base64.DEFAULT can insert line breaks, and the output may contain '+', '/' and '=', so
		// the next step URL-encodes it to keep it intact as a single query value.
		String requestData = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act, "app",
				"android");
		// App.baseUrl is followed directly by the encoded payload, and the fixed parameters come
		// from RequestDataAfter's getters. NetXUtils later splits this path at its '?' and sends
		// the pairs as a POST body.
		path = App.baseUrl + requestData + "&i_type=" + rda.getI_type() + "&r_type="
				+ rda.getR_type() + "&ctl=" + rda.getCtl() + "&act="
				+ rda.getAct() + "&from=" + rda.getFrom() + "&dev_type="
				+ rda.getDev_type();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading App.user here picks up a login made elsewhere while this fragment was paused.
		user = App.user;
		if (user != null) {
			// A null userName means the view was created while logged out and never bound, so
			// initView runs once before the first load.
			if (userName == null)
				initView();
			loadData();
		}
	}

}
