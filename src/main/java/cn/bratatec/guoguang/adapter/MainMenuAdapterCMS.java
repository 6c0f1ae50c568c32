/*
 * Fills a grid with one cell per column, showing the column's title and loading its image through
 * the image loader.
 */
package cn.bratatec.guoguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratatec.guoguang.bean.MainMenuCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;
import cn.bratatec.xiqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of the columns: the column's image and title.
 */
public class MainMenuAdapterCMS extends BaseAdapter {

	private Context context;
	private List<MainMenuCMS> datas;

	public MainMenuAdapterCMS(Context context, List<MainMenuCMS> datas) {
		this.context = context;
		setDatas(datas);
	}

	public void setDatas(List<MainMenuCMS> datas) {
		// Null becomes an empty list; otherwise the caller's list is kept, not copied, so the grid
		// shows later changes to it once notified.
		this.datas = datas == null ? new ArrayList<MainMenuCMS>() : datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public MainMenuCMS getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// There is no holder, so each bind looks both views up again in the reused cell.
			convertView = LayoutInflater.from(context).inflate(R.layout.cms_item_main_menu, parent, false);
		}
		MainMenuCMS menu = datas.get(position);
		((TextView) convertView.findViewById(R.id.item_menu_title)).setText(menu.getTitle());
		// The image is loaded on every bind, which replaces what a recycled cell showed.
		XUtilsImageLoaderCMS.loadImage((ImageView) convertView.findViewById(R.id.item_menu_img), menu.getImage(), context);
		return convertView;
	}
}
