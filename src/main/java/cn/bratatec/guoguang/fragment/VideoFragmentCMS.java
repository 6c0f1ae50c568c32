/*
 * Shows a titled video screen whose content depends on a category menu fetched from the CMS API.
 * onCreateView reads the arguments, builds the list URL for page 1 and calls loadData. A
 * successful reply is parsed with Gson, and its menu drives initTab, which fills the radio group
 * with one text tab per entry and places a child fragment in fragment_container_video. Tab clicks,
 * the web-view callbacks and ciocb all rewrite the shared url, catid, type and mWebView fields, so
 * once a tab is chosen these can differ from the launch arguments.
 */
package cn.bratatec.guoguang.fragment;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.myinterface.CountryInOutCallBack;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.myinterface.WebViewCallBackCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

public class VideoFragmentCMS extends Fragment {
	
	private View view;
	private View tab;
	private View top;
	private RadioGroup rg;
	private String catid;

	/**
	 * The query is joined as base address + url_1 + catid + url_2 + page; with catid "12" and page
	 * 1 the query ends in catid=12&page=1.
	 */
	private String url_1 = "op=ggt_api&action=lists&catid=";
	private String url_2 = "&page=";

	private String url;
	private int page = 1;

	private ProgressDialog dialog;
	private ArrayList<MainMenuCMS> top_menus;
	/**
	 * Index of the tab whose fragment initTab commits. It starts at 0, so the first menu entry is
	 * shown first, and tab clicks update it.
	 */
	private int columnSelectIndex;
	private WebView mWebView;
	private ImageView login;
	private String type;
	
	private String titleName;
	private TextView title;
	private String english;
	private String layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cms_activity_video_view, container,
				false);
		// Reads the values supplied in the creator's argument Bundle; getArguments() must be
		// non-null here.
		titleName = getArguments().getString("name");
		catid = getArguments().getString("requestid");
		english = getArguments().getString("english");
		layout = getArguments().getString("layout");
		type = getArguments().getString("type");
		
		initView();

		// Page stays 1 in this class; this reply supplies the menu that builds the tabs.
		url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
		loadData();

		return view;
	}

	/**
	 * Looks up the header views. The footer is always hidden, and the back button is shown
	 * whenever the title differs from the one special-cased string.
	 */
	private void initView() {
		View back = view.findViewById(R.id.back);
		View footer = view.findViewById(R.id.video_footer);
		footer.setVisibility(View.GONE);
		if (!"国广院线".equals(titleName)) {
			back.setVisibility(View.VISIBLE);
			footer.setVisibility(View.GONE);
		}
		title = (TextView) view.findViewById(R.id.title);
		title.setText(titleName);
		
		login = (ImageView) view.findViewById(R.id.top_login);
		// 上部放置更多布局
		top = view.findViewById(R.id.fragment_video_top_layout);
		// 上部放置tab布局
		tab = view.findViewById(R.id.fragment_video_tab);
		// tab内部的radiogrop--放滚动按钮

		rg = (RadioGroup) view.findViewById(R.id.fragment_video_radiogroup);

	}

	/**
	 * Rebuilds the tab strip and commits the fragment for the tab at columnSelectIndex. Each tab
	 * gets the screen width less 20 dp, split over at most five tabs. On a 1080 px screen at
	 * density 3.0 that leaves 1020 px, so six menus give 204 px tabs and three menus give 340 px.
	 * The list must be non-empty to avoid dividing by zero, which loadData ensures.
	 */
	private void initTab(final ArrayList<MainMenuCMS> top_menus) {
		// Clearing first keeps each child's position equal to its list index, which the click
		// handler and ciocb rely on.
		rg.removeAllViews();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels - (int) (20 * dm.density);
		int menuSize = top_menus.size();
		int tabsPerScreen = 5;

		if (menuSize < 5) {
			tabsPerScreen = menuSize;
		}

		for (int i = 0; i < top_menus.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width / tabsPerScreen, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(getActivity());
			columnTextView.setTextAppearance(getActivity(),
					R.style.top_category_scroll_view_item_text);
			columnTextView.setBackgroundResource(R.drawable.cms_radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setId(i);
			columnTextView.setText(top_menus.get(i).getTitle());

			ColorStateList cs = getResources().getColorStateList(
					R.color.cms_top_category_scroll_text_color_day);

			columnTextView.setTextColor(cs);
			// Only the preselected tab gets a fragment while the strip is built; the others wait
			// for a click.
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
				FragmentTransaction ft = getChildFragmentManager()
						.beginTransaction();
				type = top_menus.get(i).getType();
				// On the "tv" screen the choice depends on type and layout. Type "0" or missing
				// with layout "1" shows ZhiBoDianBoFragmentCMS, layout "0" shows
				// VideoViewFragmentCMS2, and type "2" shows a web page. Any other combination
				// commits a transaction that replaces nothing.
				if ("tv".equals(english)) {
					// Cleared so both stay empty until a web child reports its own view and first
					// URL through the callbacks.
					mWebView =null;
					url = null;
					
					if ("0".equals(type) || type == null) {
						if (top_menus != null
								&& "1".equals(top_menus.get(i).getLayout())) {
							ZhiBoDianBoFragmentCMS zhiBoDianBoFragment = new ZhiBoDianBoFragmentCMS();
							Bundle b = new Bundle();
							b.putString("catid", catid);
							zhiBoDianBoFragment.setArguments(b);
							ft.replace(R.id.fragment_container_video, zhiBoDianBoFragment);
						} else if ("0".equals(top_menus.get(i).getLayout())) {
							VideoViewFragmentCMS2 vvf = new VideoViewFragmentCMS2();
							Bundle b = new Bundle();
							b.putString("catid", catid);
							vvf.setArguments(b);
							ft.replace(R.id.fragment_container_video, vvf);
						}
					} else if ("2".equals(type)) {
						MyWebViewFragmentCMS mvf = new MyWebViewFragmentCMS();
						// The child reports its WebView, page title and first URL back to this
						// fragment's fields through these callbacks.
						mvf.setWvcb(new WebViewCallBackCMS() {
							@Override
							public void transferWebView(WebView webView) {
								mWebView = webView;
							}

							@Override
							public void transferTitle(String title) {
								VideoFragmentCMS.this.title.setText(title);
							}

							@Override
							public void transferFirstUrl(String url) {
								VideoFragmentCMS.this.url = url;
							}
						});
						Bundle b = new Bundle();
						b.putString("url", top_menus.get(i).getUrl());
						mvf.setArguments(b);
						ft.replace(R.id.fragment_container_video, mvf);
					}
				} else {
					// Every non-tv screen shows VideoViewFragmentGoodCMS, given ciocb so it can
					// switch tabs, plus the combined height of the top bar and the tab strip.
					VideoViewFragmentGoodCMS vvf = new VideoViewFragmentGoodCMS();
					vvf.setCiocb(ciocb);
					vvf.setTransferHeight(top.getHeight()
							+ tab.getHeight());
					Bundle b = new Bundle();
					b.putString("catid", catid);
					vvf.setArguments(b);
					ft.replace(R.id.fragment_container_video, vvf);
				}
				// commitAllowingStateLoss lets the commit proceed even if the activity has already
				// saved its state, which is possible because initTab runs from an asynchronous
				// network reply.
				ft.commitAllowingStateLoss();
			}

			columnTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This inner i shadows the loop index, so the clicked tab's position is found
					// by comparing each child with v. That position then becomes columnSelectIndex
					// and supplies url, catid and type.
					for (int i = 0; i < rg.getChildCount(); i++) {
						View child = rg.getChildAt(i);
						if (child != v)
							child.setSelected(false);
						else {
							child.setSelected(true);
							columnSelectIndex = i;
							url = top_menus.get(i).getUrl();
							catid = top_menus.get(i).getRequestid();
							type = top_menus.get(i).getType();

							FragmentTransaction ft = getChildFragmentManager()
									.beginTransaction();
							Log.i("  ", "热播的type==" + type);

							// Branch order matters: a type "2" entry opens as a web page even on
							// the film screen. Otherwise the film screen uses
							// VideoViewFragmentGoodCMS with layout type 0 for the first tab and 1
							// for the rest, and other screens fall through to the type "0" layout
							// choice.
							if ("2".equals(type)) {
								MyWebViewFragmentCMS mvf = new MyWebViewFragmentCMS();
								mvf.setWvcb(new WebViewCallBackCMS() {
									@Override
									public void transferWebView(
											WebView webView) {
										mWebView = webView;
									}

									@Override
									public void transferTitle(String title) {
										VideoFragmentCMS.this.title.setText(title);
									}

									@Override
									public void transferFirstUrl(String url) {
										VideoFragmentCMS.this.url = url;
									}
								});
								Bundle b = new Bundle();
								b.putString("url", url);
								mvf.setArguments(b);
								ft.replace(R.id.fragment_container_video, mvf);
							} else if (titleName.equals("国广院线")
									|| english.equals("guoguangfilm")) {
								VideoViewFragmentGoodCMS vvf = new VideoViewFragmentGoodCMS();
								vvf.setCiocb(ciocb);
								if (i == 0) {
									vvf.setLayoutType(0);
								} else {
									vvf.setLayoutType(1);
								}
								vvf.setTransferHeight(top.getHeight()
										+ tab.getHeight());
								Bundle b = new Bundle();
								b.putString("catid", catid);
								vvf.setArguments(b);
								ft.replace(R.id.fragment_container_video, vvf);
							} else if ("0".equals(type)) {
								if (top_menus != null
										&& "1".equals(top_menus.get(i)
												.getLayout())) {
									ZhiBoDianBoFragmentCMS zhiBoDianBoFragment = new ZhiBoDianBoFragmentCMS();
									Bundle bo = new Bundle();
									bo.putString("catid", catid);
									zhiBoDianBoFragment.setArguments(bo);
									ft.replace(R.id.fragment_container_video,
											zhiBoDianBoFragment);
								} else if ("0".equals(top_menus.get(i)
										.getLayout())) {
									VideoViewFragmentCMS2 vvf = new VideoViewFragmentCMS2();
									Bundle b = new Bundle();
									b.putString("catid", catid);
									vvf.setArguments(b);
									ft.replace(R.id.fragment_container_video, vvf);
								}
							}
							// If no branch matched, the committed transaction changes nothing.
							ft.commit();
						}
					}

				}
			});
			rg.addView(columnTextView, i, params);
		}
	}

	/**
	 * Shows a wait dialog and posts to url. On success it builds the tabs from the reply's menu,
	 * or hides the tab strip when the menu is null or empty. On failure it dismisses the dialog
	 * and shows a short toast.
	 */
	private void loadData() {
		dialog = LoadingWaitUtilsCMS.wait(getActivity(), dialog);
		dialog.show();
		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {

			@Override
			public void ok(String json) {
				Log.i("TAG", "json--->" + json);
				// The reply can arrive after the user left and the fragment was detached.
				if (getActivity() == null) {
					return;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				Gson gson = new Gson();
				MainBeanCMS bean = gson.fromJson(json, MainBeanCMS.class);
				top_menus = bean.getMenu();
				Log.i("TAG",
						"top_menus--->" + String.valueOf(top_menus));
				if (top_menus != null && top_menus.size() > 0) {
					initTab(top_menus);

				} else {
					tab.setVisibility(View.GONE);
				}

			}

			@Override
			public void error(String error) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(view.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 回调接口中的方法
	 */
	CountryInOutCallBack ciocb = new CountryInOutCallBack(){
		
		// Called by the VideoViewFragmentGoodCMS child that holds ciocb. It clears every tab,
		// selects the third one (index 2) and shows VideoViewFragmentCMS for that entry's
		// requestid. It needs at least three menu entries and leaves columnSelectIndex unchanged.
		@Override
		public void goOut() {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			catid = top_menus.get(2).getRequestid();
			for (int j = 0; j < top_menus.size(); j++) {
				rg.getChildAt(j).setSelected(false);
			}
			
			TextView top1 = (TextView) rg.getChildAt(2);
			top1.setSelected(true);
			VideoViewFragmentCMS vvf = new VideoViewFragmentCMS();
			Bundle b = new Bundle();
			b.putString("catid", catid);
			vvf.setArguments(b);
			
			ft.replace(R.id.fragment_container_video, vvf);
			ft.commit();
			
		}
		// Same steps as goOut, but for the second tab (index 1); it needs at least two menu
		// entries.
		@Override
		public void goIn() {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			catid = top_menus.get(1).getRequestid();
			for (int j = 0; j < top_menus.size(); j++) {
				rg.getChildAt(j).setSelected(false);
			}
			
			TextView top1 = (TextView) rg.getChildAt(1);
			top1.setSelected(true);
			VideoViewFragmentCMS vvf = new VideoViewFragmentCMS();
			Bundle b = new Bundle();
			b.putString("catid", catid);
			vvf.setArguments(b);
			
			ft.replace(R.id.fragment_container_video, vvf);
			ft.commit();
			
		}
	};
	
}
