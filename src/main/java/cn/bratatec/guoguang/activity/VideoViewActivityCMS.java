/*
 * Shows a channel screen of video columns. It reads a category id, title, english key and menu
 * list from the launching Intent, then requests page one of that category's column list. For each
 * returned menu entry it builds one selectable tab, and selecting a tab swaps a fragment into the
 * video container. The fragment is chosen by the entry's type and layout and by the category's
 * english key; type "2" always gets a web view fragment whose callbacks write the web view, title
 * and url back into this activity. The fields catid, type, url and columnSelectIndex are
 * overwritten on each selection, so later steps see the last selected tab's values.
 */
package cn.bratatec.guoguang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.fragment.MyWebViewFragmentCMS;
import cn.bratatec.guoguang.fragment.VideoViewFragmentCMS;
import cn.bratatec.guoguang.fragment.VideoViewFragmentCMS2;
import cn.bratatec.guoguang.fragment.VideoViewFragmentGoodCMS;
import cn.bratatec.guoguang.fragment.ZhiBoDianBoFragmentCMS;
import cn.bratatec.guoguang.myinterface.CountryInOutCallBack;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.myinterface.WebViewCallBackCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.utils.RoundImgUtilCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

public class VideoViewActivityCMS extends FragmentActivity {
	/**
	 * Defaults to 0, so the first initTab build selects and loads tab 0; a tab click stores the
	 * clicked position here.
	 */
	private int columnSelectIndex;
	/**
	 * Holds the list request URL until loadData runs, then is cleared for "tv" categories,
	 * replaced by a clicked tab's url, or set to the first url a web view fragment reports.
	 */
	private String url;
	/**
	 * Only set through a web view fragment callback; cleared when a "tv" category builds its tabs.
	 */
	private WebView mWebView;
	/**
	 * The two heights are summed and handed to the recommended-video fragment.
	 */
	private View tab, top;
	private RadioGroup rg;
	private String titleName, catid, layout, english;
	private String type;
	private TextView title;
	/**
	 * Filled from the server response; the country callback reads entries 1 and 2, so it needs at
	 * least three entries.
	 */
	private ArrayList<MainMenuCMS> top_menus;
	private ImageView login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.cms_activity_video_view);

		titleName = getIntent().getStringExtra("name");
		catid = getIntent().getStringExtra("requestid");
		english = getIntent().getStringExtra("english");
		layout = getIntent().getStringExtra("layout");
		type = getIntent().getStringExtra("type");
		// Kept only to be passed unchanged to the column, user info and login-related screens.
		menuDatas = (ArrayList<MainMenuCMS>) getIntent().getSerializableExtra("datas");

		initView();
		// Built after initView; url_1, url_2 and page are field initializers, so they are set
		// before onCreate runs. With catid "12" the query ends in catid=12&page=1.
		url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
		loadData();
	}

	private TextView mainFooterFind, mainFooterMe, mainFooterHome;
	private int page = 1;
	private String url_1 = "op=ggt_api&action=lists&catid=";
	private String url_2 = "&page=";

	private void initView() {
		// The pressed icon marks the video footer tab as the current one.
		Drawable drawable = getResources().getDrawable(
				R.drawable.cms_tab_video_pressed);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		TextView videoTab = (TextView) findViewById(R.id.tv_video);
		videoTab.setCompoundDrawables(null, drawable, null, null);

		View back = findViewById(R.id.back);
		View footer = findViewById(R.id.video_footer);

		// For any title other than this literal, the back button shows and the footer is hidden.
		if (!titleName.equals("国广院线")) {
			back.setVisibility(View.VISIBLE);
			footer.setVisibility(View.GONE);
		}

		mainFooterFind = (TextView) findViewById(R.id.tv_find);
		mainFooterMe = (TextView) findViewById(R.id.tv_me);
		mainFooterHome = (TextView) findViewById(R.id.tv_home);
		title = (TextView) findViewById(R.id.title);
		title.setText(titleName);
		login = (ImageView) findViewById(R.id.top_login);
		top = findViewById(R.id.fragment_video_top_layout);
		tab = findViewById(R.id.fragment_video_tab);
		rg = (RadioGroup) findViewById(R.id.fragment_video_radiogroup);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mainFooterFind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes the menu list on and finishes, so this screen is not left on the stack.
				Intent intentMenu = new Intent(VideoViewActivityCMS.this,
						ColumnAllActivityCMS.class);
				intentMenu.putExtra("datas", menuDatas);
				startActivity(intentMenu);
				finish();
			}
		});

		mainFooterMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断当前用户是否已经登录
				if (AppCMS.account != null && AppCMS.password != null) {
					// A user counts as logged in only when both static account and password are
					// non-null. This branch finishes the screen, while the login branch does not,
					// so returning from login resumes here and onResume refreshes the avatar.
					Intent intent = new Intent(VideoViewActivityCMS.this,
							UserInfoActivityCMS.class);

					intent.putExtra("name", AppCMS.account);
					intent.putExtra("datas", menuDatas);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(VideoViewActivityCMS.this,
							LoginActivityCMS.class);
					startActivity(intent);
				}
			}
		});

		mainFooterHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳到主页
				Intent intent = new Intent(VideoViewActivityCMS.this,
						MainActivityCMS.class);
				startActivity(intent);
				finish();
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same login check as the footer button, but this top button never finishes the
				// activity.
				if (AppCMS.account != null && AppCMS.password != null) {
					Intent intent = new Intent(VideoViewActivityCMS.this,
							UserInfoActivityCMS.class);
					intent.putExtra("name", AppCMS.account);
					intent.putExtra("datas", menuDatas);
					startActivity(intent);
				} else {
					Intent intent = new Intent(VideoViewActivityCMS.this,
							LoginActivityCMS.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Created and reused through the wait helper in loadData, and dismissed in both network
	 * callbacks.
	 */
	private ProgressDialog dialog;

	/**
	 * Handed to VideoViewFragmentGoodCMS so that fragment can switch this screen to tab 2 (goOut)
	 * or tab 1 (goIn). Each method clears every tab's selection, marks the target, stores its
	 * request id in catid and replaces the container with a VideoViewFragmentCMS.
	 */
	CountryInOutCallBack ciocb = new CountryInOutCallBack() {

		@Override
		public void goOut() {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			catid = top_menus.get(2).getRequestid();
			// Loops over top_menus.size(), which equals the RadioGroup's child count because
			// initTab adds exactly one view per entry.
			for (int j = 0; j < top_menus.size(); j++) {
				rg.getChildAt(j).setSelected(false);
			}
			TextView top2 = (TextView) rg.getChildAt(2);
			top2.setSelected(true);
			VideoViewFragmentCMS vvf = new VideoViewFragmentCMS();
			Bundle b = new Bundle();
			b.putString("catid", catid);
			vvf.setArguments(b);
			ft.replace(R.id.fragment_container_video, vvf);
			ft.commit();
		}

		@Override
		public void goIn() {
			FragmentTransaction ft = getSupportFragmentManager()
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

	/**
	 * Rebuilds the tab row from the menu list. Only the tab at columnSelectIndex loads a fragment
	 * during the build; the others load one when clicked.
	 */
	private void initTab(final ArrayList<MainMenuCMS> top_menus) {
		// Clears earlier tabs so a repeated call does not duplicate them; view ids are set to
		// positions, starting from 0.
		rg.removeAllViews();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Usable width is the screen minus 20dp. For example, 1080px at density 3 gives 1020px;
		// seven menus cap at 5 per screen, so each tab is 204px wide, while three menus give 340px
		// each.
		int width = dm.widthPixels - (int) (20 * dm.density);
		int menuSize = top_menus.size();
		// at most 5 tabs fit on one screen width
		int tabsPerScreen = menuSize < 5 ? menuSize : 5;
		for (int i = 0; i < top_menus.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width / tabsPerScreen,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(this);
			columnTextView.setTextAppearance(this,
					R.style.top_category_scroll_view_item_text);
			columnTextView
					.setBackgroundResource(R.drawable.cms_radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setId(i);
			columnTextView.setText(top_menus.get(i).getTitle());
			columnTextView
					.setTextColor(getResources()
							.getColorStateList(
									R.color.cms_top_category_scroll_text_color_day));
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				// The selected entry's type decides the fragment. The catid passed below is the
				// activity's current catid (the Intent's id on first build), not the entry's
				// request id.
				type = top_menus.get(i).getType();
				if ("tv".equals(english)) {
					// For "tv" categories, any web view and url left from before are dropped
					// before a fragment is chosen.
					mWebView = null;
					url = null;
					// Type "0" or missing: layout "1" gets the live/on-demand fragment and layout
					// "0" gets VideoViewFragmentCMS2. Any other layout adds nothing, and an empty
					// transaction is committed.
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
						mvf.setWvcb(new WebViewCallBackCMS() {

							@Override
							public void transferWebView(WebView webView) {
								mWebView = webView;
							}

							@Override
							public void transferTitle(String title) {
								VideoViewActivityCMS.this.title.setText(title);
							}

							@Override
							public void transferFirstUrl(String url) {
								VideoViewActivityCMS.this.url = url;
							}
						});
						Bundle b = new Bundle();
						b.putString("url", top_menus.get(i).getUrl());
						mvf.setArguments(b);
						ft.replace(R.id.fragment_container_video, mvf);
					}
				} else {
					// For other categories, type "0" gets the recommended fragment, wired to the
					// country callback and given the header height measured at this moment.
					if ("0".equals(type)) {
						VideoViewFragmentGoodCMS vvf = new VideoViewFragmentGoodCMS();
						vvf.setCiocb(ciocb);
						vvf.setTransferHeight(top.getHeight() + tab.getHeight());
						Bundle b = new Bundle();
						b.putString("catid", catid);
						vvf.setArguments(b);
						ft.replace(R.id.fragment_container_video, vvf);
					} else if ("2".equals(type)) {
						MyWebViewFragmentCMS mvf = new MyWebViewFragmentCMS();
						mvf.setWvcb(new WebViewCallBackCMS() {

							@Override
							public void transferWebView(WebView webView) {
								mWebView = webView;
							}

							@Override
							public void transferTitle(String title) {
								VideoViewActivityCMS.this.title.setText(title);
							}

							@Override
							public void transferFirstUrl(String url) {
								VideoViewActivityCMS.this.url = url;
							}
						});
						Bundle b = new Bundle();
						b.putString("url", top_menus.get(i).getUrl());
						mvf.setArguments(b);
						ft.replace(R.id.fragment_container_video, mvf);
					}
				}
				// Unlike commit, this does not throw if the activity state was already saved,
				// which matters because initTab runs from a network callback.
				ft.commitAllowingStateLoss();
			}

			columnTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The inner i shadows the loop index. It walks all children, deselects each
					// one that is not the clicked view, and finds the clicked view's position.
					for (int i = 0; i < rg.getChildCount(); i++) {
						View child = rg.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
						} else {
							child.setSelected(true);
							columnSelectIndex = i;
							// Copies url, request id and type from the clicked entry into the
							// shared fields that the fragment choice below reads.
							url = top_menus.get(i).getUrl();
							catid = top_menus.get(i).getRequestid();
							type = top_menus.get(i).getType();
							FragmentTransaction ft = getSupportFragmentManager()
									.beginTransaction();
							Log.i("  ", "热播的type==" + type);
							// Type "2" is checked first, so it gets a web view fragment whatever
							// the category.
							if ("2".equals(type)) {
								MyWebViewFragmentCMS mvf = new MyWebViewFragmentCMS();
								mvf.setWvcb(new WebViewCallBackCMS() {

									@Override
									public void transferWebView(WebView webView) {
										mWebView = webView;
									}

									@Override
									public void transferTitle(String title) {
										VideoViewActivityCMS.this.title
												.setText(title);
									}

									@Override
									public void transferFirstUrl(String url) {
										VideoViewActivityCMS.this.url = url;
									}
								});
								Bundle b = new Bundle();
								b.putString("url", url);
								mvf.setArguments(b);
								ft.replace(R.id.fragment_container_video, mvf);
							} else if (!titleName.equals("国广院线")
									&& !english.equals("guoguangfilm")) {
								// Outside the film category, only type "0" adds a fragment, chosen
								// by layout as in initTab; other types leave the container
								// unchanged.
								if ("0".equals(type)) {
									if (top_menus != null
											&& "1".equals(top_menus.get(i)
													.getLayout())) {
										ZhiBoDianBoFragmentCMS zhiBoDianBoFragment = new ZhiBoDianBoFragmentCMS();
										Bundle b = new Bundle();
										b.putString("catid", catid);
										zhiBoDianBoFragment.setArguments(b);
										ft.replace(R.id.fragment_container_video,
												zhiBoDianBoFragment);
									} else if ("0".equals(top_menus.get(i)
											.getLayout())) {
										VideoViewFragmentCMS2 vvf = new VideoViewFragmentCMS2();
										Bundle b = new Bundle();
										b.putString("catid", catid);
										vvf.setArguments(b);
										ft.replace(R.id.fragment_container_video,
												vvf);
									}
								}
							} else {
								// Film category: the recommended fragment uses layout type 0 for
								// the first tab and 1 for every other tab.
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
							}

							ft.commit();
						}
					}
				}
			});
			// Inserted at index i so child positions match menu positions, which the click loop
			// and country callback rely on.
			rg.addView(columnTextView, i, params);
		}
	}

	private ArrayList<MainMenuCMS> menuDatas;

	/**
	 * 服务器请求
	 */
	private void loadData() {
		// The loading dialog shows until either callback dismisses it.
		dialog = LoadingWaitUtilsCMS.wait(VideoViewActivityCMS.this, dialog);
		dialog.show();

		// Posts with no parameters; the query is carried in the URL. On success the JSON is parsed
		// into MainBeanCMS and its menu list drives the tabs.
		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {
			@Override
			public void ok(String json) {
				Log.i("TAG", "json--->" + json);
				if (dialog != null) {
					dialog.dismiss();
				}

				Gson gson = new Gson();
				MainBeanCMS bean = gson.fromJson(json, MainBeanCMS.class);
				top_menus = bean.getMenu();
				Log.i("TAG", "top_menus--->" + top_menus);

				// A null or empty menu list hides the tab row, and no fragment is loaded.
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
				// On failure only a short toast is shown; the tab row and container stay as they
				// are.
				Toast.makeText(VideoViewActivityCMS.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including after login, so the top avatar shows the
		// rounded user icon or falls back to the default head image.
		if (AppCMS.usericon_bitmap != null) {
			login.setImageBitmap(RoundImgUtilCMS
					.toRoundBitmap(AppCMS.usericon_bitmap));
		} else {
			login.setImageResource(R.drawable.cms_default_round_head);
		}
	}

}
