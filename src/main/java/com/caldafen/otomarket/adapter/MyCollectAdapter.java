/*
 * Binds the account's collected items to list rows. Each row shows an image, a sub-name, a name,
 * the current and original prices with a ¥ prefix, and a sold count. A view is inflated once per
 * recycled row, and its children are kept in a ViewHolderCollect tag, so later binds only reset
 * the text and the image.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean2.MyCollectItem;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.ArrayList;

/**
 * 我的账户下的我的收藏条目
 */
public class MyCollectAdapter extends BaseAdapter{
	/**
	 * Backing list. It may be null, in which case getCount reports zero rows. Replacing it through
	 * setDatas does not refresh the list by itself.
	 */
	private ArrayList<MyCollectItem> datas;
	private Context context;
	
	public MyCollectAdapter(Context context,ArrayList<MyCollectItem> datas){
		this.context=context;
		this.datas=datas;
	}
	
	public void setDatas(ArrayList<MyCollectItem> datas){
		this.datas=datas;
	}
	
	@Override
	public int getCount() {
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderCollect holder=null;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// views are looked up once; otherwise the holder stored in the tag is reused.
		if(convertView==null){
			holder=new ViewHolderCollect();
			convertView=LayoutInflater.from(context).inflate(R.layout.myaccount_collect_item, null);
			holder.icon=(ImageView) convertView.findViewById(R.id.myaccount_collect_item_icon);
			holder.subName=(TextView) convertView.findViewById(R.id.myaccount_collect_item_sub_name);//产品副名称
			holder.brief=(TextView) convertView.findViewById(R.id.myaccount_collect_item_brief);//产品名称
			holder.currentPrice=(TextView) convertView.findViewById(R.id.myaccount_collect_item_current_price);
			holder.originPrice=(TextView) convertView.findViewById(R.id.myaccount_collect_item_orign_price);
			holder.buyCount=(TextView) convertView.findViewById(R.id.myaccount_collect_item_buy_count);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolderCollect) convertView.getTag();
		}
		
		MyCollectItem item=datas.get(position);
		XUtilsImageLoader.loadImage(holder.icon, item.getIcon(), context);
		holder.subName.setText(item.getSub_name());// 子名字
		holder.brief.setText(item.getBrief());
		holder.currentPrice.setText("¥" + item.getCurrent_price()); // 当前价格
		holder.originPrice.setText("¥" + item.getOrigin_price());//原价
		holder.buyCount.setText("已售" + item.getBuy_count());
		// Applied on every bind, so a recycled row always draws the original price struck through.
		holder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置删除线
		return convertView;
	}
	
	class ViewHolderCollect{
		ImageView icon;
		TextView subName;
		TextView brief;
		TextView currentPrice;
		TextView originPrice;
		TextView buyCount;
	}
}
