/*
 * Hosts five fragments in a ViewPager, with a bottom RadioGroup whose buttons each map to one page
 * index. onCreate reads the "name" extra, builds the fragment list and attaches an adapter that
 * serves that fixed list. The fourth tab needs App.user; without it, the tab opens
 * LoginActivityCMS and sets the me flag. onResume checks that flag to show the fourth tab after a
 * login, or to fall back to the first tab if no login happened.
 */
package com.caldafen.otomarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.fragment.MyAccount_ShoppingCartFragment;
import com.caldafen.otomarket.fragment.Navigation_HomeFragment;
import com.caldafen.otomarket.fragment.Navigation_MerchantFragment;
import com.caldafen.otomarket.fragment.Navigation_MineFragment;
import com.caldafen.otomarket.fragment.Navigation_MoreFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页--用fragment实现
 */
public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {

	private ViewPager vp;// 主页显示的fragment
	private RadioGroup rg;// 主页下面的底部菜单
	private List<Fragment> vpData;// 主页要显示的Fragment数据
	private RadioButton menu1;
	private App app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// titleName must be read before initData(), which passes it to the home fragment as its
		// "name" argument.
		titleName = getIntent().getStringExtra("name");
		// 取出user
		user = App.user;
		// initView creates vpData, so it has to run before initData fills the list and before the
		// adapter reads it.
		initView();
		// 准备数据
		initData();
		// 1.设置ViewPager的适配器
		HomeFragmentPagerAdapter hfpa = new HomeFragmentPagerAdapter(
				getSupportFragmentManager());
		vp.setAdapter(hfpa);
		// 给radioGroup的选项设置监听事件
		rg.setOnCheckedChangeListener(this);
	}

	// 初始化要显示的数据--Fragment
	private void initData() {
		Navigation_HomeFragment nhf = new Navigation_HomeFragment();
		Bundle  b1 = new Bundle();
		b1.putString("name",titleName);
		nhf.setArguments(b1);
		Navigation_MerchantFragment nmf = new Navigation_MerchantFragment();
		MyAccount_ShoppingCartFragment nsf = new MyAccount_ShoppingCartFragment();
		//传递标签值给Fragment
		Bundle b = new Bundle();
		b.putString("flag","首页");
		nsf.setArguments(b);
		Navigation_MineFragment nmif = new Navigation_MineFragment();
		Navigation_MoreFragment nmof = new Navigation_MoreFragment();

		// The order of adding sets page indices 0 to 4; onCheckedChanged and onResume rely on it,
		// with 3 as the account page.
		vpData.add(nhf);
		vpData.add(nmf);
		vpData.add(nsf);
		vpData.add(nmif);
		vpData.add(nmof);
	}

	// 初始化控件
	private void initView() {
		vp = (ViewPager) findViewById(R.id.vp_main_show);
		rg = (RadioGroup) findViewById(R.id.rg_main_menus);
		menu1 = (RadioButton) findViewById(R.id.rb_main_menu1);
		vpData = new ArrayList<Fragment>();
	}

	// 2.自定义ViewPager的适配器--实现Fragment数据和ViewPager相关联
	public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

		public HomeFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance for the position, so the pager always works on the
			// same five fragments.
			return vpData.get(position);
		}

		@Override
		public int getCount() {
			return vpData.size();
		}

	}
	private User user;
	/**
	 * Set when the fourth tab is tapped; it stays true only while a login started from that tab is
	 * pending, and onResume reads it.
	 */
	private boolean me; 

	// 给底部菜单设置监听
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_main_menu1:
			me = false;
			// The false argument switches pages without the slide animation.
			vp.setCurrentItem(0, false);
			break;
		case R.id.rb_main_menu2:
			me = false;
			vp.setCurrentItem(1, false);
			break;
		case R.id.rb_main_menu3: {
			me = false;
			vp.setCurrentItem(2, false);
		}
			break;
		case R.id.rb_main_menu4:{
			me = true;
			// user is refreshed from App.user in onResume, so a login made in the launched screen
			// is seen on return.
			if (user == null) {
				// 未登录，跳转到登录界面
				Intent intent = new Intent(this, LoginActivityCMS.class);
				startActivity(intent);
			} else {
				// A logged-in user needs no login round trip, so the flag is cleared at once.
				me=false;
				vp.setCurrentItem(3, false);
			}
		}
			break;

		case R.id.rb_main_menu5:
			me = false;
			vp.setCurrentItem(4, false);
			break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		user = App.user;
		// If there is still no user, page 0 is shown and the first button is checked; that check
		// fires onCheckedChanged for the first button, which clears me. If a user is present, page
		// 3 is shown and me is cleared here.
		if(me&&user==null){
			vp.setCurrentItem(0, false);
			menu1.setChecked(true);
		}else if(me){
			// 登录后回来，显示"我的"
			me=false;
			vp.setCurrentItem(3, false);
		}
	}
	private String titleName;
	
	
}
