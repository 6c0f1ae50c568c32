/*
 * Lists payment methods as radio buttons, one per Payment, and keeps a single selection by index
 * in lastSelectedIndex. A tap records the index, redraws the list so that only that row is
 * checked, then reports the position, the parsed id and the name through PayTypeCallBack.
 */
package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean2.Payment;

import java.util.ArrayList;

/**
 * 支付方式选择的适配器
 */
public class MyConfirmOrderItemPayTypeAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Payment> datas;
	private PayTypeCallBack ptcb;
	/**
	 * Index of the checked row; the starting value of -1 checks none. setLastSelectedIndex can
	 * preselect a row.
	 */
	private int lastSelectedIndex=-1; //上次选择的
	
	
	
	public void setPtcb(PayTypeCallBack ptcb) {
		this.ptcb = ptcb;
	}

	public void setDatas(ArrayList<Payment> datas){
		this.datas=datas;
	}
	
	public MyConfirmOrderItemPayTypeAdapter(Context context,ArrayList<Payment> datas){
		this.context=context;
		this.datas=datas;
	}
	
	
	public void setLastSelectedIndex(int lastSelectedIndex) {
		this.lastSelectedIndex = lastSelectedIndex;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderConfirmOrderPayType holder=null;
		if(convertView==null){
			holder=new ViewHolderConfirmOrderPayType();
			convertView=LayoutInflater.from(context).inflate(R.layout.myaccount_confirmorder_paytype_item, null);
			holder.rb=(RadioButton) convertView.findViewById(R.id.myaccount_paytype_item_pay);//支付方式
			convertView.setTag(holder);
		}else {
			holder=(ViewHolderConfirmOrderPayType) convertView.getTag();
		}
		
		final Payment item=datas.get(position);
		holder.rb.setText(item.getName()); //支付名称
		// The listener is set on every bind so that it captures this row's position and item
		// rather than those of the row that used the view before. ptcb must be set before any row
		// is tapped.
		holder.rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lastSelectedIndex=position;
				notifyDataSetChanged();
				ptcb.setPaymentId(position, Integer.parseInt(item.getId())); //item是position对应的
				ptcb.setPaymentName(item.getName());
			}
		});
		
		// Both branches are needed because recycled views keep their old checked state. With three
		// payments and lastSelectedIndex 1, only row 1 ends up checked.
		if(lastSelectedIndex==position){
			holder.rb.setChecked(true);
		}else {
			holder.rb.setChecked(false);
		}
		return convertView;
	}
	
	class ViewHolderConfirmOrderPayType{
		RadioButton rb;
	}
	
	
	public interface PayTypeCallBack {
		public void setPaymentId(int position,int id);
		public void setPaymentName(String name);
	}
}
