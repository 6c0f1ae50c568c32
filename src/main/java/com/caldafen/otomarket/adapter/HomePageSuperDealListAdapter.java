/*
 * Fills rows of activity_homepagedeallv_item, the deal-list row layout, from
 * HomePageSupperDealList beans. getView recycles rows with a ViewHolder kept in the view tag,
 * loads the icon, and writes the name, brief, struck-through original price, current price and
 * sales count. The distance field is blanked on each bind. The holder looks up the order icon, but
 * nothing here changes its visibility, so it keeps whatever the layout gives it.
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

import com.caldafen.otomarket.bean.HomePageSupperDealList;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.List;

/**
 * 小生鲜商品布局的adapter
 */
public class HomePageSuperDealListAdapter extends BaseAdapter {

	private List<HomePageSupperDealList> list;
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Without a list and context the inflater stays null, so getView needs the other constructor.
	 */
	public HomePageSuperDealListAdapter() {
	}

	public HomePageSuperDealListAdapter(List<HomePageSupperDealList> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list, so no row is requested.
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
		// Recycled rows come back with their ViewHolder tag; only fresh rows pay for inflation and
		// lookups.
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.activity_homepagedeallv_item, viewGroup, false);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		HomePageSupperDealList hpsdl = list.get(position);
		XUtilsImageLoader.loadImage(vHolder.iv_icon, hpsdl.getIcon(), context);
		vHolder.tv_title.setText(hpsdl.getSub_name());

		vHolder.tv_brief.setText(hpsdl.getBrief());
		vHolder.tv_originprice.setText(hpsdl.getOrigin_price());//原价
		// This sets the paint's flags to the strike-through bit alone, and it is applied again on
		// every bind.
		vHolder.tv_originprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //添加中划线
		vHolder.tv_currentprice.setText(hpsdl.getCurrent_price());//现价
		// Cleared on each bind so recycled rows carry no stale distance.
		vHolder.tv_distance.setText("");// 距离
		vHolder.tv_sellcount.setText(hpsdl.getBuy_count());// 销量

		return convertView;
	}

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
			iv_icon = (ImageView) convertView.findViewById(R.id.iv_hpdlvitem_icon);
			// Looked up because the shared layout has this view, but getView never reads the
			// field.
			iv_order = (ImageView) convertView.findViewById(R.id.iv_hpdlvitem_order);
			tv_title = (TextView) convertView.findViewById(R.id.tv_hpdlvitem_title);
			tv_brief = (TextView) convertView.findViewById(R.id.tv_hpdlvitem_brief);
			tv_originprice = (TextView) convertView.findViewById(R.id.tv_hpdlvitem_origprice);
			tv_currentprice = (TextView) convertView.findViewById(R.id.tv_hpdlvitem_currprice);
			tv_distance = (TextView) convertView.findViewById(R.id.tv_hpdlvitem_distan);
			tv_sellcount = (TextView) convertView.findViewById(R.id.tv_hpdlvitem_sealnum);

		}
	}
}
