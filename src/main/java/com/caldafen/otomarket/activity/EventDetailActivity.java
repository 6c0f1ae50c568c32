/*
 * Shows one event's details, its comments and a sign-up form, and sends the filled form back to
 * the server. onCreate reads the event id from the intent and builds requestUrl by turning a
 * MyRequestData into JSON, then Base64- and URL-encoding it; initData then fetches the event with
 * NetXUtils. The success callback fills the text views, parses the sign-up fields into arrId and
 * list, and hands the comment array to the list adapter. The activity handles its own clicks:
 * onClick checks the visible form, keys each value by its field id in arrId and calls
 * initSubRequestData, which rebuilds requestUrl, sends it and relabels the matching button when
 * the server answers with status 1.
 */
package com.caldafen.otomarket.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldafen.otomarket.adapter.MyReviewAdapter2;
import com.caldafen.otomarket.bean.MyRequestData;
import com.caldafen.otomarket.bean.MyRequestDataAfter;
import com.caldafen.otomarket.bean2.MyReviewItem;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 活动详情
public class EventDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the detail URL after initRequestData and is overwritten with the submit URL by each
	 * initSubRequestData call; initData reads it, so initRequestData must run first.
	 */
	private String requestUrl;
	private User u;
	/**
	 * Comes from the intent extra "id", which is null when the extra is absent; it is also passed
	 * on to CommentActivity.
	 */
	private String id;//活动详情的id值
	private ImageView iv_icon;// 活动图标
	private RatingBar rb_grade;// 评分
	private TextView tv_name;// 活动名称
	private TextView tv_grade;// 总评分
	private TextView tv_totalcount;// 参与人数
	private TextView tv_scorelimit;// 满足评分人数
	private TextView tv_submitcount;// 已提交人数
	private TextView tv_begintime;// 活动开始时间
	private TextView tv_endtime;// 活动结束时间
	private TextView tv_endtimeformat;// 报名截止时期
	private TextView tv_address;// 活动地点
	private TextView seedetail;// 点击查看详细
	/**
	 * Filled from the response; the see-detail click opens SeeImgTexDetailActivity only when this
	 * is non-empty.
	 */
	private String content;// 精彩看点

	/**
	 * Sign-up layouts for events with one, two or four fields; initEventFields makes at most one
	 * of them visible.
	 */
	private View layout1;
	private View layout2;
	private View layout3;

	// 提交报名数据
	private String event_id;
	private Button btn_submit1;
	private Button btn_submit2;
	private Button btn_submit3;
	private TextView tv_tel1;
	private TextView tv_linkman2;
	private TextView tv_sumnum2;
	private TextView tv_name3;
	private TextView tv_tel3;

	/**
	 * Field ids in response order; onClick uses positions 0 to 3 as map keys, so index i must
	 * match the ith input of the visible layout.
	 */
	private String[] arrId;
	private Button btn_sex3;
	private Button btn_age3;
	/**
	 * Choice arrays from value_scope, keeping only those with two or more options; selectLimit
	 * reads entry 0 for the sex picker and entry 1 for the age picker.
	 */
	private List<String[]> list;

	// 评论
	private Button btn_comment;
	private ListView lv_comment;
	/**
	 * clickButton uses its size to choose between opening the comment list and the post form.
	 */
	private List<MyReviewItem> commentList;
	private MyReviewAdapter2 dpAdapter;
	private View layoutComment;
	// 滚动控件
	private PullToRefreshScrollView scrollview;
	/**
	 * Event name from the response, sent to CommentActivity when there are no comments.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homepage__eventdetail);
		// initRequestData calls getters on this user, so it must be non-null here.
		u = App.user;
		id = getIntent().getStringExtra("id");
		// Order matters: views must be found before the callback writes to them, and requestUrl
		// must exist before initData sends it.
		initView();
		initRequestData();
		initData();
	}

	private void initView() {
		iv_icon = (ImageView) findViewById(R.id.iv_eventdetail_icon);
		rb_grade = (RatingBar) findViewById(R.id.rb_eventdetail);
		tv_name = (TextView) findViewById(R.id.tv_eventdetail_name);
		tv_grade = (TextView) findViewById(R.id.tv_eventdetail_grade);
		tv_totalcount = (TextView) findViewById(R.id.tv_eventdetail_totalcount);
		tv_scorelimit = (TextView) findViewById(R.id.tv_eventdetail_scorelimit);
		tv_submitcount = (TextView) findViewById(R.id.tv_eventdetail_submitcount);
		tv_begintime = (TextView) findViewById(R.id.tv_eventdetail_begintime);
		tv_endtime = (TextView) findViewById(R.id.tv_eventdetail_endtime);
		tv_endtimeformat = (TextView) findViewById(R.id.tv_eventdetail_endtimeformat);
		tv_address = (TextView) findViewById(R.id.tv_eventdetail_address);
		seedetail = (TextView) findViewById(R.id.tv_eventdetail_seedetail);
		layout1 = findViewById(R.id.layout_eventdetail_apply1);
		layout2 = findViewById(R.id.layout_eventdetail_apply2);
		layout3 = findViewById(R.id.layout_eventdetail_apply3);

		// 提交报名资料
		tv_tel1 = (TextView) findViewById(R.id.et_eventdetail_tel1);
		tv_linkman2 = (TextView) findViewById(R.id.et_eventdetail_linkman2);
		tv_sumnum2 = (TextView) findViewById(R.id.et_eventdetail_sumnum2);
		tv_name3 = (TextView) findViewById(R.id.et_eventdetail_name3);
		tv_tel3 = (TextView) findViewById(R.id.et_eventdetail_tel3);
		btn_sex3 = (Button) findViewById(R.id.btn_eventdetail_sex3);
		btn_age3 = (Button) findViewById(R.id.btn_eventdetail_age3);
		btn_submit1 = (Button) findViewById(R.id.btn_eventdetail_submit1);
		btn_submit2 = (Button) findViewById(R.id.btn_eventdetail_submit2);
		btn_submit3 = (Button) findViewById(R.id.btn_eventdetail_submit3);

		// 评论控件
		btn_comment = (Button) findViewById(R.id.btn_eventdetail_comment);
		lv_comment = (ListView) findViewById(R.id.lv_eventdetail_comment);
		layoutComment = findViewById(R.id.layout_eventdetail_comment);
	}

	private void initData() {
		// All keys are read in one try block; a JSONException at any key leaves it and every later
		// value null, but the code after the catch still runs, so a partial response fills some
		// views and passes null to the rest.
		NetXUtils.getJson(this, requestUrl, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {// 网络请求成功后会执行到这里
				App.logMessage("TAG", "data--->" + data);
				String imgUrl = null;
				String grade = null;
				String tgrade = null;
				String totalcount = null;
				String scorelimit = null;
				String submitcount = null;
				String begintime = null;
				String endtime = null;
				String endtimeformat = null;
				String address = null;
				try {
					// 得到返回的jsonobject
					JSONObject jo = new JSONObject(data);
					// These three are read first, so if any is missing every field below stays
					// unread.
					JSONObject eventInfo = jo.getJSONObject("event_info");
					JSONArray dp_list = jo.getJSONArray("dp_list");
					JSONArray eventFields = eventInfo.getJSONArray("event_fields");
					imgUrl = eventInfo.getString("icon");// 活动图标
					event_id = eventInfo.getString("id");
					grade = eventInfo.getString("point_limit");// 评分
					name = eventInfo.getString("name");// 名称
					tgrade = eventInfo.getString("avg_point");// 总评分
					totalcount = eventInfo.getString("total_count");// 参与人数
					scorelimit = eventInfo.getString("score_limit");// 满足评分人数
					submitcount = eventInfo.getString("submit_count");// 已提交人数
					begintime = eventInfo.getString("event_begin_time_format");// 活动开始时间
					endtime = eventInfo.getString("event_end_time_format");// 活动结束时间
					endtimeformat = eventInfo.getString("submit_end_time_format");// 报名截止时期
					address = eventInfo.getString("address");// 活动地点
					content = eventInfo.getString("content");// 精彩看点

					// Sets up arrId, list and the visible sign-up layout before the comments are
					// handled.
					initEventFields(eventFields);

					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic type List<MyReviewItem>,
					// so Gson builds MyReviewItem objects rather than plain maps.
					Type commentType = new TypeToken<List<MyReviewItem>>() {
					}.getType();
					// The JSONArray is turned back into text so Gson can map each comment object
					// onto MyReviewItem.
					commentList = gson.fromJson(dp_list.toString(), commentType);

					initCommentList(commentList);
				} catch (JSONException e) {
					App.logMessage("-TAG", "---------JSONException-----------");
					e.printStackTrace();

				}
				XUtilsImageLoader.loadImage(iv_icon, imgUrl, EventDetailActivity.this);// 活动图标
				// Skipped when point_limit was never read; otherwise a value such as "4" sets the
				// RatingBar progress to 4.
				if (!TextUtils.isEmpty(grade)) {
					rb_grade.setProgress(Integer.parseInt(grade));// 评分
				}
				tv_name.setText(name);// 名称
				tv_grade.setText(tgrade);// 总评分
				tv_totalcount.setText(totalcount);// 参与人数
				tv_scorelimit.setText(scorelimit);// 满足评分人数
				tv_submitcount.setText(submitcount);// 已提交人数
				tv_begintime.setText(begintime);// 活动开始时间
				tv_endtime.setText(endtime);// 活动结束时间
				tv_endtimeformat.setText(endtimeformat);// 报名截止时期
				tv_address.setText(address);// 活动地点
				// The listener is attached only after a successful response, so before that, or
				// after an error, the view does nothing on click.
				seedetail.setOnClickListener(EventDetailActivity.this);//查看详细
			}

			@Override
			public void error(String s) {
				App.logMessage("-TAG", "---------error-----------" + s);

			}
		});
	}

	// 评论区
	protected void initCommentList(List<MyReviewItem> dp_list) {
		ArrayList<MyReviewItem> list = (ArrayList<MyReviewItem>) dp_list;
		// The comment section stays hidden unless at least one comment came back; with an empty
		// array the button keeps its layout label.
		if (list != null && list.size() > 0) {
			layoutComment.setVisibility(View.VISIBLE);
			dpAdapter = new MyReviewAdapter2(this, list);
			lv_comment.setAdapter(dpAdapter);

			// Matches clickButton, which opens the full list rather than the post form once
			// comments exist.
			btn_comment.setText("查看全部评论");
		}
	}

	// 解析报名字段，按字段数显示对应的报名布局
	protected void initEventFields(JSONArray eventFields) {
		// length both sizes arrId and picks the layout; four fields fill arrId[0..3] and show
		// layout3, while three fields fill arrId but show no form.
		int length = eventFields.length();
		list = new ArrayList<String[]>();
		arrId = new String[length];
		for (int i = 0; i < length; i++) {
			try {
				JSONObject eventField = eventFields.getJSONObject(i);
				String id = eventField.getString("id");
				arrId[i] = id;
				// field_type and field_show_name are read and discarded; a missing key ends this
				// field's iteration after arrId[i] is already set, leaving its choices out of
				// list.
				eventField.getString("field_type");
				eventField.getString("field_show_name");
				String value_scope = eventField.getString("value_scope");

				// Drops the first and last characters and all quotes, then splits on commas:
				// ["a","b"] gives {a, b}, while [] gives one empty string and so is not kept
				// below.
				String[] arr = value_scope.substring(1, value_scope.length() - 1).replace("\"", "").split(",");
				if (arr.length > 1) {
					list.add(arr);
				}
				for (int j = 0; j < arr.length; j++) {
					App.logMessage("TAG", "arr" + j + "--->" + arr[j]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Only counts 1, 2 and 4 show a layout; any other count shows no form.
		switch (length) {
		case 1:
			layout1.setVisibility(View.VISIBLE);
			break;
		case 2:
			layout2.setVisibility(View.VISIBLE);
			break;
		case 4:
			layout3.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		// Listeners are set for all three buttons whichever layout is visible.
		btn_submit1.setOnClickListener(this);
		btn_submit2.setOnClickListener(this);
		btn_submit3.setOnClickListener(this);
	}

	// 初始化请求事件详情请求
	private void initRequestData() {
		// Arguments follow the MyRequestData constructor order: the event id goes in the fourth
		// slot, alongside the login name, password and session id.
		MyRequestData hprd = new MyRequestData(null, 15, "event", id, u.getUser_name(),
				39.987734, 116.320621, u.getUser_pwd(),
				null, null, App.sess_id, null, null,
				null, null, null, null, null,
				null, null);
		// 将hprd bean类转成json格式
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "event", "null", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getDetailJson(hprd);
		// Base64.DEFAULT can insert line breaks, so the next step URL-encodes the text to keep
		// '+', '/', '=' and newlines intact in the query string.
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);

		// 对提交过去的数据做URL编码
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		// The encoded payload is appended directly after App.baseUrl, followed by the fixed
		// parameters from MyRequestDataAfter.
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type=" + hprda.getI_type() + "&r_type=" + hprda.getR_type()
				+ "&ctl=" + hprda.getCtl() + "&act=" + hprda.getAct() + "&from=" + hprda.getFrom() + "&dev_type="
				+ hprda.getDev_type();
	}

	// 初始化提交数据的请求
	private void initSubRequestData(List<Map<String, String>> list2, final int flag) {
		// Same envelope as the detail request but with no event id in the fourth slot; instead
		// "do_submit", event_id and two JSON strings follow, e.g. arrId {"7"} with one map
		// {7=13812345678} give ["7"] and [{"7":"13812345678"}].
		MyRequestData hprd = new MyRequestData(
				null,
				15,
				"event",
				null,
				u.getUser_name(),
				39.987734,
				116.320621,
				u.getUser_pwd(),
				null,
				null,
				App.sess_id,
				null,
				null,
				null,
				null,
				"do_submit",
				event_id,
				new Gson().toJson(arrId),
				new Gson().toJson(list2),
				null);
		// 将hprd bean类转成json格式
		MyRequestDataAfter hprda = new MyRequestDataAfter(0, 1, "event", "null", "app", "android");
		String hprdBeforeBase64 = MyRequestData.getSubmitJson(hprd);
		String hprdAfterBase64 = Base64.encodeToString(hprdBeforeBase64.getBytes(), Base64.DEFAULT);

		// 对提交过去的数据做URL编码
		String hprdAfterBase64Url = App.urlEncode(hprdAfterBase64);
		// Replaces the shared requestUrl, so a later initData call would resend this submission.
		requestUrl = App.baseUrl + hprdAfterBase64Url + "&i_type=" + hprda.getI_type() + "&r_type=" + hprda.getR_type()
				+ "&ctl=" + hprda.getCtl() + "&act=" + hprda.getAct() + "&from=" + hprda.getFrom() + "&dev_type="
				+ hprda.getDev_type();

		// 请求接口获取数据
		NetXUtils.getJson(this, requestUrl, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {// 网络请求成功后会执行到这里
				try {
					JSONObject subInfo = new JSONObject(data);
					String response = subInfo.getString("info");
					String status = subInfo.getString("status");
					// Status "1" counts as success and flag picks which button to relabel; the
					// server's info text is shown as a toast whatever the status.
					if ("1".equals(status)) {
						switch (flag) {
						case 1:
							btn_submit1.setText("修改报名");
							break;

						case 2:
							btn_submit2.setText("修改报名");
							break;
						case 3:
							btn_submit3.setText("已报名");
							break;

						default:
							break;
						}

					}
					App.toastMessage(EventDetailActivity.this, response);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void error(String s) {
				App.logMessage("-TAG", "---------error-----------" + s);
			}
		});

	}

	/**
	 * Opens a single-choice picker for the sex or age button from list entries 0 and 1, so list
	 * must already hold at least two choice arrays.
	 */
	public void selectLimit(View v) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setAttributes(layoutParams);
		dialog.setCanceledOnTouchOutside(true);

		// Each case opens with the first option preselected; choosing one copies its text onto the
		// button and closes the dialog, and that text is what onClick later submits.
		switch (v.getId()) {
		case R.id.btn_eventdetail_sex3:
			builder.setPositiveButton("取消", null)
					.setSingleChoiceItems(list.get(0), 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							btn_sex3.setText(list.get(0)[which]);
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.btn_eventdetail_age3:
			builder.setPositiveButton("取消", null)
					.setSingleChoiceItems(list.get(1), 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							btn_age3.setText(list.get(1)[which]);
							dialog.dismiss();
						}
					}).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every input is read up front whichever view was clicked; one map gathers the values of a
		// single submission keyed by field id.
		String tel = tv_tel1.getText().toString();
		String linkman = tv_linkman2.getText().toString();
		String sumnum = tv_sumnum2.getText().toString();
		String name = tv_name3.getText().toString();
		String telnum = tv_tel3.getText().toString();
		String sex = btn_sex3.getText().toString();
		String age = btn_age3.getText().toString();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();

		switch (v.getId()) {
		case R.id.tv_eventdetail_seedetail://查看详细
			if (!TextUtils.isEmpty(content)) {
				Intent i = new Intent(this, SeeImgTexDetailActivity.class);
				i.putExtra("data", content);
				startActivity(i);
			}
			break;
		// One-field form: the phone must be non-empty and pass regularTel before it is keyed by
		// arrId[0].
		case R.id.btn_eventdetail_submit1:
			if (!TextUtils.isEmpty(tel)) {
				if (regularTel(tel)) {
					map.put(arrId[0], tel);
					list.add(map);
					initSubRequestData(list, 1);
				} else {
					App.toastMessage(this, "手机号格式不正确，请输入正确的手机号码！");
				}
			} else {
				App.toastMessage(this, "手机号不能为空！");
			}
			break;
		case R.id.btn_eventdetail_submit2:
			// Two-field form: contact and count need only be non-empty, and are keyed by arrId[0]
			// and arrId[1].
			if (!TextUtils.isEmpty(linkman) && !TextUtils.isEmpty(sumnum)) {
				map.put(arrId[0], linkman);
				map.put(arrId[1], sumnum);
				list.add(map);
				initSubRequestData(list, 2);
			} else {
				App.toastMessage(this, "填写信息不能为空！");
			}
			break;
		case R.id.btn_eventdetail_submit3:
			// Four-field form: name and phone must be filled, the phone must be valid, and both
			// pickers must have a choice.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(telnum)) {
				App.toastMessage(this, "填写信息不能为空！");
			} else {
				if (regularTel(telnum)) {

					// A picker button still labelled 请选择范围 is treated as having no choice made.
					if ("请选择范围".equals(sex) || "请选择范围".equals(age)) {
						App.toastMessage(this, "请选择具体信息");
					} else {
						map.put(arrId[0], name);
						map.put(arrId[1], telnum);
						map.put(arrId[2], sex);
						map.put(arrId[3], age);
						list.add(map);
						initSubRequestData(list, 3);
					}
				} else {
					App.toastMessage(this, "手机号格式不正确，请输入正确的手机号码！");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 匹配电话号码格式
	 *
	 * @return true 正确 false 不正确
	 */
	public boolean regularTel(String tel) {
		// Accepts exactly 11 digits: 1, then 3 to 9, then any digit except that after 15 the third
		// digit may not be 4, then eight digits; 13812345678 matches, while 15412345678 and
		// 1381234567 do not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(tel);
		return m.matches();
	}

	/**
	 * Opens CommentActivity for this event, asking for the list when comments are loaded and for
	 * the post form otherwise; id + "" turns a null id into the text "null".
	 */
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.btn_eventdetail_comment:
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("id", id + "");
			intent.putExtra("type", "event");
			if (commentList != null && commentList.size() > 0) {
				intent.putExtra("flag", "评论列表");
			} else {
				intent.putExtra("flag", "发布评论");
				// name stays null until the detail response has arrived.
				intent.putExtra("name", name);
			}
			startActivity(intent);
			break;
		}
	}

	/**
	 * Closes this screen and returns to the previous one.
	 */
	public void onBack(View v) {
		finish();
	}

}
