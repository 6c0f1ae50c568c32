/*
 * Shows the supported stores in a list, one two-line row each. The store name goes on the first
 * line, and the address label, address, two spaces, phone label and phone go on the second. Each
 * inflated row carries a ViewHolder tag holding its two TextViews, which getView reads back when
 * the row is recycled.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean.SupperLocation;

import java.util.List;

/**
 * 团购、优惠券详情里支持的门店：名称、地址和电话
 */
public class SupperLocationAdapter extends BaseAdapter {

	private List<SupperLocation> list;
	private Context context;

	public SupperLocationAdapter(List<SupperLocation> list, Context context) {
		super();
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The parent gives the row its layout params; attachToRoot is false because the list
			// view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.market_two_line_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_market_item_title);
			holder.sub = (TextView) convertView.findViewById(R.id.tv_market_item_sub);
			convertView.setTag(holder);
		} else {
			// The tag was set when this adapter inflated the row, so it is always a ViewHolder
			// here.
			holder = (ViewHolder) convertView.getTag();
		}
		SupperLocation item = list.get(position);
		holder.title.setText(item.getName());
		// For example, address "1 Main Rd" and tel "5550100" give the address label, "1 Main Rd",
		// two spaces, the phone label and "5550100"; a null part appears as the text null.
		holder.sub.setText("地址：" + item.getAddress() + "  电话：" + item.getTel());
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView sub;
	}
}
