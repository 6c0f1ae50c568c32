/*
 * Shows one store's details on a screen without a title bar. onCreate reads the signed-in user's
 * name and password, binds the views and click handlers, builds a Base64 request URL from the "id"
 * extra, then fetches the store JSON through NetXUtils. The response fills the header fields and
 * any non-empty lists of other locations, deals, coupons and reviews. Taps on those lists open
 * further detail screens, and the comment and call buttons act on the loaded merchantBean and
 * telNum, so they have nothing to act on until the response arrives.
 */
package com.caldafen.otomarket.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.caldafen.otomarket.adapter.HomePageDealListAdapter;
import com.caldafen.otomarket.adapter.HomePageYhListAdapter;
import com.caldafen.otomarket.adapter.MerchantItemOtherSupplierListAdapter;
import com.caldafen.otomarket.adapter.MyReviewAdapter2;
import com.caldafen.otomarket.bean.HomePageDealList;
import com.caldafen.otomarket.bean.HomePageSupperList;
import com.caldafen.otomarket.bean.HomePageYouHuiList;
import com.caldafen.otomarket.bean.MyRequestData;
import com.caldafen.otomarket.bean.MyRequestDataAfter;
import com.caldafen.otomarket.bean2.MerchantBean;
import com.caldafen.otomarket.bean2.MyReviewItem;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;
import com.caldafen.otomarket.utils.Utility;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantDetailActivity extends Activity {

	private RatingBar rb_grade;
	private Button btn_call;
	private ImageView iv_icon;
	private TextView tv_name;
	private TextView tv_grade;
	private TextView tv_addr;
	private Button btn_comment;
	private ListView lv_other_supplier;
	private ListView lv_groupon;
	private ListView lv_coupon;
	private ListView lv_comment;
	private MerchantItemOtherSupplierListAdapter otherSupplierAdapter;
	private HomePageDealListAdapter tuanAdapter;
	private HomePageYhListAdapter youhuiAdapter;
	private MyReviewAdapter2 dpAdapter;
	/**
	 * Gson parse of the whole response. It stays null until the first successful response, which
	 * is why clickButton checks it before use.
	 */
	private MerchantBean merchantBean;
	private View layout_other_supplier;
	private View layout_groupon;
	private View layout_coupon;
	private View layout_comment;
	/**
	 * Read from "tel" in store_info and used only by the call dialog.
	 */
	private String telNum;
	/**
	 * Built once by initRequestData and read by initData.
	 */
	private String requestUrl;
	private String userName;
	private String psw;
	private User u;
	private App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_merchant_detail);
		// If App.user or its getters throw, the empty catch leaves userName and psw null, and they
		// go into the request as null.
		u = App.user;
		try {
			userName = u.getUser_name();
			psw = u.getUser_pwd();
		} catch (Exception e) {
		}
		// Order matters: initData needs requestUrl from initRequestData, and its callback writes
		// into views that initView has already bound.
		initView();
		initRequestData();
		initData();
		
	}

	private void initRequestData() {
		Intent i = getIntent();
		// Store id from the launching intent. The other-locations list passes it this way when it
		// reopens this screen.
		String id = i.getStringExtra("id");
		MyRequestData hprd = new MyRequestData(null, 15, "store", id,
				userName, 39.987734, 116.320621, psw, null, null,
				App.sess_id, null, null, null, null,
				null, null, null, null, null);
		MyRequestDataAfter hprda = new MyRequestDataAfter(0,
				1, "store", "null", "app", "android");
		// The request object is turned into JSON and then into Base64. Base64.DEFAULT output can
		// hold '+', '/', '=' and line breaks, so it is passed through App.urlEncode before it is
		// appended to the URL.
		String hprdBeforeBase64 = MyRequestData.getDetailJson(hprd);
		String hprdAfterBase64 = Base64
				.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		// The encoded payload is appended straight after App.baseUrl, and the fixed request fields
		// from hprda follow as plain query parameters.
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type="
				+ hprda.getI_type() + "&r_type=" + hprda.getR_type()
				+ "&ctl=" + hprda.getCtl() + "&act=" + hprda.getAct()
				+ "&from=" + hprda.getFrom() + "&dev_type="
				+ hprda.getDev_type();

	}

	private void initView() {
		rb_grade = (RatingBar) findViewById(R.id.rb_merchantdetail);
		btn_call = (Button) findViewById(R.id.btn_merchantdetail_call);
		iv_icon = (ImageView) findViewById(R.id.iv_merchantdetail_icon);
		tv_name = (TextView) findViewById(R.id.tv_merchantdetail_name);
		tv_grade = (TextView) findViewById(R.id.tv_merchantdetail_grade);
		tv_addr = (TextView) findViewById(R.id.tv_merchantdetail_addr);
		btn_comment = (Button) findViewById(R.id.btn_coupondetail_comment);

		layout_other_supplier = findViewById(R.id.layout_marchantdetail_other_supplier);
		layout_groupon = findViewById(R.id.layout_marchantdetail_groupon);
		layout_coupon = findViewById(R.id.layout_marchantdetail_coupon);
		layout_comment = findViewById(R.id.layout_marchantdetail_comment);

		lv_other_supplier = (ListView) findViewById(R.id.lv_marchantdetail_other_supplier);
		lv_groupon = (ListView) findViewById(R.id.lv_marchantdetail_groupon);
		lv_coupon = (ListView) findViewById(R.id.lv_marchantdetail_coupon);
		lv_comment = (ListView) findViewById(R.id.lv_marchantdetail_comment);

		// Opens another location of the same store by starting a new instance of this screen and
		// finishing this one, so the back stack does not grow with each hop. The position indexes
		// into merchantBean's list, the same list the adapter was built from.
		lv_other_supplier
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MerchantDetailActivity.this,
								MerchantDetailActivity.class);
						intent.putExtra("id", merchantBean.getOther_supplier_location()
								.get(position).getId());
						startActivity(intent);
						finish();
					}
				});
		lv_groupon
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MerchantDetailActivity.this,
								GrouponDetailActivity.class);
						// Deal taps pass the deal id and a flag of 1 to GrouponDetailActivity.
						// This screen stays open beneath it.
						intent.putExtra("id", merchantBean.getTuan_list()
								.get(position).getId());
						intent.putExtra("flag", 1);
						startActivity(intent);
					}
				});
		lv_coupon
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MerchantDetailActivity.this,
								CouponDetailActivity.class);
						intent.putExtra("id", merchantBean.getYouhui_list()
								.get(position).getId());
						startActivity(intent);
					}
				});
	}

	private void initData() {
		NetXUtils.getJson(this, requestUrl, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				App.logMessage("-TAG", "data--->" + data);
				try {
					JSONObject jo = new JSONObject(data);
					JSONObject infojo = jo.getJSONObject("store_info");
					// An empty avg_point skips the rating bar but is still written to tv_grade
					// below. The value is truncated, not rounded: "4.6" gives progress 4.
					if (!TextUtils.isEmpty(infojo.getString("avg_point"))) {
						rb_grade.setProgress((int) Double.parseDouble(infojo.getString("avg_point") + "" ));
					}
					
					XUtilsImageLoader.loadImage(iv_icon,
							infojo.getString("preview"), MerchantDetailActivity.this);
					tv_name.setText(infojo.getString("name"));
					tv_grade.setText(infojo.getString("avg_point") + "");
					tv_addr.setText(infojo.getString("address"));
					telNum = infojo.getString("tel");
				} catch (JSONException e) {
					App.logMessage("-TAG", "--------JSONException-----");
					e.printStackTrace();
				}

				Gson gson = new Gson();
				// The same response is parsed a second time, this time into beans, to get the four
				// lists and the fields clickButton uses.
				merchantBean = gson.fromJson(data,
						MerchantBean.class);

				ArrayList<HomePageSupperList> other_supplier_location = merchantBean
						.getOther_supplier_location();
				ArrayList<HomePageDealList> tuan_list = merchantBean
						.getTuan_list();
				ArrayList<HomePageYouHuiList> youhui_list = merchantBean
						.getYouhui_list();
				ArrayList<MyReviewItem> dp_list = merchantBean
						.getDp_list();
				// Each section's layout is made visible only when its list is present and has at
				// least one entry. Otherwise it is left as the layout defines it.
				if (other_supplier_location != null
						&& other_supplier_location.size() > 0) {
					layout_other_supplier.setVisibility(View.VISIBLE);
					otherSupplierAdapter = new MerchantItemOtherSupplierListAdapter(
							other_supplier_location, MerchantDetailActivity.this);
					lv_other_supplier.setAdapter(otherSupplierAdapter);
				}
				if (tuan_list != null && tuan_list.size() > 0) {
					layout_groupon.setVisibility(View.VISIBLE);
					tuanAdapter = new HomePageDealListAdapter(
							tuan_list, MerchantDetailActivity.this);
					lv_groupon.setAdapter(tuanAdapter);
				}
				if (youhui_list != null && youhui_list.size() > 0) {
					layout_coupon.setVisibility(View.VISIBLE);
					youhuiAdapter = new HomePageYhListAdapter(
							youhui_list, MerchantDetailActivity.this);
					lv_coupon.setAdapter(youhuiAdapter);
				}
				if (dp_list != null && dp_list.size() > 0) {
					layout_comment.setVisibility(View.VISIBLE);
					dpAdapter = new MyReviewAdapter2(MerchantDetailActivity.this,
							dp_list);
					lv_comment.setAdapter(dpAdapter);
					// When reviews exist, the comment button is relabelled to point to the full
					// review list. This matches the branch in clickButton.
					btn_comment.setText("查看全部评论");
				}
				// Called for all four lists, including ones with no adapter, after the adapters
				// are set, so the sizing sees the new rows.
				Utility.setListViewHeightBasedOnChildren(lv_other_supplier);
				Utility.setListViewHeightBasedOnChildren(lv_groupon);
				Utility.setListViewHeightBasedOnChildren(lv_coupon);
				Utility.setListViewHeightBasedOnChildren(lv_comment);
			}

			@Override
			public void error(String s) {
				App.logMessage("-TAG", "error--->" + s);
			}
		});

	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Click handler shared by the comment and call buttons, dispatched by view id.
	 */
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.btn_coupondetail_comment:
			// Ignores taps before the store has loaded.
			if (merchantBean == null) {
				break;
			}
			Intent intent = new Intent(MerchantDetailActivity.this,
					CommentActivity.class);
			intent.putExtra("id", merchantBean.getId());
			// With reviews present, CommentActivity is asked for the review list. Without them, it
			// is asked for the posting form and also receives the store name.
			if (merchantBean.getDp_list() != null
					&& merchantBean.getDp_list().size() > 0) {
				intent.putExtra("flag", "评论列表");
			} else {
				intent.putExtra("flag", "发布评论");
				intent.putExtra("name", merchantBean.getStore_info()
						.getName());
			}
			startActivity(intent);
			break;
		case R.id.btn_merchantdetail_call:
			// The dialog cannot be dismissed by back or an outside tap, so the user must pick a
			// button. ACTION_CALL dials straight away with the number from the response.
			new AlertDialog.Builder(this).setMessage("确定要拨打电话么？")
					.setCancelable(false)
					.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_CALL,
								      Uri.parse("tel:"+telNum));
								    startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						// Empty handler. Pressing the button still closes the dialog, as
						// AlertDialog buttons do by default.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
			
			
			break;

		default:
			break;
		}
	}

}
