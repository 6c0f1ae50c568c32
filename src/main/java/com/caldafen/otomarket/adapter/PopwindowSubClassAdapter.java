/*
 * Lists the sub-categories of one category in the filter popup, one market_text_item row per
 * PopwindowClassResource.SubResource showing its name. The list usually comes from a parent
 * category's getBcate_type, which may be null, and getCount treats null as empty.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean.PopwindowClassResource;

import java.util.List;

/**
 * 筛选弹窗的二级分类列表
 */
public class PopwindowSubClassAdapter extends BaseAdapter {

	private List<PopwindowClassResource.SubResource> list;
	private Context context;

	public PopwindowSubClassAdapter(List<PopwindowClassResource.SubResource> list, Context context) {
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
		// Returns the SubResource, whose id and cate_id stay available to the caller.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.market_text_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_market_text_item);
		// Only the name is shown; reused rows are simply relabelled.
		tv.setText(list.get(position).getName());
		return convertView;
	}
}
