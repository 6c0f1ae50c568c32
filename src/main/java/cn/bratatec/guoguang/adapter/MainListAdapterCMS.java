/*
 * Feeds news lists in one of three styles, chosen through setDatas(list, style). Style 1 inflates
 * the head layout, and the other styles share the normal layout. The desc field shows the
 * description in style 2 and otherwise the date and hit count built by info. Rows are reused
 * through a ViewHolder stored as the view's tag.
 */
package cn.bratatec.guoguang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratatec.guoguang.bean.MainListCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;
import cn.bratatec.xiqing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rows of news items. Style 0: thumb, title, date and hits; 1: head rows, a wide image under its
 * title; 2: thumb, title and description (videos).
 */
public class MainListAdapterCMS extends BaseAdapter {

	private Context context;
	private List<MainListCMS> datas;
	/**
	 * Stays 0 unless the two-argument setDatas changes it; it picks the row layout and what desc
	 * shows.
	 */
	private int style;
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final Pattern DIGITS = Pattern.compile("[0-9]+");

	public MainListAdapterCMS(Context context, List<MainListCMS> datas) {
		this.context = context;
		setDatas(datas);
	}

	/**
	 * Keeps a copy, so a caller may pass a subList of a list it goes on growing.
	 */
	public void setDatas(List<MainListCMS> datas) {
		this.datas = datas == null ? new ArrayList<MainListCMS>() : new ArrayList<MainListCMS>(datas);
	}

	public void setDatas(List<MainListCMS> datas, int style) {
		this.style = style;
		// The style is stored before the data, so the next getView already uses it.
		setDatas(datas);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public MainListCMS getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					style == 1 ? R.layout.cms_item_main_list_head : R.layout.cms_item_main_list, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_main_list_img);
			holder.title = (TextView) convertView.findViewById(R.id.item_main_list_title);
			holder.desc = (TextView) convertView.findViewById(R.id.item_main_list_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainListCMS item = datas.get(position);
		holder.title.setText(item.getTitle());
		if (style == 2) {
			holder.desc.setText(item.getDescription());
		} else {
			holder.desc.setText(info(item));
		}
		// The thumb is loaded on every bind, so a recycled row's image is replaced for the new
		// item.
		XUtilsImageLoaderCMS.loadImage(holder.img, item.getThumb(), context);
		return convertView;
	}

	/** "2016-05-01  12点击": addtime in seconds is shown as a date, other text as it is. */
	private String info(MainListCMS item) {
		StringBuilder sb = new StringBuilder();
		String addtime = item.getAddtime();
		if (!TextUtils.isEmpty(addtime)) {
			// For example, addtime "1462060800" becomes a yyyy-MM-dd date in the device's time
			// zone, while any non-digit text is appended unchanged.
			if (DIGITS.matcher(addtime).matches()) {
				sb.append(dayFormat.format(new Date(1000 * Long.parseLong(addtime))));
			} else {
				sb.append(addtime);
			}
		}
		// Empty hits add nothing. With no addtime, the text starts with the two spaces, as in "
		// 12点击"; with neither value, the result is empty.
		if (!TextUtils.isEmpty(item.getHits())) {
			sb.append("  ").append(item.getHits()).append("点击");
		}
		return sb.toString();
	}

	private static class ViewHolder {
		ImageView img;
		TextView title, desc;
	}
}
