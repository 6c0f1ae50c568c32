/*
 * Shows one of three lists, chosen by which at construction: group-purchase tickets (0), coupons
 * (1) or events (2). Each list arrives through its own setter, and getCount and getItem read only
 * the list that which selects. All three kinds share one row layout and one holder: a QR image, a
 * serial or password line, a name and an expiry line. getView fills the row from whichever item
 * type matches. The setters only swap references, so the list view shows new data only after
 * notifyDataSetChanged.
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

import com.caldafen.otomarket.bean2.MyCouponItem;
import com.caldafen.otomarket.bean2.MyEventItem;
import com.caldafen.otomarket.bean2.MyGroupPurchaseTicketItem;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.util.ArrayList;

public class MyGptCouponEventAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Fixed at construction. 0, 1 and 2 pick the ticket, coupon and event lists; any other value
	 * gives zero rows.
	 */
	private int which;
	private ArrayList<MyGroupPurchaseTicketItem> gptData;
	private ArrayList<MyCouponItem> couponData;
	private ArrayList<MyEventItem> eventData;
	
	public MyGptCouponEventAdapter(Context context, int which) {
		this.context = context;
		this.which = which;
	}
	
	/**
	 * Stores the reference only. It is read just when which is 1, and a list given to the other
	 * setters is ignored.
	 */
	public void setCouponData(ArrayList<MyCouponItem> couponData) {
		this.couponData = couponData;
	}
	
	public void setGptData(ArrayList<MyGroupPurchaseTicketItem> gptData) {
		this.gptData = gptData;
	}
	
	public void setEventData(ArrayList<MyEventItem> eventData) {
		this.eventData = eventData;
	}
	
	
	@Override
	public int getCount() {
		// A null or empty selected list yields 0 rows, so getItem and getView are not asked for
		// any position.
		if(which == 0 && gptData != null && gptData.size() > 0) {
			return gptData.size();
		}else if(which == 1 && couponData != null && couponData.size() > 0) {
			return couponData.size();
		}else if(which == 2 && eventData != null && eventData.size() > 0) {
			return eventData.size();
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// No null check here: it relies on getCount having returned a positive size for the
		// selected list, which means that list is set.
		if(which == 0) {
			return gptData.get(position);
		}else if(which == 1) {
			return couponData.get(position);
		}else if(which == 2) {
			return eventData.get(position);
		}else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderMyGroupPurchaseTicket holder;
		// The holder keeps the four looked-up views on the row, so findViewById runs once per
		// inflated row, not on every scroll.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myaccount_grouppurchaseticketfrag_item, null);
			holder = new ViewHolderMyGroupPurchaseTicket();
			holder.qrcode = (ImageView) convertView.findViewById(R.id.myaccount_grouppurchaseticketfrag_item_qrcode);
			holder.password = (TextView) convertView.findViewById(R.id.myaccount_grouppurchaseticketfrag_item_password);
			holder.name = (TextView) convertView.findViewById(R.id.myaccount_grouppurchaseticketfrag_item_name);
			holder.end_time = (TextView) convertView.findViewById(R.id.myaccount_grouppurchaseticketfrag_item_endtime);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolderMyGroupPurchaseTicket) convertView.getTag();
		}
		// Each branch rewrites all four views, so a recycled row keeps no text or image from the
		// position it showed before.
		if(which == 0) {
			MyGroupPurchaseTicketItem item = gptData.get(position);
			XUtilsImageLoader.loadImage(holder.qrcode, item.getQrcode(), context);
			holder.password.setText("密码 : " + item.getPassword());
			holder.name.setText(item.getName());
			holder.end_time.setText("过期时间 : " + item.getEnd_time());
		}else if(which == 1) {
			MyCouponItem item = couponData.get(position);
			XUtilsImageLoader.loadImage(holder.qrcode, item.getQrcode(), context);
			// Coupons and events put their serial number in the slot that tickets use for a
			// password.
			holder.password.setText("序列号 : " + item.getYouhui_sn());
			holder.name.setText(item.getName());
			holder.end_time.setText("过期时间 : " + item.getExpire_time());
		}else if(which == 2) {
			MyEventItem item = eventData.get(position);
			XUtilsImageLoader.loadImage(holder.qrcode, item.getQrcode(), context);
			holder.password.setText("序列号 : " + item.getEvent_sn());
			holder.name.setText(item.getName());
			holder.end_time.setText("过期时间 : " + item.getEvent_end_time());
		}
		return convertView;
	}
	
	class ViewHolderMyGroupPurchaseTicket {
		ImageView qrcode;
		TextView password;
		TextView name;
		TextView end_time;
	}
}
