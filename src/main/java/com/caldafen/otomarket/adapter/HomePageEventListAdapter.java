/*
 * Shows HomePageEventList beans in a ListView, reusing activity_homepageyouhuilv_item, the same
 * row layout as the youhui list. getView recycles rows through a tagged ViewHolder, hides the
 * download-count text that this list does not use, and builds the display strings from the bean's
 * fields.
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

import com.caldafen.otomarket.bean.HomePageEventList;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.List;

public class HomePageEventListAdapter extends BaseAdapter {

	private List<HomePageEventList> list;
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Leaves layoutInflater null, so getView works only after the two-argument constructor.
	 */
	public HomePageEventListAdapter() {
	}

	public HomePageEventListAdapter(List<HomePageEventList> list,
			Context context) {
		super();
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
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
		// Inflates only when there is no row to recycle, then keeps the cached holder as the
		// view's tag.
		if (null == convertView) {
			convertView = layoutInflater.inflate(
					R.layout.activity_homepageyouhuilv_item, viewGroup, false);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		HomePageEventList hpel = list.get(position);
		vHolder.tv_downnum.setVisibility(View.GONE);// 下载次数隐藏了  与优惠列表通用
		XUtilsImageLoader.loadImage(vHolder.iv_icon, hpel.getIcon(), context);
		vHolder.tv_title.setText(hpel.getName());
		// String concatenation turns the count into text; a count of 12 gives "12人报名", and a null
		// count gives "null人报名".
		vHolder.tv_brief.setText(hpel.getSubmit_count() + "人报名");
		// Shows the bean's preformatted remaining time after the label, without parsing it.
		vHolder.tv_time.setText("剩余时间：" + hpel.getSheng_time_format());
		// The unit is appended to the raw value, so a distance of 1.5 shows as "1.5km".
		vHolder.tv_distance.setText(hpel.getDistance() + "km");
		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated.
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
