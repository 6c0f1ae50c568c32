/*
 * Lists comments with user name, time and content. A time made only of digits is read as Unix
 * seconds and formatted to the minute; any other text shows as given.
 */
package cn.bratatec.guoguang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bratatec.guoguang.bean.CommentItemCMS;
import cn.bratatec.xiqing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Rows of an article's comments: who, when and what.
 */
public class CommentAdapterCMS extends BaseAdapter {

	private Context context;
	private ArrayList<CommentItemCMS> datas;
	private final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Matched against the whole string, so "-5" or "2016-05-01" is left as plain text.
	 */
	private static final Pattern DIGITS = Pattern.compile("[0-9]+");

	public CommentAdapterCMS(Context context, ArrayList<CommentItemCMS> datas) {
		this.context = context;
		setDatas(datas);
	}

	public void setDatas(ArrayList<CommentItemCMS> datas) {
		// Copies the list, so later changes to the caller's list do not reach the adapter until
		// setDatas is called again.
		this.datas = datas == null ? new ArrayList<CommentItemCMS>() : new ArrayList<CommentItemCMS>(datas);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public CommentItemCMS getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cms_item_comment, parent, false);
		}
		CommentItemCMS item = datas.get(position);
		((TextView) convertView.findViewById(R.id.item_comment_name)).setText(item.getUsername());
		String time = item.getCreat_at();
		// For example, "1462060800" is multiplied by 1000 to get milliseconds, in long arithmetic
		// because parseLong returns a long. It is then shown as yyyy-MM-dd HH:mm in the device's
		// time zone. A null or empty time is set as it is.
		if (!TextUtils.isEmpty(time) && DIGITS.matcher(time).matches()) {
			time = minuteFormat.format(new Date(1000 * Long.parseLong(time)));
		}
		((TextView) convertView.findViewById(R.id.item_comment_time)).setText(time);
		((TextView) convertView.findViewById(R.id.item_comment_content)).setText(item.getContent());
		return convertView;
	}
}
