/*
 * Fills a grid with square review thumbnails, one ImageView per image string. Views are built in
 * code, not inflated, and recycled views are reused as they are. Each call hands the view and its
 * string to XUtilsImageLoader, so a recycled view is reloaded with the image for its new position.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.ArrayList;

/**
 * 点评里的缩略图
 */
public class MyReviewItemGridViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> images;

	public MyReviewItemGridViewAdapter(Context context, ArrayList<String> images) {
		super();
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images != null ? images.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast works because this adapter only ever hands out ImageViews, so any recycled view
		// is one of them.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			// 70dp的方形缩略图
			int size = (int) (70 * context.getResources().getDisplayMetrics().density);
			// AbsListView.LayoutParams is the params type a grid gives its children.
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs on new and recycled views alike, so a reused view never keeps the previous
		// position's image.
		XUtilsImageLoader.loadImage(iv, images.get(position), context);
		return iv;
	}
}
