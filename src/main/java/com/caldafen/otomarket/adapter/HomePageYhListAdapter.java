/*
 * Presents HomePageYouHuiList beans in a ListView using the row layout
 * activity_homepageyouhuilv_item. getView reuses rows through a ViewHolder stored in the row's tag
 * and writes the icon, name, list brief, a labelled download count and begin time, and an empty
 * distance. setList replaces the data without notifying the view, so callers must call
 * notifyDataSetChanged themselves.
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

import com.caldafen.otomarket.bean.HomePageYouHuiList;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.List;

public class HomePageYhListAdapter extends BaseAdapter {

	private List<HomePageYouHuiList> list;
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Leaves the inflater unset; rows can be built only by an adapter made with the two-argument
	 * constructor.
	 */
	public HomePageYhListAdapter() {
	}

	public HomePageYhListAdapter(List<HomePageYouHuiList> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; the ListView redraws after notifyDataSetChanged.
	 */
	public void setList(List<HomePageYouHuiList> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder vHolder;
		if (null == convertView) {
			// A row is inflated only when the ListView has none to recycle; its holder is kept in
			// the tag.
			convertView = layoutInflater.inflate(
					R.layout.activity_homepageyouhuilv_item, viewGroup, false);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		HomePageYouHuiList hpyhl = list.get(position);
		XUtilsImageLoader.loadImage(vHolder.iv_icon, hpyhl.getIcon(), context);
		vHolder.tv_title.setText(hpyhl.getName());
		vHolder.tv_brief.setText(hpyhl.getList_brief());
		// A count of 35 shows as "下载次数:35"; the label and value are simply concatenated.
		vHolder.tv_downnum.setText("下载次数:" + hpyhl.getDown_count());
		vHolder.tv_time.setText("时间:" + hpyhl.getBegin_time());
		// Distance is always blanked, which also clears text left on a recycled row.
		vHolder.tv_distance.setText("");
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row for later binds.
	 */
	class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_title;
		private TextView tv_brief;
		private TextView tv_downnum;
		private TextView tv_time;
		private TextView tv_distance;

		public ViewHolder(View convertView) {
			iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_hpyhlvitem_icon);
			tv_title = (TextView) convertView
					.findViewById(R.id.tv_hpyhlvitem_title);
			tv_brief = (TextView) convertView
					.findViewById(R.id.tv_hpyhlvitem_brief);
			tv_downnum = (TextView) convertView
					.findViewById(R.id.tv_hpyhlvitem_down);
			tv_time = (TextView) convertView
					.findViewById(R.id.tv_hpyhlvitem_time);
			tv_distance = (TextView) convertView
					.findViewById(R.id.tv_hpyhlvitem_distan);

		}
	}
}
