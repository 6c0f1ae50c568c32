/*
 * Hosts the app's four bottom tabs (home, find, video, mine) as fragments in one container and
 * switches between them by hiding the shown fragment and then adding or showing the target. The
 * home fragment is added at startup, so currentFragment is never null, which each tab handler
 * needs before it does anything. One menu request runs at startup; its reply fills menuDatas,
 * which the find and video fragments read through their argument bundles. Fragments created before
 * the reply are patched and rebuilt when it arrives. selTabIndex remembers the pressed tab so its
 * icon can be reset on the next switch.
 */
package cn.bratatec.guoguang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.fragment.FindFragmentCMS;
import cn.bratatec.guoguang.fragment.HoneFragmentCMS;
import cn.bratatec.guoguang.fragment.MineFragmentCMS;
import cn.bratatec.guoguang.fragment.VideoFragmentCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.xiqing.R;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

public class MainContainerActivityCMS extends FragmentActivity implements
		View.OnClickListener {

	private TextView mainFooterHome;
	private TextView mainFooterFind;
	private TextView mainFooterVideo;
	private TextView mainFooterMe;
	/**
	 * Index of the tab whose icon is drawn pressed: 0 home, 1 find, 2 video, 3 mine. It is passed
	 * to setSelectedTabDrawable to unpress that icon on the next switch.
	 */
	private int selTabIndex = 0;
	/**
	 * Fragment now visible; every tab handler hides it and then makes its own fragment the current
	 * one.
	 */
	private Fragment currentFragment = null;
	/**
	 * The tab fragments are created lazily and kept for the activity's life, so switching back to
	 * a tab reuses the same instance.
	 */
	private HoneFragmentCMS homeFragment = null;
	private FindFragmentCMS findFragment = null;
	private VideoFragmentCMS videoFragment = null;
	private MineFragmentCMS mineFragment = null;
	private MainBeanCMS bean;
	/**
	 * Menu list from the startup request; it stays null until that reply parses, so fragments made
	 * earlier receive it later in loadData.
	 */
	private ArrayList<MainMenuCMS> menuDatas;
	/**
	 * Loading dialog; null means none is showing, which is how loadData and both callbacks decide
	 * whether to show or dismiss it.
	 */
	private ProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_mian_container_activity);
		//加载数据
		initView();
		loadData();
		mainFooterHome = (TextView) findViewById(R.id.container_tv_home);
		mainFooterFind = (TextView) findViewById(R.id.container_tv_find);
		mainFooterVideo = (TextView) findViewById(R.id.container_tv_video);
		mainFooterMe = (TextView) findViewById(R.id.container_tv_me);

		mainFooterHome.setOnClickListener(this);
		mainFooterFind.setOnClickListener(this);
		mainFooterVideo.setOnClickListener(this);
		mainFooterMe.setOnClickListener(this);
	}

	/**
	 * Draws the home icon pressed to match selTabIndex 0 and adds the home fragment, with an empty
	 * argument bundle, as the first visible fragment.
	 */
	private void initView() {
		Drawable drawable = getResources().getDrawable(
				R.drawable.cms_tab_index_pressed);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		((TextView) findViewById(R.id.container_tv_home)).setCompoundDrawables(
				null, drawable, null, null);

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		homeFragment = new HoneFragmentCMS();
		Bundle b = new Bundle();
		homeFragment.setArguments(b);
		currentFragment = homeFragment;
		ft.add(R.id.main_fragment_container,homeFragment).commit();
	}

	private void loadData() {
		// A new dialog is shown only when none exists, so a second call while one is open does not
		// stack another.
		if (mDialog == null) {
			mDialog = LoadingWaitUtilsCMS.wait(MainContainerActivityCMS.this,
					mDialog);
			mDialog.show();
		}
		String url = "http://cms.example/api.php?op=ggt_api&action=home&page=1";
		// The request is posted with no parameters; the ok and error callbacks each dismiss the
		// dialog and clear the field.
		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {

			@Override
			public void ok(String data) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				Gson gson = new Gson();
				// The whole reply is parsed into MainBeanCMS, and its menu list becomes the shared
				// menuDatas that the find and video tabs read.
				bean = gson.fromJson(data, MainBeanCMS.class);
				menuDatas = bean.getMenu();
				// 菜单到达前已打开的发现页、视频页: 补上菜单数据, 重建其视图
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				if (findFragment != null) {
					findFragment.getArguments().putSerializable("datas", menuDatas);
					// getArguments returns the Bundle given at creation, which is edited in place.
					// Detaching and reattaching in one transaction destroys and recreates the
					// fragment's view, so it rereads the updated bundle.
					ft.detach(findFragment).attach(findFragment);
				}
				// Fills the same four keys that onClickVideo uses. If several entries match, the
				// last one's requestid stays; if none matches, nothing is stored, but the fragment
				// is still rebuilt.
				if (videoFragment != null && menuDatas != null) {
					Bundle bf = videoFragment.getArguments();
					for (int i = 0; i < menuDatas.size(); i++) {
						if (menuDatas.get(i).getEnglish().equals("guoguangfilm")) {
							bf.putString("english", "guoguangfilm");
							bf.putString("requestid", menuDatas.get(i).getRequestid());
							bf.putString("name", "国广院线");
							bf.putString("type", "0");
						}
					}
					ft.detach(videoFragment).attach(videoFragment);
				}
				// Allows the commit even if the activity state was saved before the reply arrived,
				// where a plain commit would throw.
				ft.commitAllowingStateLoss();
			}

			@Override
			public void error(String error) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				// On failure only a toast appears, and menuDatas stays null, so the find and video
				// tabs get no menu.
				Toast.makeText(MainContainerActivityCMS.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});

	}
	@Override
	public void onClick(View v) {
		// Each footer tap passes the visible fragment as the one to hide.
		switch (v.getId()) {
		case R.id.container_tv_home:
			onClickHome(currentFragment);
			break;
		case R.id.container_tv_find:
			onClickFind(currentFragment);
			break;
		case R.id.container_tv_video:
			onClickVideo(currentFragment);
			break;
		case R.id.container_tv_me:
			onClickMine(currentFragment);
			break;
		}
	}

	/**
	 * Restores the unpressed icon on the tab at index. The tab handlers call it with the old
	 * selTabIndex before drawing the new tab pressed. Indexes outside 0 to 3 change nothing.
	 */
	public void setSelectedTabDrawable(final int index) {
		switch (index) {
		case 0:
			Drawable drawable = getResources().getDrawable(
					R.drawable.cms_tab_index);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			((TextView) findViewById(R.id.container_tv_home)).setCompoundDrawables(
					null, drawable, null, null);
			break;
		case 1:
			drawable = getResources()
					.getDrawable(R.drawable.cms_tab_find);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			((TextView) findViewById(R.id.container_tv_find)).setCompoundDrawables(
					null, drawable, null, null);
			break;
		case 2:
			drawable = getResources().getDrawable(
					R.drawable.cms_tab_video);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			((TextView) findViewById(R.id.container_tv_video)).setCompoundDrawables(
					null, drawable, null, null);
			break;
		case 3:
			drawable = getResources()
					.getDrawable(R.drawable.cms_tab_mine);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			((TextView) findViewById(R.id.container_tv_me)).setCompoundDrawables(
					null, drawable, null, null);
			break;
		default:
			break;
		}
	}

	public void onClickHome(Fragment from) {
		if (from != null) {
			// Example: with find selected (1), tapping home resets the find icon, draws home
			// pressed and sets selTabIndex to 0. Tapping home again resets the same icon and then
			// presses it again.
			setSelectedTabDrawable(selTabIndex);
			Drawable drawable = getResources().getDrawable(
					R.drawable.cms_tab_index_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			((TextView) findViewById(R.id.container_tv_home)).setCompoundDrawables(
					null, drawable, null, null);
			selTabIndex = 0;

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (homeFragment == null) {
				homeFragment = new HoneFragmentCMS();
				Bundle b = new Bundle();
				homeFragment.setArguments(b);
			}
			currentFragment = homeFragment;
			// isAdded chooses between a first add and a plain show. When from is this same
			// fragment, the hide is followed by a show in the same transaction, so the fragment
			// stays visible.
			if (!homeFragment.isAdded()) {
				ft.hide(from).add(R.id.main_fragment_container,homeFragment)
						.commit();
			} else {
				ft.hide(from).show(homeFragment).commit();
			}
		}
	}

	public void onClickFind(Fragment from) {
		if (from != null) {
			setSelectedTabDrawable(selTabIndex);
			Drawable drawable = getResources().getDrawable(
					R.drawable.cms_tab_find_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			((TextView) findViewById(R.id.container_tv_find)).setCompoundDrawables(
					null, drawable, null, null);
			selTabIndex = 1;

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (findFragment == null) {
				findFragment = new FindFragmentCMS();
				Bundle bf = new Bundle();
				// Stores menuDatas as it is now, possibly null; if the menu arrives later, the ok
				// callback in loadData writes it under the same key and rebuilds this fragment.
				bf.putSerializable("datas",menuDatas);
				findFragment.setArguments(bf);
			}
			currentFragment = findFragment;
			if (!findFragment.isAdded()) {
				ft.hide(from).add(R.id.main_fragment_container,findFragment)
						.commit();
			} else {
				ft.hide(from).show(findFragment).commit();
			}
		}
	}

	public void onClickVideo(Fragment from) {
		if (from != null) {
			setSelectedTabDrawable(selTabIndex);
			Drawable drawable = getResources().getDrawable(
					R.drawable.cms_tab_video_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			((TextView) findViewById(R.id.container_tv_video)).setCompoundDrawables(
					null, drawable, null, null);
			selTabIndex = 2;
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (videoFragment == null) {
				videoFragment = new VideoFragmentCMS();
				Bundle bf = new Bundle();
				// 菜单数据可能尚未加载完成
				if (menuDatas != null) {
					// Looks for the entry whose english field is guoguangfilm and stores its
					// requestid with a fixed name and type; a later match overwrites an earlier
					// one.
					for (int i = 0; i < menuDatas.size(); i++) {
						if (menuDatas.get(i).getEnglish().equals("guoguangfilm")) {
							bf.putString("english", "guoguangfilm");
							bf.putString("requestid", menuDatas.get(i).getRequestid());
							bf.putString("name", "国广院线");
							bf.putString("type", "0");
						}
					}
				}
				
				// Without the menu the bundle stays empty; loadData fills it when the reply comes.
				videoFragment.setArguments(bf);
			}
			currentFragment = videoFragment;
			if (!videoFragment.isAdded()) {
				ft.hide(from).add(R.id.main_fragment_container, videoFragment)
						.commit();
			} else {
				ft.hide(from).show(videoFragment).commit();
			}
		}
	}

	public void onClickMine(Fragment from) {
		if (from != null) {
			setSelectedTabDrawable(selTabIndex);
			Drawable drawable = getResources().getDrawable(
					R.drawable.cms_tab_mine_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			((TextView) findViewById(R.id.container_tv_me)).setCompoundDrawables(
					null, drawable, null, null);
			selTabIndex = 3;

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Log.i("", "tv_me==AppCMS.account==" + AppCMS.account);
			// The mine fragment is created without arguments.
			if (mineFragment == null) {
				mineFragment = new MineFragmentCMS();
			}
			currentFragment = mineFragment;
			if (!mineFragment.isAdded()) {
				ft.hide(from).add(R.id.main_fragment_container, mineFragment)
						.commit();
			} else {
				ft.hide(from).show(mineFragment).commit();
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every request code, result code and intent to the mine fragment's onResult,
		// without calling the superclass.
		mineFragment.onResult(requestCode, resultCode, data);
	}
	
	public Fragment getCurrentFragment() {
		return currentFragment;
	}
	//返回2次退出
	private long lastBackPressTime;
	/**
	 * Back exits only when pressed within 1000 ms of the last warning. lastBackPressTime starts at
	 * 0, so the first press always warns. For example, presses at t and t+800 exit, while presses
	 * at t and t+1500 warn twice, and the second press restarts the window.
	 */
	public void onBackPressed() {
		
		long time =  System.currentTimeMillis();
		if (time - lastBackPressTime>1000) {
			Toast.makeText(MainContainerActivityCMS.this, "再按一次退出!", Toast.LENGTH_SHORT).show();
			lastBackPressTime = time;
		}else {
			super.onBackPressed();
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Reports each pause, and each resume below, to the JPush library.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
