/*
 * Binds a list of HomePageDealList beans to rows of activity_homepagedeallv_item for a ListView.
 * The rows use the view-holder pattern: getView inflates a row only when no recycled view is
 * passed in, tags it with a ViewHolder that caches its child views, and then fills every field
 * from the bean at that position. Because rows are reused, each bind has to set every child,
 * including the order icon's visibility. setList swaps the backing list but does not notify the
 * view, so the caller must refresh it.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean.HomePageDealList;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.List;

public class HomePageDealListAdapter extends BaseAdapter {

	/**
	 * Can be null: getCount then reports 0, so getView and getItem are not called.
	 */
	private List<HomePageDealList> list;
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Leaves layoutInflater and context null, so getView can run only on an adapter built with the
	 * two-argument constructor.
	 */
	public HomePageDealListAdapter() {
	}

	public HomePageDealListAdapter(List<HomePageDealList> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Only replaces the reference; call notifyDataSetChanged afterwards or the ListView keeps
	 * showing the old rows.
	 */
	public void setList(List<HomePageDealList> list) {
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
		// The position doubles as the row id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder vHolder;
		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// is stored as the tag; a recycled row gets its holder back from the tag.
		if (null == convertView) {
			convertView = layoutInflater.inflate(
					R.layout.activity_homepagedeallv_item, viewGroup, false);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		HomePageDealList hpdl = list.get(position);
		XUtilsImageLoader.loadImage(vHolder.iv_icon, hpdl.getIcon(), context);
		vHolder.tv_title.setText(hpdl.getSub_name());
		vHolder.tv_brief.setText(hpdl.getBrief());
		vHolder.tv_originprice.setText(hpdl.getOrigin_price());// 原价
		// setFlags sets the paint flags to the strike-through bit alone, and it runs on every
		// bind, so recycled rows keep the struck-through original price.
		vHolder.tv_originprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
																// 添加中划线
		vHolder.tv_currentprice.setText(hpdl.getCurrent_price());// 现价
		// Distance is cleared on each bind so a recycled row shows no leftover text.
		vHolder.tv_distance.setText("");// 距离
		vHolder.tv_sellcount.setText(hpdl.getBuy_count());// 销量
		// getAuto_order must be non-null here. A value of "1" shows the order icon, others hide it
		// (the row may be recycled).
		if (hpdl.getAuto_order().equals("1")) {
			vHolder.iv_order.setVisibility(View.VISIBLE);
		} else {
			vHolder.iv_order.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views once per inflated row, so repeat binds skip findViewById.
	 */
	class ViewHolder {
		private ImageView iv_icon;
		private ImageView iv_order;
		private TextView tv_title;
		private TextView tv_brief;
		private TextView tv_originprice;
		private TextView tv_currentprice;
		private TextView tv_distance;
		private TextView tv_sellcount;

		public ViewHolder(View convertView) {
			iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_hpdlvitem_icon);
			iv_order = (ImageView) convertView
					.findViewById(R.id.iv_hpdlvitem_order);
			tv_title = (TextView) convertView
					.findViewById(R.id.tv_hpdlvitem_title);
			tv_brief = (TextView) convertView
					.findViewById(R.id.tv_hpdlvitem_brief);
			tv_originprice = (TextView) convertView
					.findViewById(R.id.tv_hpdlvitem_origprice);
			tv_currentprice = (TextView) convertView
					.findViewById(R.id.tv_hpdlvitem_currprice);
			tv_distance = (TextView) convertView
					.findViewById(R.id.tv_hpdlvitem_distan);
			tv_sellcount = (TextView) convertView
					.findViewById(R.id.tv_hpdlvitem_sealnum);

		}
	}
}
