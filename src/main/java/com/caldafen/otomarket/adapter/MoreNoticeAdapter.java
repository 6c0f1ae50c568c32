/*
 * Fills a list view with notices. Each row inflates market_two_line_item and shows the notice
 * title on the first line and its creation time on the second. A ViewHolder tagged onto each new
 * row keeps its two TextViews, so recycled rows skip the lookups. setDatas swaps the backing list,
 * and getCount and getView read the new list on the next refresh.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean2.NoticeItem;

import java.util.ArrayList;

/**
 * 公告列表：标题和时间
 */
public class MoreNoticeAdapter extends BaseAdapter {

	private ArrayList<NoticeItem> list;
	private Context context;

	public MoreNoticeAdapter(Context context, ArrayList<NoticeItem> list) {
		super();
		this.list = list;
		this.context = context;
	}

	/**
	 * 只替换数据，调用者随后调用notifyDataSetChanged
	 */
	public void setDatas(ArrayList<NoticeItem> list) {
		// Keeps the caller's list object itself, not a copy, so later edits to that list also
		// appear after a refresh.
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
		// The position doubles as the id, so an item's id shifts when rows before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding it, because a list view adds its rows itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.market_two_line_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_market_item_title);
			holder.sub = (TextView) convertView.findViewById(R.id.tv_market_item_sub);
			convertView.setTag(holder);
		} else {
			// A recycled row was built by this method, so its tag is always a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeItem item = list.get(position);
		holder.title.setText(item.getTitle());
		holder.sub.setText(item.getCreate_time());
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView sub;
	}
}
