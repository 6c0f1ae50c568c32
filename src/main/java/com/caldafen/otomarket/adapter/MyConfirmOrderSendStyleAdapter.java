/*
 * Shows the delivery options offered when confirming an order, one market_text_item row per
 * Delivery carrying only its name. The list is fixed at construction; there is no setter, so new
 * data needs a new adapter.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean2.Delivery;

import java.util.ArrayList;

/**
 * 确认订单时选择的配送方式列表
 */
public class MyConfirmOrderSendStyleAdapter extends BaseAdapter {

	private ArrayList<Delivery> list;
	private Context context;

	public MyConfirmOrderSendStyleAdapter(Context context, ArrayList<Delivery> list) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// 数据还没有返回时list为null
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
		if (convertView == null) {
			// Only a null convertView inflates a row; a recycled row keeps its layout and only its
			// text is reset below.
			convertView = LayoutInflater.from(context).inflate(R.layout.market_text_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_market_text_item);
		// Only the name is shown; the Delivery id stays on the item that getItem returns.
		tv.setText(list.get(position).getName());
		return convertView;
	}
}
