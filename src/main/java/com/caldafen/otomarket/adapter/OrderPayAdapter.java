package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.ConfirmOrderActivity;
import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.bean2.OrderPayDealItem;
import com.caldafen.otomarket.bean2.OrderPayItem;
import com.caldafen.otomarket.utils.Utility;

import java.util.ArrayList;

public class OrderPayAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<OrderPayItem> datas;
	/**
	 * 1 hides pay and cancel on every row. Any other value leaves them as inflated.
	 */
	private int which;
	private OrderPayCallBack opcb;
	
	/**
	 * cancelOrder receives the row position of the order to cancel. opcb must be set through setOpcb
	 * before any cancel tap.
	 */
	public interface OrderPayCallBack {
		void cancelOrder(int position);
	}
	
	public OrderPayAdapter(Context context, ArrayList<OrderPayItem> datas, int which) {
		this.context = context;
		this.datas = datas;
		this.which = which;
	}
	
	public void setDatas(ArrayList<OrderPayItem> datas) {
		this.datas = datas;
	}
	
	/**
	 * Must run before a cancel tap; until then opcb is null.
	 */
	public void setOpcb(OrderPayCallBack opcb) {
		this.opcb = opcb;
	}
	
	@Override
	public int getCount() {
		// A null list means zero rows.
		if(datas != null && datas.size() > 0) {
			return datas.size();
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// No null check; only positions below getCount reach it.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderOrderPayItem holder;
		// Holder created once per inflated row and reused through the tag.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myaccount_order_pay_yesno_item, null);
			holder = new ViewHolderOrderPayItem();
			holder.sn = (TextView) convertView.findViewById(R.id.myaccount_order_item_sn);
			holder.dealListView = (ListView) convertView.findViewById(R.id.myaccount_order_item_deal_listView);
			holder.total_price = (TextView) convertView.findViewById(R.id.myaccount_order_item_total_price);
			holder.itemCount = (TextView) convertView.findViewById(R.id.myaccount_order_item_c);
			holder.status = (TextView) convertView.findViewById(R.id.myaccount_order_item_status);
			holder.create_time = (TextView) convertView.findViewById(R.id.myaccount_order_item_create_time);
			holder.pay = (TextView) convertView.findViewById(R.id.myaccount_order_item_pay);
			holder.cancel = (TextView) convertView.findViewById(R.id.myaccount_order_item_cancel);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolderOrderPayItem) convertView.getTag();
		}
		// A copy of the row index, because the deal list's onItemClick has its own position
		// parameter that hides the outer one.
		final int itemPosition = position;
		final OrderPayItem item = datas.get(position);
		holder.sn.setText("订单编号 : " + item.getOrder_sn());
		holder.total_price.setText("订单总价 : " + item.getTotal_price());
		holder.itemCount.setText("商品数量 : " + item.getC());
		holder.status.setText("订单状态 : " + item.getStatus());
		holder.create_time.setText("下单时间 : " + item.getCreate_time());
		
		// Only hides, never re-shows; since which is the same for every row, recycled rows stay
		// consistent.
		if(which == 1) {
			holder.pay.setVisibility(View.GONE);
			holder.cancel.setVisibility(View.GONE);
		}
		
		holder.pay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ConfirmOrderActivity.class);
				intent.putExtra("flag", "确认订单");
				intent.putExtra("source", "待付款订单");
				// Looks up datas by position when tapped, not when bound, so the id comes from
				// whatever list the adapter holds at that moment.
				intent.putExtra("id", datas.get(position).getId());
				context.startActivity(intent);
			}
		});
		
		holder.cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands over the row index. Removing the order and refreshing are up to the
				// callback.
				opcb.cancelOrder(position);
			}
		});
		
		
		ArrayList<OrderPayDealItem> d = item.getDeal_order_item();
		// A new adapter per bind so a recycled row's nested list shows this order's deals.
		OrderPayDealItemAdapter adapter = new OrderPayDealItemAdapter(context, d);
		holder.dealListView.setAdapter(adapter);
		// Called after setAdapter, so the helper works on this order's deal rows.
		Utility.setListViewHeightBasedOnChildren(holder.dealListView);
		holder.dealListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(context, GrouponDetailActivity.class);
				// Outer index from itemPosition, inner index from the tapped deal row. Both are
				// resolved against datas when tapped.
				i.putExtra("id", datas.get(itemPosition).getDeal_order_item().get(position).getDeal_id());
				i.putExtra("flag", 2);
				context.startActivity(i);
			}
		});
		return convertView;
	}
	
	class ViewHolderOrderPayItem {
		TextView sn;
		ListView dealListView;
		TextView total_price;
		TextView itemCount;
		TextView status;
		TextView create_time;
		TextView pay;
		TextView cancel;
	}
}
