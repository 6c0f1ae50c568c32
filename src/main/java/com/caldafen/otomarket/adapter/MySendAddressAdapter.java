package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean2.Consignee;

import java.util.ArrayList;

public class MySendAddressAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Consignee> datas;
	/**
	 * 0 hides the row image. Other values leave it as the layout inflates it.
	 */
	private int which;
	
	public MySendAddressAdapter(Context context, ArrayList<Consignee> datas, int which) {
		this.context = context;
		this.datas = datas;
		this.which = which;
	}
	
	public void setDatas(ArrayList<Consignee> datas) {
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as no rows.
		if(datas != null && datas.size() > 0) {
			return datas.size();
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Assumes datas is non-null; only positions below getCount are requested.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderSendAddress holder;
		// Holder built once per new row and read back from the tag on reuse.
		if(convertView == null) {
			holder = new ViewHolderSendAddress();
			convertView = LayoutInflater.from(context).inflate(R.layout.myaccount_sendaddress_item, null);
			holder.consignee = (TextView) convertView.findViewById(R.id.myaccount_sendaddress_item_consignee);
			holder.mobile = (TextView) convertView.findViewById(R.id.myaccount_sendaddress_item_mobile);
			holder.defaultChoose = (TextView) convertView.findViewById(R.id.myaccount_sendaddress_item_default);
			holder.address = (TextView) convertView.findViewById(R.id.myaccount_sendaddress_item_address);
			holder.img = (ImageView) convertView.findViewById(R.id.myaccount_sendaddress_item_img);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolderSendAddress) convertView.getTag();
		}
		Consignee item = datas.get(position);
		holder.consignee.setText(item.getConsignee());
		holder.mobile.setText(item.getMobile());
		// Four levels joined by single spaces, e.g. "A B C D". A null level prints as "null"
		// through string concatenation.
		holder.address.setText(item.getRegion_lv1_name() + " " + item.getRegion_lv2_name() + " " + item.getRegion_lv3_name()+ " " + item.getRegion_lv4_name());
		// is_default is compared as the string "1" and must not be null. Other rows clear the
		// marker, since the row may be recycled.
		if(item.getIs_default().equals("1")) {
			holder.defaultChoose.setText("[默认]");
		} else {
			holder.defaultChoose.setText("");
		}
		// It hides the image but never shows it again. Because which is the same for every row,
		// recycled rows still all match.
		if(which == 0) {
			holder.img.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolderSendAddress {
		TextView consignee;
		TextView mobile;
		TextView defaultChoose;
		TextView address;
		ImageView img;
	}
}
