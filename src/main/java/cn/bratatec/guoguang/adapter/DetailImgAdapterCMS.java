/*
 * Pages an article's images in a ViewPager; each page is a new ImageView that the image loader
 * fills from the item's URL.
 */
package cn.bratatec.guoguang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bratatec.guoguang.bean.MainDetailImgCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;

import java.util.ArrayList;

/**
 * Pages of an article's images.
 */
public class DetailImgAdapterCMS extends PagerAdapter {

	private Context context;
	private ArrayList<MainDetailImgCMS> datas;

	public DetailImgAdapterCMS(Context context, ArrayList<MainDetailImgCMS> datas) {
		this.context = context;
		// The list is kept as given; a null list gives zero pages.
		this.datas = datas;
	}

	public void setDatas(ArrayList<MainDetailImgCMS> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the ImageView itself, so matching is by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		XUtilsImageLoaderCMS.loadImage(imageView, datas.get(position).getUrl(), context);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a list passed
		// to setDatas appears in full.
		return POSITION_NONE;
	}
}
