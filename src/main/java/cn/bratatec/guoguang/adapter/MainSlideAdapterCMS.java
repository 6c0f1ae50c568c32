/*
 * Turns slides into ViewPager pages, each an ImageView stretched to fill and loaded from the
 * slide's image URL. A tap goes one of two ways, depending on the isAd flag. Ad slides hand their
 * type, relid, showid, link and title to AdUtils.handle. Other slides open DetailActivityCMS with
 * the slide's id, catid and model, using the title as the bar title.
 */
package cn.bratatec.guoguang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.bean.MainSlideCMS;
import cn.bratatec.guoguang.utils.AdUtils;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;

import java.util.ArrayList;

/**
 * Slide pages. A tap on an ad slide (setAd(true), the home screens) is routed through AdUtils;
 * on a column's slide it opens the slide's article.
 */
public class MainSlideAdapterCMS extends PagerAdapter {

	private Context context;
	private ArrayList<MainSlideCMS> datas;
	/**
	 * False by default, so slides open articles unless setAd(true) is called.
	 */
	private boolean isAd;

	public MainSlideAdapterCMS(Context context, ArrayList<MainSlideCMS> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}

	public void setDatas(ArrayList<MainSlideCMS> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Final so the click listener keeps this page's slide.
		final MainSlideCMS slide = datas.get(position);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		XUtilsImageLoaderCMS.loadImage(imageView, slide.getImg(), context);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSlideClick(slide);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	private void onSlideClick(MainSlideCMS slide) {
		if (isAd) {
			// An ad slide whose type is null does nothing when tapped.
			if (slide.getType() != null) {
				AdUtils.handle(context, slide.getType(), slide.getRelid(), slide.getShowid(), slide.getLinkurl(), slide.getTitle());
			}
		} else if (!TextUtils.isEmpty(slide.getId())) {
			Intent intent = new Intent(context, DetailActivityCMS.class);
			intent.putExtra("id", slide.getId());
			intent.putExtra("catid", slide.getCatid());
			intent.putExtra("model", slide.getModel());
			intent.putExtra("catname", slide.getTitle());
			context.startActivity(intent);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** New data rebuilds every page. */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every page be destroyed and rebuilt, so new data from setDatas shows
		// after notifyDataSetChanged.
		return POSITION_NONE;
	}
}
