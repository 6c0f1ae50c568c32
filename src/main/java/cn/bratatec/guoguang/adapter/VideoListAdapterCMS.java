/*
 * Fills a video grid with a thumb and a title in each cell. In style 2 the description line is
 * shown; in any other style it is hidden. setDatas copies the caller's list.
 */
package cn.bratatec.guoguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratatec.guoguang.bean.MainListCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;
import cn.bratatec.xiqing.R;

import java.util.ArrayList;

/**
 * Grid cells of videos: thumb and title; style 2 adds the description.
 */
public class VideoListAdapterCMS extends BaseAdapter {

	private Context context;
	private ArrayList<MainListCMS> datas;
	/**
	 * Stays 0 unless setDatas(list, style) changes it; only the value 2 changes the cells.
	 */
	private int style;
	/** height of the views above the grid, as the hosting screen measured it */
	private int transferHeight;

	public VideoListAdapterCMS(Context context, ArrayList<MainListCMS> datas) {
		this.context = context;
		setDatas(datas);
	}

	public void setDatas(ArrayList<MainListCMS> datas) {
		// Null becomes an empty list; otherwise the list is copied, so later changes by the caller
		// do not reach the grid.
		this.datas = datas == null ? new ArrayList<MainListCMS>() : new ArrayList<MainListCMS>(datas);
	}

	public void setDatas(ArrayList<MainListCMS> datas, int style) {
		this.style = style;
		// The style is stored before the data, so the next bind already uses it.
		setDatas(datas);
	}

	public void setTransferHeight(int transferHeight) {
		this.transferHeight = transferHeight;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cms_item_video_list, parent, false);
		}
		MainListCMS item = datas.get(position);
		((TextView) convertView.findViewById(R.id.item_video_title)).setText(item.getTitle());
		TextView desc = (TextView) convertView.findViewById(R.id.item_video_desc);
		// Visibility is set in both branches because cells are recycled; otherwise a cell first
		// bound in style 2 would keep showing its description.
		if (style == 2) {
			desc.setVisibility(View.VISIBLE);
			desc.setText(item.getDescription());
		} else {
			desc.setVisibility(View.GONE);
		}
		// The thumb is loaded on every bind, which replaces the image a recycled cell held.
		XUtilsImageLoaderCMS.loadImage((ImageView) convertView.findViewById(R.id.item_video_img), item.getThumb(), context);
		return convertView;
	}
}
