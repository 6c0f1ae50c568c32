/*
 * Binds a list of order line items to list rows, each showing an image, a name, a quantity line
 * and two prices. Every call reads the shared datas list, so a list passed to setDatas is what
 * later rows show. Row views are reused, and a holder stored as each view's tag caches the child
 * views.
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

import com.caldafen.otomarket.bean2.OrderPayDealItem;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.ArrayList;

/**
 * 已付款、拒绝支付、未付款订单详情里面的订单条目Adapter
 */
public class OrderPayDealItemAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null; getCount then reports zero rows, so the list asks for no item or view.
	 */
	private ArrayList<OrderPayDealItem> datas;
	
	
	public OrderPayDealItemAdapter(Context context,
			ArrayList<OrderPayDealItem> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}
	public void setDatas(ArrayList<OrderPayDealItem> datas) {
		this.datas = datas;
	}
	@Override
	public int getCount() {
		if(datas!=null&&datas.size()>0) {
			return datas.size();
		}else {
			
			return 0;
		}
		
	}
	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids shift when items are inserted or removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderOrderDealItem holder=null;
		// No reusable row exists yet, so the layout is inflated and its children are looked up
		// once into a holder.
		if(convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.myaccount_order_pay_yesno_item_deal_item, null);
			holder=new ViewHolderOrderDealItem();
			
			holder.dealIcon=(ImageView)convertView.findViewById(R.id.myaccount_order_item_deal_icon);
			holder.subName=(TextView)convertView.findViewById(R.id.myaccount_order_item_deal_sub_name);
			holder.number=(TextView)convertView.findViewById(R.id.myaccount_order_item_deal_number);
			holder.unitPrice=(TextView)convertView.findViewById(R.id.myaccount_order_item_deal_unit_price);
			holder.totalPrice=(TextView)convertView.findViewById(R.id.myaccount_order_item_deal_total_price);
			
			
			convertView.setTag(holder);
		}else {
			// A recycled row already carries its holder, so the lookups are skipped.
			holder=(ViewHolderOrderDealItem)convertView.getTag();
		}
		
		
		OrderPayDealItem item=datas.get(position);
		XUtilsImageLoader.loadImage(holder.dealIcon, item.getDeal_icon(), context);
		holder.subName.setText(item.getSub_name());
		// A number of 3 shows as "数量 : 3".
		holder.number.setText("数量 : "+item.getNumber());
		// Appending an empty string hands setText text, even if the getter returns a number.
		holder.unitPrice.setText(item.getUnit_price()+"");
		holder.totalPrice.setText(item.getTotal_price()+"");
		
		return convertView;
	}
	
	class ViewHolderOrderDealItem{
		ImageView dealIcon;
		TextView subName;
		TextView number;
		TextView unitPrice;
		TextView totalPrice;
		
	}

}
