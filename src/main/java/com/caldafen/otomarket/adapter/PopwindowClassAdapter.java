/*
 * Lists the top-level categories of the filter popup, one market_text_item row per
 * PopwindowClassResource name. The row whose position equals selectItem gets the selected colour.
 * setSelectItem only stores the index, so the highlight changes once the list view redraws its
 * rows.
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
 * 筛选弹窗的一级分类列表，选中的一行高亮
 */
public class PopwindowClassAdapter extends BaseAdapter {

	private List<PopwindowClassResource> list;
	private Context context;
	/**
	 * Row positions start at 0, so -1 highlights no row.
	 */
	private int selectItem = -1;// 选中的一行

	public PopwindowClassAdapter(List<PopwindowClassResource> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	/**
	 * 设置选中的一行，调用者随后刷新列表
	 */
	public void setSelectItem(int selectItem) {
		// Any int is accepted; a value outside 0 to getCount()-1 leaves every row white.
		this.selectItem = selectItem;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.market_text_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_market_text_item);
		tv.setText(list.get(position).getName());
		// The background is set on both branches because a recycled row keeps its old colour. For
		// example, with selectItem 2, row 2 gets market_item_selected and every other row gets
		// white.
		convertView.setBackgroundResource(position == selectItem ? R.color.market_item_selected : R.color.white);
		return convertView;
	}
}
