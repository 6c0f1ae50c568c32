/*
 * Renders HomepageIntegral beans as rows of activity_integrallv_item. getView reuses rows through
 * a ViewHolder kept as the view tag, loads the icon through XUtilsImageLoader, and shows the name,
 * brief, point price and exchange count. Price and count are built by appending fixed text to the
 * bean values.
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

import com.caldafen.otomarket.bean.HomepageIntegral;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.List;

/**
 * 积分商品的adapter
 */
public class IntegralListAdapter extends BaseAdapter {

	private List<HomepageIntegral> list;
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * The inflater stays null with this constructor, so getView requires the list-and-context one.
	 */
	public IntegralListAdapter() {
	}

	public IntegralListAdapter(List<HomepageIntegral> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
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
		// Inflation and lookups happen only for new rows; recycled rows reuse the tagged holder.
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.activity_integrallv_item, viewGroup, false);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		HomepageIntegral hpi = list.get(position);
		XUtilsImageLoader.loadImage(vHolder.iv_icon, hpi.getIcon(), context);
		vHolder.tv_title.setText(hpi.getSub_name());
		vHolder.tv_brief.setText(hpi.getBrief());
		// The price is shown in points, so a deal score of 200 appears as "200积分".
		vHolder.tv_currentprice.setText(hpi.getDeal_score() + "积分");// 现价积分
		// The count follows the fixed prefix, so a buy count of 8 shows as "以兑换8".
		vHolder.tv_sellcount.setText("以兑换" + hpi.getBuy_count());// 兑换次数

		return convertView;
	}

	/**
	 * Holds the five child views found once per inflated row.
	 */
	class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_title;
		private TextView tv_brief;
		private TextView tv_currentprice;
		private TextView tv_sellcount;

		public ViewHolder(View convertView) {
			iv_icon = (ImageView) convertView.findViewById(R.id.iv_integralitem_icon);
			tv_title = (TextView) convertView.findViewById(R.id.tv_integralitem_title);
			tv_brief = (TextView) convertView.findViewById(R.id.tv_integralitem_brief);
			tv_currentprice = (TextView) convertView.findViewById(R.id.tv_integralitem_currprice);
			tv_sellcount = (TextView) convertView.findViewById(R.id.tv_integralitem_sealnum);

		}
	}
}
