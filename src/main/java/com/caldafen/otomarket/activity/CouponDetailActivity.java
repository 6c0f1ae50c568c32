/*
 * Shows one coupon's details and lets a logged-in user claim it. onCreate binds the views, builds
 * a detail request URL from the intent's "id" extra and the cached user's credentials, and fetches
 * it. The ok callback fills the text fields, the rating bar and a list of supplier locations from
 * the JSON. The get button rebuilds requestUrl as a download request and shows the server's "info"
 * text as a toast. requestUrl is shared state, so whichever builder ran last decides what the next
 * fetch targets.
 */
package com.caldafen.otomarket.activity;

import android.app.Activity;
import android.content.Intent;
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

public class CouponDetailActivity extends Activity{

	/**
	 * Set by initRequestData or initGetRequestData and read by each NetXUtils.getJson call.
	 */
	private String requestUrl;
	private ImageView iv_icon;
	private TextView tv_name,tv_grade,tv_down,tv_scorelimit,tv_surplus,tv_candown,tv_endtime,tv_validityday;
	private ListView lv_supperlocation;
	private RatingBar rb_grade;
	private Button btn_get;
	private Button btn_comment;
	/**
	 * Cached copy of App.user, read again when the get button is pressed.
	 */
	private User u;
	private App app;
	private String userName;
	private String psw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon_detail);
		u = App.user;
		// When App.user is null the getter call throws and the exception is swallowed. userName
		// and psw then stay null, so the detail request is still built, just without credentials.
		try {
			 userName = u.getUser_name();
			 psw = u.getUser_pwd();
		} catch (Exception e) {
			
		}
		// Order matters: the views must exist before the callback writes to them, and requestUrl
		// must be built before initData reads it.
		initView();
		initRequestData();
		initData();
	}

	private void initRequestData() {
		Intent i = getIntent();
		String id = i.getStringExtra("id");
		// Detail request built from fixed values, the intent's id and the credentials read in
		// onCreate. The two numeric arguments are the same constants the download request uses.
		MyRequestData hprd = new MyRequestData(null, 15, "youhui",
				id, userName, 39.987734,
				116.320621, psw, null, null, App.sess_id, null, null, null,
				null, null, null, null, null, null);
		MyRequestDataAfter hprda = new MyRequestDataAfter(0,1,"youhui","null",
				"app","android");
		
		// The request JSON is Base64-encoded, passed through App.urlEncode and appended to
		// App.baseUrl, followed by the plain query parameters taken from hprda.
		String hprdBeforeBase64 = MyRequestData.getDetailJson(hprd);
		String hprdAfterBase64 =Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type=" + hprda.getI_type()
			+ "&r_type=" + hprda.getR_type()
			+ "&ctl=" + hprda.getCtl()
			+ "&act=" + hprda.getAct()
			+ "&from=" + hprda.getFrom()
			+ "&dev_type=" + hprda.getDev_type();
	}
	
	/**
	 * Differs from initRequestData in its "download_youhui" action and JSON builder. It reads
	 * credentials straight from u, so it must only run when u is non-null.
	 */
	private void initGetRequestData() {
		Intent i = getIntent();
		String id = i.getStringExtra("id");
		MyRequestData hprd = new MyRequestData(null, 15, "youhui",
				id, u.getUser_name(), 39.987734,
				116.320621, u.getUser_pwd(), null, null, App.sess_id, null, null, null,
				null, "download_youhui", null, null, null, null);
		MyRequestDataAfter hprda = new MyRequestDataAfter(0,1,"youhui","download_youhui",
				"app","android");
		
		String hprdBeforeBase64 = MyRequestData.getDownloadYouhuiJson(hprd);
		String hprdAfterBase64 =Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type=" + hprda.getI_type()
			+ "&r_type=" + hprda.getR_type()
			+ "&ctl=" + hprda.getCtl()
			+ "&act=" + hprda.getAct()
			+ "&from=" + hprda.getFrom()
			+ "&dev_type=" + hprda.getDev_type();
	}
	
	private void initView() {
		rb_grade = (RatingBar) findViewById(R.id.rb_coupondetail);
		btn_get = (Button) findViewById(R.id.btn_coupondetail_get);
		btn_comment = (Button) findViewById(R.id.btn_coupondetail_comment);
		iv_icon = (ImageView) findViewById(R.id.iv_coupondetail_icon);
		tv_name = (TextView) findViewById(R.id.tv_coupondetail_name);
		tv_grade = (TextView) findViewById(R.id.tv_coupondetail_grade);
		tv_down = (TextView) findViewById(R.id.tv_coupondetail_down);
		tv_scorelimit = (TextView) findViewById(R.id.tv_coupondetail_scorelimit);
		tv_surplus = (TextView) findViewById(R.id.tv_coupondetail_surplus);
		tv_candown = (TextView) findViewById(R.id.tv_coupondetail_candown);
		tv_endtime = (TextView) findViewById(R.id.tv_coupondetail_endtimeformat);
		tv_validityday = (TextView) findViewById(R.id.tv_coupondetail_validityday);
		lv_supperlocation = (ListView) findViewById(R.id.lv_coupondetail_store);
	}
	
	private void initData() {
		// Only a successful response changes the screen. error is empty, so a failed fetch leaves
		// the views as laid out.
		NetXUtils.getJson(this, this.requestUrl, new NetXUtils.NetState() {
			
			@Override
			public void ok(String data) {
				try {
					JSONObject jo = new JSONObject(data);
					JSONObject infojo = jo.getJSONObject("youhui_info");
					JSONArray suppJa = jo.getJSONArray("other_supplier_location");
					// A missing avg_point key throws JSONException before this check. An empty
					// value skips the rating bar but still sets tv_grade to empty text.
					if (!TextUtils.isEmpty(infojo.getString("avg_point"))) {
						// The cast truncates toward zero, so "3.7" gives progress 3.
						int grade = (int) Double.parseDouble(infojo.getString("avg_point")+"");
						rb_grade.setProgress(grade);
					}
					XUtilsImageLoader.loadImage(iv_icon, infojo.getString("icon"), CouponDetailActivity.this);
					tv_name.setText(infojo.getString("name"));
					tv_grade.setText(infojo.getString("avg_point")+"");
					tv_down.setText(infojo.getString("user_count"));
					tv_scorelimit.setText(infojo.getString("score_limit"));
					tv_surplus.setText(infojo.getString("total_num"));
					tv_candown.setText(infojo.getString("user_limit"));
					tv_endtime.setText(infojo.getString("last_time_format"));
					tv_validityday.setText(infojo.getString("expire_day"));
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic List<SupperLocation>
					// type, which Gson needs to build typed elements.
					TypeToken<List<SupperLocation>> slToken = new TypeToken<List<SupperLocation>>() {};
					Type slType = slToken.getType();
					List<SupperLocation> slbs = gson.fromJson(suppJa.toString(), slType);
					initSupperLocationList(slbs);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void error(String message) {
				
			}
		});
	}

	/**
	 * slbs is final so the click listener can read it. The clicked position is used as an index
	 * into the same list that was handed to the adapter.
	 */
	protected void initSupperLocationList(final List<SupperLocation> slbs) {
		SupperLocationAdapter sla = new SupperLocationAdapter(slbs,this);
		lv_supperlocation.setAdapter(sla);
		lv_supperlocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CouponDetailActivity.this,MerchantDetailActivity.class);
				// The merchant screen receives the supplier location's id under the same "id"
				// extra key that this screen reads.
				intent.putExtra("id", slbs.get(position).getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	
	public void onBack(View v){
		finish();
	}
	
	public void clickButton(View v){
		switch (v.getId()) {
		case R.id.btn_coupondetail_get:
			// App.user is read again because the user may have logged in after onCreate. With no
			// user, the login screen opens instead of a request being sent.
			u = App.user;
			if (u==null) {
				Intent intent = new Intent(this,LoginActivityCMS.class);
				startActivity(intent);
			} else {
				// This overwrites requestUrl, so the detail URL is not kept after a claim.
				initGetRequestData();
				NetXUtils.getJson(this, this.requestUrl, new NetXUtils.NetState() {
					
					@Override
					public void ok(String data) {
						App.logMessage("TAG", "data--->" + data);
						
						try {
							JSONObject subInfo = new JSONObject(data);
							// The toast shows the server's "info" text. A response missing "info"
							// or "status" throws, and no toast appears.
							String response = subInfo.getString("info");
							subInfo.getString("status");
							App.toastMessage(CouponDetailActivity.this, response);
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
		default:
			break;
		}
	}
	
}
