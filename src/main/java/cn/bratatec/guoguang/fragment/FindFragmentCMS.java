/*
 * Shows a grid of menu entries passed in through the fragment arguments, and turns a tap on an
 * entry into a launch of the matching screen, chosen by the entry's English key and type.
 * onCreateView reads the list stored under "datas", builds the view through initView, then binds
 * the adapter and the item listener. The same list is reused by the footer video button and by
 * onLoginClick, which forward it as an ArrayList extra. Login state lives in static AppCMS fields.
 * They decide both which avatar the top image shows and whether the login or the user-info screen
 * opens.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratatec.guoguang.activity.AboutActivityCMS;
import cn.bratatec.guoguang.activity.BBsActivity;
import cn.bratatec.guoguang.activity.LevelFirstActivityCMS;
import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.guoguang.activity.MainActivityCMS;
import cn.bratatec.guoguang.activity.OtoActivity;
import cn.bratatec.guoguang.activity.UserInfoActivityCMS;
import cn.bratatec.guoguang.activity.VideoViewActivityCMS;
import cn.bratatec.guoguang.activity.WebViewActivityCMS;
import cn.bratatec.guoguang.adapter.MainMenuAdapterCMS;
import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.utils.RoundImgUtilCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;
import cn.bratatec.xiqing.R;

import java.util.ArrayList;
import java.util.List;

public class FindFragmentCMS extends Fragment {

	private GridView mGridView;
	private MainMenuAdapterCMS adapter;
	private View view;
	private TextView mainFooterVideo;
	private TextView mainFooterMe;
	private TextView mainFooterHome;
	/**
	 * Menu entries from the "datas" argument; grid positions index straight into this list.
	 * Forwarding it with an ArrayList cast requires the deserialized list to be an ArrayList.
	 */
	private List<MainMenuCMS> datas;
	private EditText search_edit;
	private ImageView search_delete;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cms_activity_column_all, container,
				false);
		// The fragment must be created with arguments holding a serializable list under "datas";
		// without arguments getArguments() returns null and this line throws.
		datas = (List<MainMenuCMS>) getArguments().getSerializable("datas");
		// Must run before the adapter is set, because initView is what assigns mGridView.
		initView();
		adapter = new MainMenuAdapterCMS(getActivity(), datas);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The adapter was built from this same list, so the tapped position maps directly
				// to its entry.
				MainMenuCMS mainMenuCMS = datas.get(position);
				Intent intent = null;
				String english = mainMenuCMS.getEnglish();
				// Branches are tried in order, so key checks win over the type "2" web-view branch
				// below. An "o2o" entry opens its screen whatever its type, while a "bbs" entry
				// opens the forum only when its type is "2"; otherwise it falls through the chain
				// below, matches nothing and the tap does nothing.
				if ("o2o".equals(english)) {
					Intent i = new Intent(getActivity(), OtoActivity.class);
					startActivity(i);
				} else if ("bbs".equals(english)
						&& mainMenuCMS.getType().equals("2")) {
					Intent i = new Intent(getActivity(), BBsActivity.class);
					startActivity(i);
				} else {
					// Both video keys build the same intent: type "0", the entry's requestid and
					// the whole list. Because these checks come before the type test, a video
					// entry of type "2" still opens the video screen.
					if ("tv".equals(english)) {
						intent = new Intent(getActivity(),
								VideoViewActivityCMS.class);
						intent.putExtra("english", english);
						intent.putExtra("type", "0");
						intent.putExtra("requestid",
								mainMenuCMS.getRequestid());
						intent.putExtra("datas",
								(ArrayList<MainMenuCMS>) datas);
					} else if ("guoguangfilm".equals(english)) {
						intent = new Intent(getActivity(),
								VideoViewActivityCMS.class);
						intent.putExtra("english", english);
						intent.putExtra("type", "0");
						intent.putExtra("requestid",
								mainMenuCMS.getRequestid());
						intent.putExtra("datas",
								(ArrayList<MainMenuCMS>) datas);
					} else if (mainMenuCMS.getType().equals("2")) {
						intent = new Intent(getActivity(),
								WebViewActivityCMS.class);
						intent.putExtra("url", mainMenuCMS.getUrl());
					} else if ("news".equals(english)) {
						intent = new Intent(getActivity(),
								LevelFirstActivityCMS.class);
						intent.putExtra("requestid",
								mainMenuCMS.getRequestid());
					}else if(("aboutus".equals(english))){
						intent = new Intent(getActivity(),
								AboutActivityCMS.class);
					}
					// Entries matching no branch leave intent null, so the tap is ignored; every
					// launched screen here receives the entry title as "name".
					if (intent != null) {
						intent.putExtra("name", mainMenuCMS.getTitle());
						startActivity(intent);
					}
				}

			}
		});
		return view;
	}

	private void initView() {
		view.findViewById(R.id.find_footer).setVisibility(View.GONE);
		// Highlights the find tab. setBounds is required because setCompoundDrawables draws
		// nothing for a drawable without bounds.
		Drawable drawable = getResources().getDrawable(
				R.drawable.cms_tab_find_pressed);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		((TextView) view.findViewById(R.id.tv_find)).setCompoundDrawables(null,
				drawable, null, null);
		mGridView = (GridView) view.findViewById(R.id.column_all_gridview);
		mainFooterVideo = (TextView) view.findViewById(R.id.tv_video);
		mainFooterMe = (TextView) view.findViewById(R.id.tv_me);
		mainFooterHome = (TextView) view.findViewById(R.id.tv_home);
		View back = view.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The avatar is fetched from the server only when logged in and no bitmap is cached. A
		// cached bitmap is shown rounded even when logged out; with neither, the layout's default
		// image stays.
		final ImageView login = (ImageView) view.findViewById(R.id.top_login);
		// 从服务器获取图像
		if (AppCMS.account != null && AppCMS.password != null
				&& AppCMS.usericon_bitmap == null) {
			String head_img_url = "http://cms.example/api.php?op=ggt_api"
					+ "&action=usericon" + "&type=0" + "&userid="
					+ AppCMS.userid;
			new XUtilsImageLoaderCMS().loadImageRound(login, head_img_url);
		} else if (AppCMS.usericon_bitmap != null) { // 从本地获取图像
			login.setImageBitmap(RoundImgUtilCMS
					.toRoundBitmap(AppCMS.usericon_bitmap));
		}
		mainFooterVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (datas != null) {
					// The loop does not stop at a match, so each entry with the film key starts
					// its own launch; with the list unset the button does nothing.
					for (int i = 0; i < datas.size(); i++) {
						MainMenuCMS mainMenuCMS = datas.get(i);
						String english = mainMenuCMS.getEnglish();
						if ("guoguangfilm".equals(english)) {
							Intent intent = new Intent(getActivity(),
									VideoViewActivityCMS.class);
							intent.putExtra("english", english);
							intent.putExtra("name", "国广院线");
							intent.putExtra("requestid",
									mainMenuCMS.getRequestid());
							intent.putExtra("type", "0");
							intent.putExtra("datas",
									(ArrayList<MainMenuCMS>) datas);
							startActivity(intent);
						}
					}
				}
			}
		});

		mainFooterMe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginClick();
			}
		});

		mainFooterHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing the host after starting the main screen keeps Back from returning
				// here.
				Intent intent = new Intent(getActivity(),
						MainActivityCMS.class);
				startActivity(intent);
				getActivity().finish();
			}
		});

		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginClick();
			}
		});

		// 顶部搜索
		search_delete = (ImageView) view
				.findViewById(R.id.column_all_search_delete);
		search_edit = (EditText) view.findViewById(R.id.column_all_search_edit);
		search_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				search_edit.setText("");
			}
		});
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled and consumed by returning true; other actions
				// return false so default handling still runs. The keyboard is hidden first, and
				// empty text is consumed without opening a result screen.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					}
					if (!TextUtils.isEmpty(search_edit.getText().toString())) {
						Intent i = new Intent(getActivity(),
								LevelFirstActivityCMS.class);
						i.putExtra("from", "search");
						i.putExtra("searchContent", search_edit.getText()
								.toString());
						i.putExtra("name", "搜索结果");
						startActivity(i);
					}
					return true;
				}
				return false;
			}
		});
		search_edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				// The clear button is visible only while there is text; clearing through it fires
				// this watcher again and hides the button.
				if (s.length() == 0) {
					search_delete.setVisibility(View.GONE);
				} else {
					search_delete.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Counts as logged in only when both static account and password are set. The login path keeps
	 * the host so Back returns here; the user-info path finishes it.
	 */
	public void onLoginClick() {
		if (AppCMS.account == null || AppCMS.password == null) {
			Intent intent = new Intent(getActivity(),
					LoginActivityCMS.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),
					UserInfoActivityCMS.class);
			intent.putExtra("name", AppCMS.account);
			intent.putExtra("datas", (ArrayList<MainMenuCMS>) datas);
			startActivity(intent);
			getActivity().finish();
		}
	}

}
