/*
 * Form for posting a star rating and a text review of one item, whose id, name and type come from
 * the fragment arguments. The rating listener maps whole-star ratings to point and a label, and
 * the text watcher copies the text into content and shows its length. Pressing publish with
 * non-empty content calls loadData, which uses initRequestData to build the encoded request URL
 * with act add_dp; a successful reply finishes the host activity. Back finishes the activity
 * without sending anything.
 */
package com.caldafen.otomarket.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommentPublishFragment extends Fragment implements View.OnClickListener{
	private String act = "add_dp";
	private String ctl = "dp";
	private int data_id;
	/**
	 * Keeps 5 until the rating bar reports a whole-star value.
	 */
	private int point = 5; // 星级 最多5分 最少1分
	private User user;
	/**
	 * Stays null until the first text change, so publish treats a field that was never touched as
	 * empty.
	 */
	private String content; // 评价内容
	private String type = "store";
	private String sess_id = "YOUR_SESSION_ID";
	private String path;

	private String merchantName;
	private RatingBar ratingBar;
	private TextView length;
	private EditText contentEt;
	private TextView value;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		merchantName = bundle.getString("name");
		// parseInt throws NumberFormatException if the id argument is missing or not numeric.
		data_id = Integer.parseInt(bundle.getString("id"));
		type = bundle.getString("type", type);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_comment_detail_publish, container, false);
		
		user = App.user;
		
		initView(view);
		
		return view;
	}
	
	private void initView(View v) {
		View back = v.findViewById(R.id.img_back);
		View publish = v.findViewById(R.id.publish);
		ImageView addPic = (ImageView) v.findViewById(R.id.fragment_comment_picture);
		TextView name = (TextView) v.findViewById(R.id.fragment_comment_name);
		ratingBar = (RatingBar) v.findViewById(R.id.fragment_comment_ratingbar);
		value = (TextView) v.findViewById(R.id.fragment_comment_ratingbar_value);
		contentEt = (EditText) v.findViewById(R.id.fragment_comment_content);
		length = (TextView) v.findViewById(R.id.fragment_comment_content_length);
		
		back.setOnClickListener(this);
		publish.setOnClickListener(this);
		// The picture view shares onClick, but its id falls through to the default branch, so
		// tapping it does nothing.
		addPic.setOnClickListener(this);
		
		name.setText(merchantName);
		
		// 设置RatingBar点击事件
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Compares the float's text form, so only exact whole values from 1.0 to 5.0
				// update point and the label; a rating of 2.5 or 0.0 leaves both unchanged.
				if (("" + rating).equals("1.0")){
					point = 1;
					value.setText("差");
				}
				if (("" + rating).equals("2.0")){
					point = 2;
					value.setText("一般");
				}
				if (("" + rating).equals("3.0")){
					point = 3;
					value.setText("好");
				}
				if (("" + rating).equals("4.0")){
					point = 4;
					value.setText("很好");
				}
				if (("" + rating).equals("5.0")){
					point = 5;
					value.setText("非常好");
				}
			}
		});
		
		// 设置实时检测EditText输入
		contentEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Re-reads the whole text after every edit; the count shown is the number of
				// characters, and an empty field shows "0".
				content = contentEt.getText().toString();
				if(TextUtils.isEmpty(content)) {
					length.setText("0");
				} else {
					length.setText(contentEt.getText().length() + "");
				}
			}
		});
		
	}

	/**
	 * 提交评论
	 */
	private void loadData() {
		initRequestData();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {
			@Override
			public void ok(String data) {
				// Finishes the activity on any successful reply, without looking at the response
				// body.
				getActivity().finish();
			}
			@Override
			public void error(String s) {
				
			}
		});

	}

	/**
	 * 初始化请求的数据，完成路径拼接和参数封装
	 */
	private void initRequestData() {
		// Expects a logged-in user: user is used directly, so a null App.user at view creation
		// would throw here.
		RequestData rd = new RequestData(App.city_id, ctl, user.getUser_name(),
				App.m_latitude, App.m_longitude, user.getUser_pwd(), App.sess_id);
		rd.setAct(act);
		// The payload carries the review text, the item id, the star points and the item type.
		String rdJson = RequestData.getJsonCommentPublish(rd, content, data_id, point, type);
		String requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);

		try {
			requestData = URLEncoder.encode(requestData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Unlike the detail request, act is set here, so add_dp appears both in the payload and in
		// the query string.
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act, "app","android");
		
		path = App.baseUrl + requestData + "&i_type=" + rda.getI_type()
				+ "&r_type=" + rda.getR_type() + "&ctl=" + rda.getCtl()
				+ "&act=" + rda.getAct() + "&from=" + rda.getFrom()
				+ "&dev_type=" + rda.getDev_type();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				getActivity().finish();
				break;
			case R.id.publish:
				// Only an empty or null text is rejected; a text made only of spaces still gets
				// posted.
				if(TextUtils.isEmpty(content)) {
					Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					loadData();
				}
				break;
			default:
				break;
		}
	}
}
