/*
 * Lists a merchant's other branches, one two-line row per entry with the name on top and the
 * address below, recycling rows through a ViewHolder.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean.HomePageSupperList;

import java.util.ArrayList;

/**
 * 门店详情里的其他分店：名称和地址
 */
public class MerchantItemOtherSupplierListAdapter extends BaseAdapter {

	private ArrayList<HomePageSupperList> list;
	private Context context;

	public MerchantItemOtherSupplierListAdapter(ArrayList<HomePageSupperList> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position stands in for the id, as entries carry no stable key here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when none can be recycled; the holder tag spares reused rows the
		// view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.market_two_line_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_market_item_title);
			holder.sub = (TextView) convertView.findViewById(R.id.tv_market_item_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomePageSupperList item = list.get(position);
		// Both texts are set on every bind, so a recycled row never keeps another branch's name or
		// address.
		holder.title.setText(item.getName());
		holder.sub.setText(item.getAddress());
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView sub;
	}
}
