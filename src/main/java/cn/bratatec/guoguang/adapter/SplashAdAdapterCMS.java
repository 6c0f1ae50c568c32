/*
 * Shows splash ads as pages built from bitmaps the ads already carry, so no image loading happens
 * here. A tap first tells the host, through AdCallBack, to finish, then starts MainActivityCMS. An
 * ad with a type also passes a name and an Ad2 built from its type, relid, link and name.
 */
package cn.bratatec.guoguang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bratatec.guoguang.activity.MainActivityCMS;
import cn.bratatec.guoguang.bean.Ad;
import cn.bratatec.guoguang.bean.Ad2;
import cn.bratatec.guoguang.myinterface.AdCallBack;

import java.util.ArrayList;

/**
 * Pages of the splash ads. A tap ends the slideshow (AdCallBack) and opens the home screen with
 * the ad as "推荐广告"/"ad2", where MainActivityCMS routes it through AdUtils.
 */
public class SplashAdAdapterCMS extends PagerAdapter {

	private Context context;
	private ArrayList<Ad> datas;
	/**
	 * Optional; with none set, a tap still opens the home screen, but no host is told to finish.
	 */
	private AdCallBack adcb;

	public SplashAdAdapterCMS(Context context, ArrayList<Ad> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void setAdcb(AdCallBack adcb) {
		this.adcb = adcb;
	}

	public void setDatas(ArrayList<Ad> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Ad ad = datas.get(position);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Uses the ad's stored bitmap directly; if it is null, the page stays blank.
		imageView.setImageBitmap(ad.getAd_bitmap());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClick(ad);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	private void onAdClick(Ad ad) {
		if (adcb != null) {
			// Called before startActivity, so the splash is closed as the home screen opens.
			adcb.finish();
		}
		Intent intent = new Intent(context, MainActivityCMS.class);
		// an ad without a type has nowhere to go: the home screen opens as usual
		if (!TextUtils.isEmpty(ad.getType())) {
			intent.putExtra("name", "推荐广告");
			intent.putExtra("ad2", new Ad2(ad.getType(), ad.getRelid(), ad.getLinkurl(), ad.getName()));
		}
		context.startActivity(intent);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE rebuilds every page after notifyDataSetChanged.
		return POSITION_NONE;
	}
}
