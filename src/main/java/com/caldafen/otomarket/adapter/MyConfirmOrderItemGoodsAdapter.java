/*
 * Supplies the rows of the goods list nested in the order confirmation row. Each cart item shows
 * an image, a sub-name, a quantity, a unit price and a total price. Rows are recycled through a
 * ViewHolderConfirmOrderGoods kept in the view tag, and the parent order adapter creates a new
 * instance of this adapter each time it rebuilds its row.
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

import com.caldafen.otomarket.bean2.MyShoppingCartItem;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.ArrayList;

/**
 * 商品单品确认订单条目
 */
public class MyConfirmOrderItemGoodsAdapter extends BaseAdapter {
	private ArrayList<MyShoppingCartItem> datas;
	private Context context;
	
	public MyConfirmOrderItemGoodsAdapter(Context context,ArrayList<MyShoppingCartItem> datas) {
		this.context = context;
		this.datas=datas;
	}
	
	public void setDatas(ArrayList<MyShoppingCartItem> datas){
		this.datas=datas;
	}
	
	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		return datas==null || datas.size()<=0?0:datas.size();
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
		ViewHolderConfirmOrderGoods holder = null;
		MyShoppingCartItem item=datas.get(position);
		if (convertView == null) {
			holder = new ViewHolderConfirmOrderGoods();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myaccount_confirmorder_item_goods_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.myaccount_confirmorder_item_goods_item_icon);
			holder.subName = (TextView) convertView
					.findViewById(R.id.myaccount_confirmorder_item_goods_item_sub_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.myaccount_confirmorder_item_goods_item_number);
			holder.unitPrice= (TextView) convertView
					.findViewById(R.id.myaccount_confirmorder_item_goods_item_unit_price);
			holder.totalPrice= (TextView) convertView
					.findViewById(R.id.myaccount_confirmorder_item_goods_item_total_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderConfirmOrderGoods) convertView.getTag();
		}

		// Every field is reset on each bind, because a recycled row still holds the previous
		// item's values.
		XUtilsImageLoader.loadImage(holder.icon, item.getIcon(), context);
		holder.subName.setText(item.getSub_name());
		holder.number.setText("数量: "+item.getNumber());
		// Prices are shown as the item's getters return them, with a ¥ prefix. No formatting or
		// totalling happens here, so the total is not computed from quantity times unit price.
		holder.unitPrice.setText("¥"+item.getUnit_price());
		holder.totalPrice.setText("¥"+item.getTotal_price());
		System.out.println("goods....");
		return convertView;
	}

	class ViewHolderConfirmOrderGoods {
		ImageView icon;
		TextView subName;
		TextView number;
		TextView unitPrice;
		TextView totalPrice;
	}
}
