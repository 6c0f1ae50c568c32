/*
 * Shows HomePageSupperList beans as merchant rows of activity_merchantitemlv_item. getView reuses
 * rows through a ViewHolder in the view tag, loads the preview image, and sets the name, address
 * and a rating bar whose progress comes from the first character of avg_point. The distance text
 * is cleared on every bind.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean.HomePageSupperList;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.List;

public class MerchantItemListAdapter extends BaseAdapter {

	private List<HomePageSupperList> list;
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Leaves layoutInflater null, so only adapters built with a list and context can create rows.
	 */
	public MerchantItemListAdapter() {
	}

	public MerchantItemListAdapter(List<HomePageSupperList> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows.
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
		// A new row is inflated and tagged with its holder; recycled rows reuse that holder.
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.activity_merchantitemlv_item, viewGroup, false);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		HomePageSupperList hpsl = list.get(position);
		XUtilsImageLoader.loadImage(vHolder.iv_icon, hpsl.getPreview(), context);
		vHolder.tv_title.setText(hpsl.getName());
		// An empty or null rating shows no stars (the row may be recycled).
		if (!TextUtils.isEmpty(hpsl.getAvg_point())) {
			// Only the first character is parsed, so "4.5" becomes 4 and sets progress to 4; a
			// first character that is not a digit throws a NumberFormatException.
			vHolder.rb_grade.setProgress(Integer.parseInt(hpsl.getAvg_point().substring(0, 1)));
		} else {
			vHolder.rb_grade.setProgress(0);
		}
		vHolder.tv_addr.setText(hpsl.getAddress());
		// Distance is blanked so recycled rows show no old value.
		vHolder.tv_distance.setText("");

		return convertView;
	}

	/**
	 * Caches the child views of a merchant row, including the rating bar.
	 */
	class ViewHolder {
		private ImageView iv_icon;
		private RatingBar rb_grade;
		private TextView tv_title;
		private TextView tv_distance;
		private TextView tv_addr;

		public ViewHolder(View convertView) {
			iv_icon = (ImageView) convertView.findViewById(R.id.iv_milvitem_icon);
			rb_grade = (RatingBar) convertView.findViewById(R.id.ratingbar_milvitem_grade);
			tv_title = (TextView) convertView.findViewById(R.id.tv_milvitem_title);
			tv_distance = (TextView) convertView.findViewById(R.id.tv_milvitem_distan);
			tv_addr = (TextView) convertView.findViewById(R.id.tv_milvitem_addr);

		}
	}
}
