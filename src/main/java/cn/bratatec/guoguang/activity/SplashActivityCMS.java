/*
 * Runs the splash screen and, if ads are stored, plays them before opening the main screen. Two
 * seconds after onCreate, a delayed runnable rebuilds the ads from shared preferences. It keeps
 * only those whose image decodes from external storage and shows them in a ViewPager with one dot
 * per ad. A background thread then steps through the ads: it posts each page change to the
 * main-thread handler and sleeps for that ad's time. The skip button, the adapter callback and
 * that thread share the isFinish flag, so only one of them normally opens the main screen. With no
 * stored count or no decodable image, the main screen opens straight after the two seconds.
 */
package cn.bratatec.guoguang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bratatec.guoguang.adapter.SplashAdAdapterCMS;
import cn.bratatec.guoguang.bean.Ad;
import cn.bratatec.guoguang.myinterface.AdCallBack;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;
import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;

public class SplashActivityCMS extends FragmentActivity {
	private ViewPager mViewPager;
	private SplashAdAdapterCMS adapter;
	private ArrayList<Ad> ads;
	/**
	 * Created during construction on the main thread, so everything posted here runs on the UI
	 * thread; onPause clears all of its pending work.
	 */
	private Handler handler = new Handler();

	private View skip;
	private View skip_layout;
	private View ad_parent;

	private TextView tv_name;

	// 1 opens MainActivityCMS, anything else MainContainerActivityCMS
	private int mainLayoutStyle = 2;

	/**
	 * First holds the stored count, then is reset to the number of ads actually kept; it sizes the
	 * dots and bounds the cycling loop.
	 */
	private int ad_count;

	private LinearLayout layout_dots;
	/**
	 * One indicator per kept ad, in the same order as the ViewPager pages.
	 */
	private View[] dots;

	/**
	 * Written on the UI thread by skip and the adapter callback, and read by the cycling thread
	 * before each ad and before it opens the main screen.
	 */
	private boolean isFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_splash);

		mViewPager = (ViewPager) findViewById(R.id.ad_viewpager);
		ad_parent = findViewById(R.id.ad_parent);
		layout_dots = (LinearLayout) findViewById(R.id.splash_viewpager_rg);
		tv_name = (TextView) findViewById(R.id.splash_viewpager_name);
		skip_layout = findViewById(R.id.splash_viewpager_skip_layout);

		skip = findViewById(R.id.splash_viewpager_skip);
		// Skipping sets isFinish first, so the cycling thread stops at its next check instead of
		// opening the main screen a second time.
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isFinish = true;

				Intent intent;
				if (mainLayoutStyle == 1) {
					intent = new Intent(SplashActivityCMS.this, MainActivityCMS.class);
				} else {
					intent = new Intent(SplashActivityCMS.this, MainContainerActivityCMS.class);
				}
				startActivity(intent);
				finish();
			}
		});

		ads = new ArrayList<Ad>();

		adapter = new SplashAdAdapterCMS(this, ads);
		// When the adapter reports finish, only the flag is set; the cycling thread then stops
		// without starting the main screen itself.
		adapter.setAdcb(new AdCallBack() {

			@Override
			public void finish() {
				isFinish = true;
			}
		});
		mViewPager.setAdapter(adapter);

		// Read once here and captured as final, so the delayed runnable uses the count stored when
		// the splash was created.
		final String ad_count_str = SharedPreferencesUtilsCMS.getString(this, "ad_count");

		// The splash always stays for at least 2000 ms before ads load or the main screen opens.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (!TextUtils.isEmpty(ad_count_str)) {
					// A stored count of "3" reads the keys ad_id0 to ad_id2 and the image files
					// ad_img0.jpg to ad_img2.jpg.
					ad_count = Integer.parseInt(ad_count_str);

					for (int i = 0; i < ad_count; i++) {
						Ad ad = new Ad();
						ad.setId(SharedPreferencesUtilsCMS.getString(SplashActivityCMS.this, "ad_id" + i));
						ad.setName(SharedPreferencesUtilsCMS.getString(SplashActivityCMS.this, "ad_name" + i));
						ad.setStartdate(SharedPreferencesUtilsCMS.getString(SplashActivityCMS.this, "ad_startdate" + i));
						ad.setEnddate(SharedPreferencesUtilsCMS.getString(SplashActivityCMS.this, "ad_enddate" + i));
						ad.setLinkurl(SharedPreferencesUtilsCMS.getString(SplashActivityCMS.this, "ad_linkurl" + i));
						ad.setImageurl(SharedPreferencesUtilsCMS.getString(SplashActivityCMS.this, "ad_imageurl" + i));
						ad.setAlt(SharedPreferencesUtilsCMS.getString(SplashActivityCMS.this, "ad_alt" + i));
						ad.setSecs(SharedPreferencesUtilsCMS.getString(SplashActivityCMS.this, "ad_secs" + i));
						ad.setRelid(SharedPreferencesUtilsCMS.getString(SplashActivityCMS.this, "ad_relid" + i));
						ad.setType(SharedPreferencesUtilsCMS.getString(SplashActivityCMS.this, "ad_type" + i));

						// An ad is kept only if its image decodes. If ad_img1.jpg is missing out
						// of three, ads holds two entries, and pages follow the list order, not
						// the stored index.
						Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/ad_img" + i + ".jpg");
						if (bitmap != null) {
							ad.setAd_bitmap(bitmap);
							ads.add(ad);
						}
					}

					if (ads.size() > 0) {
						// This resets ad_count to the kept count, so dots, pages and the loop all
						// use the same range.
						ad_count = ads.size();

						initAdViewPager();

						ad_parent.setVisibility(View.VISIBLE);

						adapter.setDatas(ads);
						adapter.notifyDataSetChanged();

						skip_layout.setVisibility(View.VISIBLE);

						// Sleeping happens here and not on the UI thread; every view change is
						// posted back through the handler.
						new Thread(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i < ad_count; i++) {
									if (isFinishing()) {
										break;
									}

									if (isFinish) {
										break;
									}

									// This final copy of the index is what the posted runnable and
									// the timing code read.
									final int ii = i;
									handler.post(new Runnable() {

										@Override
										public void run() {
											mViewPager.setCurrentItem(ii);
											tv_name.setText(ads.get(ii).getName());

											// Every dot is reset to the plain shape, then only the
											// current one gets the highlighted shape.
											for (int j = 0; j < dots.length; j++) {
												dots[j].setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_homepage_vp));
											}
											dots[ii].setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_homepage_vp2));
										}
									});

									try {
										// Display time is in whole seconds, with 2000 ms when empty
										// or not a whole number. For example, "5" gives a 5000 ms
										// sleep. Only InterruptedException is caught.
										String secs = ads.get(ii).getSecs();
										if (TextUtils.isEmpty(secs) || !TextUtils.isDigitsOnly(secs)) {
											Thread.sleep(2000);
										} else {
											int second = Integer.parseInt(secs);
											Thread.sleep(second * 1000);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									// After the last ad's time, this opens the main screen of
									// mainLayoutStyle, as the skip button does.
									if (ii == ad_count - 1) {
										if (isFinishing()) {
											break;
										}
										if (isFinish) {
											break;
										}
										Intent intent = new Intent(SplashActivityCMS.this, mainLayoutStyle == 1 ? MainActivityCMS.class : MainContainerActivityCMS.class);
										startActivity(intent);
										finish();
									}

								}
							}
						}).start();
					} else {
						// A count was stored but no image decoded, so there is nothing to show.
						Intent intent = new Intent(SplashActivityCMS.this, mainLayoutStyle == 1 ? MainActivityCMS.class : MainContainerActivityCMS.class);
						startActivity(intent);
						finish();
					}
				} else {
					// No ad count is stored, so the main screen opens right after the initial
					// delay.
					Intent intent;
					if (mainLayoutStyle == 1) {
						intent = new Intent(SplashActivityCMS.this, MainActivityCMS.class);
					} else {
						intent = new Intent(SplashActivityCMS.this, MainContainerActivityCMS.class);
					}
					startActivity(intent);
					finish();
				}
			}
		}, 2000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		// Finishing on pause means the splash is never resumed once the user leaves it, so the
		// delayed start of the main screen is dropped with it.
		this.finish();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面展示的时候调用
		JPushInterface.onResume(this);
	}

	/**
	 * Needs ad_count of at least one, because dots[0] is highlighted at the end; it is only called
	 * after at least one ad was kept.
	 */
	public void initAdViewPager() {
		dots = new View[ad_count];

		// Clearing first keeps repeated calls from adding a second set of dots.
		layout_dots.removeAllViews();
		for (int i = 0; i < ad_count; i++) {
			ImageView iv = new ImageView(this);
			dots[i] = iv;
			iv.setBackgroundResource(R.drawable.shape_homepage_vp);
			// Each dot is 15 by 15 pixels with a 5-pixel margin on every side.
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(15, 15);
			lParams.setMargins(5, 5, 5, 5);
			layout_dots.addView(iv, lParams); // 添加
		}

		dots[0].setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_homepage_vp2));
	}

	/**
	 * Every key is consumed, back included, so the splash can only be left by skip, the timer or
	 * the ad callback path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
}
