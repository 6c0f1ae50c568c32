/*
 * Shows the detail screen for one points-priced deal, identified by the "id" intent extra, and
 * lets a logged-in user collect it or add it to the cart. onCreate binds the views, restores the
 * collected icon from per-user SharedPreferences, builds the detail URL and fetches it. The JSON
 * reply fills the text views, the icon and a list of supplier locations. Three builder methods
 * each encode a request as Base64 and write it to the shared requestUrl field, which the next
 * NetXUtils.getJson call reads, so a builder must run right before its request. Button taps go to
 * login, collection, cart or the image-text detail screen.
 */
package com.caldafen.otomarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldafen.otomarket.adapter.SupperLocationAdapter;
import com.caldafen.otomarket.bean.MyRequestData;
import com.caldafen.otomarket.bean.MyRequestDataAfter;
import com.caldafen.otomarket.bean.SupperLocation;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegraDeailActivity extends Activity {

	private RatingBar rb_grade;
	private Button btn_buying;
	private Button btn_seedetail;
	private Button btn_comment;
	private Button btn_collection;
	private ImageView iv_icon;
	private TextView tv_currprice;
	private TextView tv_origprice;
	private TextView tv_title;
	private TextView tv_brief;
	private TextView tv_time;
	private TextView tv_sealnum;
	private TextView tv_grade;
	private TextView tv_gradenum;
	private TextView tv_storetitle;
	private TextView tv_storeaddr;
	private Button btn_storecall;
	private ListView lv_store;
	private String userName;
	private String psw;
	private String id;
	/**
	 * Shared by every request: each init*RequestData method overwrites it, and the getJson call
	 * that follows reads it.
	 */
	private String requestUrl;
	private App app;
	private User u;
	private View layout_supportStore;
	/**
	 * Filled from the detail reply and used both by the list adapter and by the row click handler.
	 */
	private List<SupperLocation> slbs;
	private TextView tv_detailtitle;
	/**
	 * Set only when the detail reply parses; the see-detail button does nothing while it is null
	 * or empty.
	 */
	private String description;
	private String storeid;
	private String storecallnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integra_deail);
		// App.user is null when nobody is logged in; then getUser_name throws
		// NullPointerException, which is caught below, leaving userName and psw null.
		u = App.user;
		try {
			userName = u.getUser_name();
			psw = u.getUser_pwd();
		} catch (Exception e) {
		}
		id = getIntent().getStringExtra("id");
		// 初始化视图
		initView();
		// Must follow initView, because it sets the background of btn_collection, which initView
		// looks up.
		initCollectionIcon();
		// 初始化请求数据
		initRequestData();
		// 初始化数据
		initData();

	}

	/**
	 * 初始化收藏按钮背景
	 */
	public void initCollectionIcon() {
		if (u == null) {
			return;
		}
		// Collected deals are kept in a preferences file named after the user and keyed by deal
		// id; clickButton writes 1 on a successful collect, so 1 shows the collected icon and the
		// default -1 leaves the button as laid out.
		SharedPreferences sharedPre = getSharedPreferences(u.getUser_name(),
				MODE_PRIVATE);
		int temp = sharedPre.getInt(id, -1);
		if (temp > 0) {
			btn_collection
					.setBackgroundResource(R.drawable.ic_tuan_detail_collection);
		}
	}

	/**
	 * 请求数据
	 */
	private void initRequestData() {
		// 请求详情数据
		MyRequestData hprd = new MyRequestData(null, 15, "deal", id, userName,
				39.987734, 116.320621, psw, null, null, App.sess_id, null,
				null, null, null, null, null, null, null, null);

		// These values become the query parameters appended after the encoded payload.
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "deal", "null",
				"app", "android");
		String hprdBeforeBase64 = MyRequestData.getDetailJson(hprd);
		// Base64.DEFAULT output can contain line breaks, '+', '/' and '=' padding, so it is passed
		// through App.urlEncode before going into the URL.
		String hprdAfterBase64 = Base64.encodeToString(
				hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);

		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type="
				+ hprda.getI_type() + "&r_type=" + hprda.getR_type() + "&ctl="
				+ hprda.getCtl() + "&act=" + hprda.getAct() + "&from="
				+ hprda.getFrom() + "&dev_type=" + hprda.getDev_type();
	}

	/**
	 * 立即购买的数据
	 */
	private void initBuyRequestData() {
		// Same layout as the detail request, but with ctl "cart" and act "addcart", the deal id
		// passed as the last constructor argument instead of the fourth, and serialization through
		// getAddCartJson.
		MyRequestData hprd = new MyRequestData(null, 15, "cart", null,
				userName, 39.987734, 116.320621, psw, null, null, App.sess_id,
				null, null, null, null, "addcart", null, null, null, id);

		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "cart",
				"addcart", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getAddCartJson(hprd);
		String hprdAfterBase64 = Base64.encodeToString(
				hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);

		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type="
				+ hprda.getI_type() + "&r_type=" + hprda.getR_type() + "&ctl="
				+ hprda.getCtl() + "&act=" + hprda.getAct() + "&from="
				+ hprda.getFrom() + "&dev_type=" + hprda.getDev_type();
	}

	/**
	 * 收藏的请求
	 */
	private void initCollectionRequestData() {
		// Like the cart request, but with ctl "deal" and act "add_collect"; it is also serialized
		// with getAddCartJson.
		MyRequestData hprd = new MyRequestData(null, 15, "deal", null,
				userName, 39.987734, 116.320621, psw, null, null, App.sess_id,
				null, null, null, null, "add_collect", null, null, null, id);

		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "deal",
				"add_collect", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getAddCartJson(hprd);
		String hprdAfterBase64 = Base64.encodeToString(
				hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);

		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type="
				+ hprda.getI_type() + "&r_type=" + hprda.getR_type() + "&ctl="
				+ hprda.getCtl() + "&act=" + hprda.getAct() + "&from="
				+ hprda.getFrom() + "&dev_type=" + hprda.getDev_type();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		rb_grade = (RatingBar) findViewById(R.id.ratingbar_integradetail_grade);
		btn_buying = (Button) findViewById(R.id.btn_integradetail_buying);
		btn_seedetail = (Button) findViewById(R.id.btn_integradetail_seedetail);
		btn_comment = (Button) findViewById(R.id.btn_integradetail_comment);
		btn_collection = (Button) findViewById(R.id.btn_integradetail_collection);
		iv_icon = (ImageView) findViewById(R.id.iv_integradetail_icon);

		tv_currprice = (TextView) findViewById(R.id.tv_integradetail_currprice);
		tv_title = (TextView) findViewById(R.id.tv_integradetail_title);
		tv_brief = (TextView) findViewById(R.id.tv_integradetail_brief);
		tv_time = (TextView) findViewById(R.id.tv_integradetail_time);
		tv_sealnum = (TextView) findViewById(R.id.tv_integradetail_sealnum);
		tv_grade = (TextView) findViewById(R.id.tv_integradetail_grade);
		tv_gradenum = (TextView) findViewById(R.id.tv_integradetail_gradenum);

		lv_store = (ListView) findViewById(R.id.lv_integradetail_store);
		layout_supportStore = findViewById(R.id.layout_integradetail_supportStore);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// 执行网络请求
		NetXUtils.getJson(this, requestUrl, new NetXUtils.NetState() {

			// Runs with the detail reply body; a missing key throws JSONException, which skips the
			// rest of the parsing block, including the supplier list, but the views below are
			// still set.
			@Override
			public void ok(String data) {

				// These stay null if parsing fails, so the views then show null text; for example,
				// the price view reads "null积分".
				String imgUrl = null;
				String currprice = null;
				String title = null;
				String brief = null;
				String time = null;
				String sealnum = null;
				String grade = null;
				String gradenum = null;

				try {
					JSONObject jo = new JSONObject(data);
					JSONArray suppJa = jo.getJSONArray("supplier_location_list");
					// The returned array is discarded, but the call still throws when dp_list is
					// absent, ending parsing before the text fields are read.
					jo.getJSONArray("dp_list");
					imgUrl = jo.getString("icon");
					title = jo.getString("sub_name");
					currprice = jo.getString("return_score_show");
					brief = jo.getString("brief");
					time = jo.getString("last_time_format");
					// Builds the display text; for example, a buy_count of 12 gives "已售12".
					sealnum = "已售"+jo.getString("buy_count");
					grade = jo.getString("avg_point");
					gradenum = jo.getString("dp_count")+"人评分";
					description = jo.getString("description");
					
					Gson gson = new Gson();
					TypeToken<List<SupperLocation>> slToken = new TypeToken<List<SupperLocation>>() {
					};
					Type slType = slToken.getType();
					// The TypeToken keeps the List element type that erasure would otherwise lose,
					// so Gson builds SupperLocation objects from the supplier array.
					slbs = gson.fromJson(suppJa.toString(), slType);
					// An empty list hides the whole supported-store section, but the adapter is
					// still attached below.
					if(slbs.size()==0){
						layout_supportStore.setVisibility(View.GONE);
					}
					// 填充数据
					initSupperLocationList();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				

				// 加载图片
				XUtilsImageLoader.loadImage(iv_icon, imgUrl,
						IntegraDeailActivity.this);
				tv_currprice.setText(currprice+"积分");
				tv_title.setText(title);
				tv_brief.setText(brief);
				tv_time.setText(time);
				tv_sealnum.setText(sealnum);
				tv_grade.setText(grade);
				tv_gradenum.setText(gradenum);

			}

			// Network errors are ignored, and the views keep their layout content.
			@Override
			public void error(String message) {
			}
		});

	}

	/**
	 * Attaches the supplier adapter, and makes each row open MerchantDetailActivity for that
	 * supplier.
	 */
	protected void initSupperLocationList() {
		SupperLocationAdapter sla = new SupperLocationAdapter(slbs, this);
		lv_store.setAdapter(sla);
		lv_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(IntegraDeailActivity.this,
						MerchantDetailActivity.class);
				// The position indexes slbs, the same list the adapter was built from.
				intent.putExtra("id", slbs.get(position).getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

	}

	public void onBack(View v) {
		finish();
	}

	public void onShare(View v) {

		finish();
	}

	/**
	 * 订单处理
	 * 
	 * @param v
	 */
	public void clickButton(View v) {
		// Re-read on every tap, so a login finished after onCreate is seen here.
		u = App.user;
		switch (v.getId()) {

		case R.id.btn_integradetail_collection:
			u = App.user;
			if (u==null) {
				Intent intent = new Intent(IntegraDeailActivity.this,
						LoginActivityCMS.class);
				startActivity(intent);
			} else {
				// Overwrites requestUrl; the detail URL built in onCreate is no longer held after
				// the first button request.
				initCollectionRequestData();
				NetXUtils.getJson(this, requestUrl, new NetXUtils.NetState() {

					@Override
					public void ok(String data) {
						App.logMessage("TAG", "data--->" + data);
						JSONObject subInfo;
						try {
							subInfo = new JSONObject(data);
							String response = subInfo.getString("status");
							String info = subInfo.getString("info");
							// Status is compared as text, and only "1" counts as success; any
							// other status leaves the screen and the stored state unchanged.
							if ("1".equals(response + "")) {
								App.toastMessage(IntegraDeailActivity.this,
										info);
								SharedPreferences prefs = getSharedPreferences(
										u.getUser_name(), MODE_PRIVATE);
								SharedPreferences.Editor editor = prefs.edit();
								// This is the same file and key that initCollectionIcon reads, so
								// the collected icon is shown again on later visits for this user.
								editor.putInt(id, 1);
								editor.commit();
								btn_collection
										.setBackgroundResource(R.drawable.ic_tuan_detail_collection);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(String message) {
					}
				});
			}
			break;
		case R.id.btn_integradetail_buying:

			if (u==null) {
				Intent intent = new Intent(IntegraDeailActivity.this,
						LoginActivityCMS.class);
				startActivity(intent);
			} else {
				initBuyRequestData();
				NetXUtils.getJson(this, requestUrl, new NetXUtils.NetState() {

					@Override
					public void ok(String data) {

						App.logMessage("TAG", "data--->" + data);
						String response;
						try {
							response = new JSONObject(data)
									.getString("status");
							// On success, the flag extra "购物车" is passed to MyAccountSkipActivity;
							// any other status does nothing.
							if ("1".equals(response + "")) {
								Intent i = new Intent(
										IntegraDeailActivity.this,
										MyAccountSkipActivity.class);
								i.putExtra("flag", "购物车");
								startActivity(i);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void error(String message) {
					}
				});
			}

			break;
		case R.id.btn_integradetail_seedetail:
			// Guards against the detail reply not having arrived or having failed, when
			// description is still null.
			if(!TextUtils.isEmpty(description)){
				Intent i = new Intent(this,SeeImgTexDetailActivity.class);
				i.putExtra("data", description);
				startActivity(i);
			}
			break;

		}

	}

}
