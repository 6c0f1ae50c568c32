/*
 * Pages through the full-size review images, one ImageView per page. instantiateItem builds the
 * view, adds it to the pager and returns the view itself as the page key. isViewFromObject matches
 * pages by identity, and destroyItem removes the same view, so nothing is cached between pages.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.ArrayList;

/**
 * 点评的大图，每页一张
 */
public class MyReviewItemGridViewViewPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> oimages;

	public MyReviewItemGridViewViewPagerAdapter(Context context, ArrayList<String> oimages) {
		super();
		this.context = context;
		this.oimages = oimages;
	}

	@Override
	public int getCount() {
		// A null image list gives a pager with zero pages.
		return oimages != null ? oimages.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works only because instantiateItem returns the view itself as the key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		// FIT_CENTER scales the whole image to fit the page, so nothing is cropped.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		XUtilsImageLoader.loadImage(iv, oimages.get(position), context);
		// The view is added before it is returned, because the pager expects instantiateItem to
		// have attached the page.
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView that instantiateItem returned, so the cast holds.
		container.removeView((View) object);
	}
}
