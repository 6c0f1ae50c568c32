/*
 * Shows a grid of menu columns received as the serializable "datas" extra and opens, for a tapped
 * column, the screen matching its english key or its type. A bottom bar switches to the home
 * screen, the film column or the account screens, and the top icon shows the user's avatar taken
 * from AppCMS static state. The search box opens LevelFirstActivityCMS in search mode and shows or
 * hides its clear button as text appears or disappears. The same datas list backs the adapter and
 * every click handler and is passed on to the video and user info screens.
 */
package cn.bratatec.guoguang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.bratatec.guoguang.adapter.MainMenuAdapterCMS;
import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.utils.RoundImgUtilCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;
import cn.bratatec.xiqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目首页
 */
public class ColumnAllActivityCMS extends FragmentActivity {
	private MainMenuAdapterCMS adapter;
	/**
	 * Menu entries from the launching intent; the ArrayList casts below assume the caller sent an
	 * ArrayList.
	 */
	private List<MainMenuCMS> datas;
	private GridView mGridView;
	private TextView mainFooterVideo;
	private TextView mainFooterMe;
	private TextView mainFooterHome;
	private ImageView search_delete;
	private EditText search_edit;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_column_all);
		Intent intent = getIntent();
		datas = (List<MainMenuCMS>) intent.getSerializableExtra("datas");
		// Must run before the adapter is attached, because it assigns mGridView.
		initView();
		
		adapter = new MainMenuAdapterCMS(ColumnAllActivityCMS.this,datas);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes datas directly because the adapter was built from the same
				// list.
				MainMenuCMS menu = datas.get(position);
				Intent intent = null;
				String english = menu.getEnglish();
				// The checks run in this order: o2o, then tv and guoguangfilm (both open the video
				// screen with type "0"), then any entry with type "2" opens its url in a web view,
				// then news and aboutus. For example, an entry with english "news" and type "2"
				// opens the web view, not the news list.
				if("o2o".equals(english)){
					Intent i = new Intent(ColumnAllActivityCMS.this, OtoActivity.class);
					startActivity(i);
				}else{
					if("tv".equals(english)){
						intent = new Intent(ColumnAllActivityCMS.this, VideoViewActivityCMS.class);
						intent.putExtra("english", english);
						intent.putExtra("type", "0");
						intent.putExtra("requestid", menu.getRequestid());
						intent.putExtra("datas", (ArrayList<MainMenuCMS>)datas);
					} else {
						if("guoguangfilm".equals(english)){
							intent = new Intent(ColumnAllActivityCMS.this, VideoViewActivityCMS.class);
							intent.putExtra("english", english);
							intent.putExtra("type", "0");
							intent.putExtra("requestid", menu.getRequestid());
							intent.putExtra("datas", (ArrayList<MainMenuCMS>)datas);
						}else{
							if(menu.getType().equals("2")){
								intent = new Intent(ColumnAllActivityCMS.this, WebViewActivityCMS.class);
								intent.putExtra("url", menu.getUrl());
							}else{
								if("news".equals(english)){
									intent = new Intent(ColumnAllActivityCMS.this, LevelFirstActivityCMS.class);
									intent.putExtra("requestid", menu.getRequestid());
								}else{
									if("aboutus".equals(english)){
										intent = new Intent(ColumnAllActivityCMS.this, AboutActivityCMS.class);
									}
								}
							}
						}
					}
					// 未知栏目不跳转
					if(intent != null){
						// Every routed screen except the o2o one receives the column title as
						// "name".
						intent.putExtra("name", menu.getTitle());
						startActivity(intent);
					}
				}
			}
		});
	}

	private void initView() {
		// The find tab is drawn in its pressed state to mark this screen; setBounds is needed
		// because setCompoundDrawables draws with the drawable's current bounds.
		Drawable drawable = getResources().getDrawable(R.drawable.cms_tab_find_pressed);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		TextView tv_find = (TextView)findViewById(R.id.tv_find);
		tv_find.setCompoundDrawables(null, drawable, null, null);//只显示上方图片
		mGridView = (GridView) findViewById(R.id.column_all_gridview);
		mainFooterVideo = (TextView) findViewById(R.id.tv_video);
		mainFooterMe = (TextView) findViewById(R.id.tv_me);
		mainFooterHome = (TextView) findViewById(R.id.tv_home);
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView login = (ImageView)findViewById(R.id.top_login);
		// The avatar is fetched from the server only when both credentials are set and no bitmap
		// is cached. A cached bitmap is rounded and shown whatever the login state; otherwise the
		// layout's default icon stays.
		if(AppCMS.account!=null&&AppCMS.password!=null&&AppCMS.usericon_bitmap==null){
			String head_img_url = "http://cms.example/api.php?op=ggt_api&action=usericon&type=0&userid="+AppCMS.userid;
			new XUtilsImageLoaderCMS().loadImageRound(login, head_img_url);
		}else{
			if(AppCMS.usericon_bitmap!=null)
				login.setImageBitmap(RoundImgUtilCMS.toRoundBitmap(AppCMS.usericon_bitmap));
		}
		// 视频
		mainFooterVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String english;
				if(datas!=null){
					// The loop does not stop at the first match, so each guoguangfilm entry starts
					// its own video screen; with no such entry the tap does nothing.
					for (int i = 0; i < datas.size(); i++) {
						MainMenuCMS menu = datas.get(i);
						english = menu.getEnglish();
						if("guoguangfilm".equals(english)){
							Intent intent = new Intent(ColumnAllActivityCMS.this, VideoViewActivityCMS.class);
							intent.putExtra("english", english);
							intent.putExtra("name", "国广院线");
							intent.putExtra("requestid", menu.getRequestid());
							intent.putExtra("type", "0");
							intent.putExtra("datas", (ArrayList<MainMenuCMS>)datas);
							startActivity(intent);
							finish();
						}
					}
				}
			}
		});
		// 我的
		mainFooterMe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onLoginClick();
			}
		});
		mainFooterHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This screen is finished after the home screen starts, so it is removed from the
				// back stack.
				Intent intent = new Intent(ColumnAllActivityCMS.this,
						MainActivityCMS.class);
				startActivity(intent);
				finish();
			}
		});
		login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLoginClick();
			}
		});
		search_delete = (ImageView)findViewById(R.id.column_all_search_delete);
		search_edit = (EditText)findViewById(R.id.column_all_search_edit);
		search_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_edit.setText("");
			}
		});
		search_edit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ishandled = false;
				// The action is consumed even for an empty query, which only hides the keyboard.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					 //隐藏软键盘
					if (imm.isActive()) {
					    imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
					}
					// Only non-empty text starts a search; the typed text goes on as
					// "searchContent".
					if(!TextUtils.isEmpty(search_edit.getText().toString())){
						Intent i = new Intent(ColumnAllActivityCMS.this,LevelFirstActivityCMS.class);
						i.putExtra("from", "search");
						i.putExtra("searchContent", search_edit.getText().toString());
						i.putExtra("name", "搜索结果");
						startActivity(i);
					}
					// Returning true consumes the search action, so the keyboard's default
					// handling does not run.
					ishandled = true;
				}
				return ishandled;
			}
		});
		search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button also hides after it empties the field itself, because
				// setText("") triggers this callback.
				if(s.length()==0){
					search_delete.setVisibility(View.GONE);
				}else{
					search_delete.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * 登录点击事件
	 */
	public void onLoginClick() {
		// Login is judged only by both static credentials being non-null. A logged-in user goes to
		// the user info screen with the account name and menu list, and this screen closes;
		// otherwise the login screen opens on top of it.
		if (AppCMS.account != null && AppCMS.password != null) {
			// 已经登录
			Intent intent = new Intent(this,
					UserInfoActivityCMS.class);
			intent.putExtra("name", AppCMS.account);
			intent.putExtra("datas", (ArrayList<MainMenuCMS>)datas);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, LoginActivityCMS.class);
			startActivity(intent);
		}
	}
}
