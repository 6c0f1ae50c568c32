/*
 * Supplies one grid cell per HomePageIndex, inflating the cell layout only when no view can be
 * recycled and keeping its two views in a ViewHolder tag.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean.HomePageIndex;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.List;

/**
 * 首页的分类入口：图标和名称
 */
public class HomePageIndexGridViewAdapter extends BaseAdapter {

	private List<HomePageIndex> list;
	private Context context;

	public HomePageIndexGridViewAdapter(List<HomePageIndex> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position stands in for the id, as items carry no stable key here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when none is recycled; its holder is kept as the tag so
		// reused cells skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.homepage_index_grid_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_hpindex_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_hpindex_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomePageIndex hpi = list.get(position);
		// Icon and name are set on every bind, so a recycled cell never keeps the previous item's
		// content.
		XUtilsImageLoader.loadImage(holder.icon, hpi.getIcon(), context);
		holder.name.setText(hpi.getName());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
