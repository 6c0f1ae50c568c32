/*
 * Pages over a fixed list of views, adding each view to the pager when it is shown and removing it
 * when it leaves.
 */
package com.caldafen.otomarket.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图：每个View是一页
 */
public class HomePageViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public HomePageViewPagerAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is returned as the page key, which is why isViewFromObject only compares
		// identity.
		View v = views.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removal is required because a view can have only one parent; the next instantiateItem
		// adds it again.
		container.removeView((View) object);
	}
}
