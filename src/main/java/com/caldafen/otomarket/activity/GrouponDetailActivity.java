/*
 * Shows one deal or product by the "id" extra and lets a logged-in user add it to the cart or to
 * their collection. onCreate copies the login from App.user, binds views, sets the collected icon
 * from a per-user SharedPreferences file, builds the detail URL, and then fetches and shows the
 * detail JSON. Every request URL goes through the shared requestUrl field. Each init*RequestData
 * method overwrites it, so a builder must run just before its NetXUtils.getJson call. A successful
 * collect stores 1 under the deal id, which initCollectionIcon reads on the next visit.
 */
package com.caldafen.otomarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.caldafen.otomarket.utils.NetXUtils.NetState;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购详情
 */
public class GrouponDetailActivity extends Activity {

	private TextView tv_detailtitle;// 标题名字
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
	private LinearLayout layout_groupondetail;
	private RatingBar rb_grade;
	private Button btn_buying;
	private Button btn_seedetail;
	private Button btn_comment;
	private Button btn_collection;
	/**
	 * Filled from the "description" key of the detail response. It stays null until that response
	 * is parsed, and the see-detail button does nothing while it is empty.
	 */
	private String description;

	/**
	 * Overwritten by each of the three request builders and read by the next NetXUtils.getJson
	 * call, so it holds only the most recently built request.
	 */
	private String requestUrl;
	/**
	 * The deal id from the intent. It goes into every request and is also the SharedPreferences
	 * key for the collected flag.
	 */
	private String id;
	private String storeid;

	/**
	 * This field and userName stay null when no user is logged in, because onCreate swallows the
	 * exception from reading a null App.user.
	 */
	private String psw;
	private String userName;
	private User u;
	private ListView lv_store;
	private String storecallnum;
	private View layout_supportStore;
	private Button btn_storecall;
	/**
	 * Set by the detail response callback. The store list's click listener indexes into it by row
	 * position.
	 */
	private List<SupperLocation> slbs;
	private App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homepage__groupondetail);

		// If App.user is null, the getter throws and the empty catch leaves userName and psw null,
		// so requests are still built, with null credentials.
		u = App.user;
		try {
			userName = u.getUser_name();
			psw = u.getUser_pwd();
		} catch (Exception e) {
		}

		Intent i = getIntent();
		id = i.getStringExtra("id");
		// initView must come first: initCollectionIcon uses btn_collection and initRequestData
		// uses tv_detailtitle. initRequestData must come before initData, which sends whatever
		// requestUrl holds.
		initView();
		initCollectionIcon();
		initRequestData();
		initData();
	}

	// 收藏使用 user_name 作为存储文件名
	public void initCollectionIcon() {
		// 数据存储 放 id 收藏 保存标志位 1 /默认值 -1
		SharedPreferences sharedPre=getSharedPreferences(userName, MODE_PRIVATE);   
		// The value defaults to -1 when the deal was never collected. Only a positive value (the 1
		// written after a successful collect) switches to the collected drawable, and nothing here
		// switches it back.
		int temp = sharedPre.getInt(id, -1);
		if (temp >0) {
			btn_collection.setBackgroundResource(R.drawable.ic_tuan_detail_collection);
		}
		
	}

	private void initRequestData() {
		Intent i = getIntent();
		int flag = i.getIntExtra("flag", 0);

		// Flag 1 gives the group-buy title and flag 2 the product title. Any other value,
		// including a missing extra (0), keeps the title from the layout.
		if (flag == 1) {
			tv_detailtitle.setText("团购详情");
		} else if (flag == 2) {
			tv_detailtitle.setText("商品详情");
		}

		// The detail request uses ctl "deal" with the deal id in the fourth argument. The fixed
		// coordinates and the 15 are passed unchanged by all three builders.
		MyRequestData hprd = new MyRequestData(null, 15, "deal", id, userName,
				39.987734, 116.320621, psw, null, null, App.sess_id, null,
				null, null, null, null, null, null, null, null);
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "deal",
				"null", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getDetailJson(hprd);
		// The serialized JSON is Base64-encoded with Base64.DEFAULT and then passed through
		// App.urlEncode before it goes into the query string.
		String hprdAfterBase64 = Base64.encodeToString(
				hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);

		// The tail comes from hprda, which was built with 0, 1, "deal", the literal string "null",
		// "app" and "android", after the encoded payload that follows App.baseUrl.
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type="
				+ hprda.getI_type() + "&r_type=" + hprda.getR_type() + "&ctl="
				+ hprda.getCtl() + "&act=" + hprda.getAct() + "&from="
				+ hprda.getFrom() + "&dev_type=" + hprda.getDev_type();

	}

	/**
	 * Builds the add-to-cart request: ctl "cart", act "addcart", with the deal id in the last
	 * argument instead of the fourth. It replaces the detail URL in requestUrl.
	 */
	private void initBuyRequestData() {
		// i_type=0&r_type=1&ctl=cart&act=addcart&from=app&dev_type=android
		MyRequestData hprd = new MyRequestData(null, 15, "cart", null,
				userName, 39.987734, 116.320621, psw, null, null,
				App.sess_id, null, null, null, null, "addcart", null, null,
				null, id);
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "cart",
				"addcart", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getAddCartJson(hprd);
		App.logMessage("TAG", "hprdBeforeBase64--->" + hprdBeforeBase64);
		String hprdAfterBase64 = Base64.encodeToString(
				hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);

		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type="
				+ hprda.getI_type() + "&r_type=" + hprda.getR_type() + "&ctl="
				+ hprda.getCtl() + "&act=" + hprda.getAct() + "&from="
				+ hprda.getFrom() + "&dev_type=" + hprda.getDev_type();

	}

	/**
	 * Same shape as the cart builder but with ctl "deal" and act "add_collect". It uses the same
	 * getAddCartJson serializer.
	 */
	private void initCollectionRequestData() {
		// i_type=0&r_type=1&ctl=deal&act=add_collect&from=app&dev_type=android
		MyRequestData hprd = new MyRequestData(null, 15, "deal", null,
				userName, 39.987734, 116.320621, psw, null, null,
				App.sess_id, null, null, null, null, "add_collect", null, null,
				null, id);
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "deal",
				"add_collect", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getAddCartJson(hprd);
		App.logMessage("TAG", "hprdBeforeBase64--->" + hprdBeforeBase64);
		String hprdAfterBase64 = Base64.encodeToString(
				hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);

		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type="
				+ hprda.getI_type() + "&r_type=" + hprda.getR_type() + "&ctl="
				+ hprda.getCtl() + "&act=" + hprda.getAct() + "&from="
				+ hprda.getFrom() + "&dev_type=" + hprda.getDev_type();

	}

	private void initView() {
		rb_grade = (RatingBar) findViewById(R.id.ratingbar_groupondetail_grade);
		btn_buying = (Button) findViewById(R.id.btn_groupondetail_buying);
		btn_seedetail = (Button) findViewById(R.id.btn_groupondetail_seedetail);
		btn_comment = (Button) findViewById(R.id.btn_groupondetail_comment);
		btn_collection = (Button) findViewById(R.id.btn_groupondetail_collection);
		iv_icon = (ImageView) findViewById(R.id.iv_groupondetail_icon);
		tv_currprice = (TextView) findViewById(R.id.tv_groupondetail_currprice);
		tv_origprice = (TextView) findViewById(R.id.tv_groupondetail_origprice);
		tv_title = (TextView) findViewById(R.id.tv_groupondetail_title);
		tv_brief = (TextView) findViewById(R.id.tv_groupondetail_brief);
		tv_time = (TextView) findViewById(R.id.tv_groupondetail_time);
		tv_sealnum = (TextView) findViewById(R.id.tv_groupondetail_sealnum);
		tv_grade = (TextView) findViewById(R.id.tv_groupondetail_grade);
		tv_gradenum = (TextView) findViewById(R.id.tv_groupondetail_gradenum);
		// The screen title is a shared view id, textView_shoppingitem_name, not a groupondetail
		// id.
		tv_detailtitle = (TextView) findViewById(R.id.textView_shoppingitem_name);
		lv_store = (ListView) findViewById(R.id.lv_groupondetail_store);
		layout_supportStore = findViewById(R.id.layout_groupondetail_supportStore);
		layout_groupondetail = (LinearLayout) findViewById(R.id.layout_groupondetail);
	}

	/**
	 * Sends requestUrl as set by initRequestData. Its error callback is empty, so a failed fetch
	 * leaves the layout's default content.
	 */
	private void initData() {
		NetXUtils.getJson(this, requestUrl, new NetState() {

			@Override
			public void ok(String data) {
				String imgUrl = null;
				String currprice = null;
				String origprice = null;
				String title = null;
				String brief = null;
				String time = null;
				String sealnum = null;
				String grade = null;
				String gradenum = null;
				try {
					// Each getJSONArray and getString throws JSONException when its key is
					// missing. That jumps to the catch, leaving later values null and skipping the
					// tags and store list, while the views below are still set with whatever was
					// parsed.
					JSONObject jo = new JSONObject(data);
					JSONArray suppJa = jo.getJSONArray("supplier_location_list");
					// The result is discarded, but the call still aborts parsing if "dp_list" is
					// absent.
					jo.getJSONArray("dp_list");
					JSONArray dealTagJa = jo.getJSONArray("deal_tags");
					imgUrl = jo.getString("icon");
					title = jo.getString("sub_name");
					currprice = jo.getString("current_price");
					origprice = jo.getString("origin_price");
					brief = jo.getString("brief");
					time = jo.getString("last_time_format");
					sealnum = "已售" + jo.getString("buy_count");
					grade = jo.getString("avg_point");
					gradenum = jo.getString("dp_count") + "人评分";
					description=jo.getString("description");
					// 解析供应商
					
					Gson gson=new Gson();
					// The anonymous TypeToken subclass keeps the generic type, so Gson builds
					// SupperLocation objects rather than generic maps.
					TypeToken<List<SupperLocation>> slToken=new TypeToken<List<SupperLocation>>(){};
					Type slType=slToken.getType();
					 slbs =gson.fromJson(suppJa.toString(), slType);
					// An empty store array hides the store section. The adapter is still attached
					// to the empty list below.
					if(slbs.size()==0){
						layout_supportStore.setVisibility(View.GONE);
					}

					// 解析动态tag
					initdealTagJa(dealTagJa);
					//动态加载供应商列表
					initSupperLocationList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 网络图片
				XUtilsImageLoader.loadImage(iv_icon, imgUrl,
						GrouponDetailActivity.this);

				tv_currprice.setText(currprice);
				// Strikes through the original price so it reads as the price before the discount.
				tv_origprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tv_origprice.setText(origprice);
				tv_title.setText(title);
				tv_brief.setText(brief);
				tv_time.setText(time);
				tv_sealnum.setText(sealnum);
				tv_grade.setText(grade);
				tv_gradenum.setText(gradenum);

			}

			@Override
			public void error(String s) {
			}
		});

	}

	/**
	 * Adds a pair of views for each tag object: a 50x50 icon (the same drawable every time) and
	 * its "v" text, appended to layout_groupondetail. Two tags add four children. A tag without
	 * "v" still gets an icon and an empty text.
	 */
	protected void initdealTagJa(JSONArray dealTagJa) {
		for (int i = 0; i < dealTagJa.length(); i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.ic_tag_free_reservation);
			LayoutParams ivParams = new LayoutParams(50, 50);
			TextView tv = new TextView(this);
			try {
				tv.setText(dealTagJa.getJSONObject(i).getString("v"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tv.setTextColor(Color.parseColor("#FF7800"));
			tv.setTextSize(12);
			LayoutParams tvParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(0, 0, 10, 0);
			tvParams.gravity = Gravity.CENTER_VERTICAL;
			layout_groupondetail.addView(iv, ivParams);
			layout_groupondetail.addView(tv, tvParams);
		}
	}

	/**
	 * Binds slbs to the store ListView. Tapping a row opens MerchantDetailActivity with that
	 * store's id.
	 */
	protected void initSupperLocationList() {
		SupperLocationAdapter sla = new SupperLocationAdapter(slbs, this);
		lv_store.setAdapter(sla);
		lv_store.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent=new Intent(GrouponDetailActivity.this,MerchantDetailActivity.class);
				intent.putExtra("id", slbs.get(position).getId());
				intent.setFlags(Intent. FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}});
		
	}

	/**
	 * Click handler for the back control; it only closes this screen.
	 */
	public void onBack(View v) {
		finish();
	}

	public void onShare(View v) {
		finish();
	}

	public void clickButton(View v) {
		// App.user is read again on each click, so a user who logged in after onCreate is not sent
		// to the login screen again.
		u = App.user;
		switch (v.getId()) {
		case R.id.btn_groupondetail_buying:// 购买
			if (u == null) {
				Intent intent = new Intent(this, LoginActivityCMS.class);
				startActivity(intent);
			} else {
				// Must run right before getJson, because it replaces requestUrl with the cart URL.
				initBuyRequestData();
				NetXUtils.getJson(this, requestUrl, new NetState() {

					@Override
					public void ok(String data) {
						try {
							JSONObject subInfo = new JSONObject(data);
							String response = subInfo.getString("status");
							// Only status "1" opens the cart screen. Any other status, a parse
							// failure or a network error shows nothing.
							if ("1".equals(response + "")) {
								Intent i = new Intent(
										GrouponDetailActivity.this,
										MyAccountSkipActivity.class);
								// Tells MyAccountSkipActivity to open its cart page.
								i.putExtra("flag", "购物车");
								startActivity(i);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void error(String s) {
					}
				});
			}
			break;
		case R.id.btn_groupondetail_seedetail:// 查看图文详情

			// A click does nothing until the detail response has supplied a non-empty description.
			if (!TextUtils.isEmpty(description)) {
				Intent i = new Intent(this, SeeImgTexDetailActivity.class);
				i.putExtra("data", description);
				startActivity(i);
			}
			break;
		case R.id.btn_groupondetail_collection:
			u = App.user;
			if (u == null) {
				Intent intent = new Intent(this, LoginActivityCMS.class);
				startActivity(intent);
			} else {
				// Replaces requestUrl with the collect URL just before sending it.
				initCollectionRequestData();
				NetXUtils.getJson(this, requestUrl, new NetState() {

					@Override
					public void ok(String data) {
						try {
							JSONObject subInfo = new JSONObject(data);
							String response = subInfo.getString("status");
							String info = subInfo.getString("info");
							// On status "1", the server's info text is shown, then the flag is
							// saved and the icon updated. Any other status leaves both unchanged.
							if ("1".equals(response + "")) {
								App.toastMessage(GrouponDetailActivity.this,info);
								
								// Uses the same per-user file and deal-id key that
								// initCollectionIcon reads. The stored 1 passes its
								// greater-than-zero test on the next visit, and commit writes it
								// synchronously.
								SharedPreferences prefs = getSharedPreferences(
										u.getUser_name(), MODE_PRIVATE);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putInt(id, 1);
								editor.commit();
								
								btn_collection.setBackgroundResource(R.drawable.ic_tuan_detail_collection);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(String s) {
					}

				});
			}

			break;
		}
	}
}
