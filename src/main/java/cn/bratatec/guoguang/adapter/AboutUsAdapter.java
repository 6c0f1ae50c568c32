/*
 * Feeds the about screen's list with one row per AboutUsItemCMS, showing its name and filling the
 * value cell only on the version row.
 */
package cn.bratatec.guoguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bratatec.guoguang.bean.AboutUsItemCMS;
import cn.bratatec.xiqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the about screen: each entry's name; the version row also shows the newest version.
 */
public class AboutUsAdapter extends BaseAdapter {

	private Context context;
	private List<AboutUsItemCMS> datas;

	public AboutUsAdapter(Context context, List<AboutUsItemCMS> datas) {
		this.context = context;
		setDatas(datas);
	}

	public void setDatas(List<AboutUsItemCMS> datas) {
		// A null list becomes an empty one, so getCount cannot fail. A non-null list is kept as
		// given, not copied, so later changes to it show once the adapter is notified.
		this.datas = datas == null ? new ArrayList<AboutUsItemCMS>() : datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public AboutUsItemCMS getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as they are, so both text fields are set on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.cms_item_about_us, parent, false);
		}
		AboutUsItemCMS item = datas.get(position);
		((TextView) convertView.findViewById(R.id.item_about_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.item_about_value)).setText(
				"version".equals(item.getEnglist()) ? "V" + item.getValue() : "");
		return convertView;
	}
}
