/*
 * Builds the single row of the order confirmation screen: consignee address, delivery method,
 * voucher, buyer's message and a submit button, plus three nested lists for goods, payment types
 * and costs. getView rebuilds the whole row on each call from the order and this adapter's own
 * fields, and onClick opens the matching chooser or dialog. Choices the user makes are kept in
 * fields so that a rebuild shows them again, and each choice is passed to the screen through
 * ConfirmOrderCallBack. setDatas and setCocb must both be called before the row is drawn, because
 * getView reads the order and calls the callback unconditionally.
 */
package com.caldafen.otomarket.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.ConfirmOrderActivity;
import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.adapter.MyConfirmOrderItemPayTypeAdapter.PayTypeCallBack;
import com.caldafen.otomarket.bean2.ConfirmOrderCostItem;
import com.caldafen.otomarket.bean2.Consignee;
import com.caldafen.otomarket.bean2.Delivery;
import com.caldafen.otomarket.bean2.MyConfirmOrder;
import com.caldafen.otomarket.utils.Utility;

import java.util.ArrayList;

/**确认订单的Listview的适配器（多个Listview嵌套显示为一行）
 */
public class MyConfirmOrderAdapter extends BaseAdapter implements OnClickListener {
	private MyConfirmOrder order;
	private ArrayList<ConfirmOrderCostItem> costs;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * True until a payment row is picked; after that, getView restores the pick at positionPayType
	 * in the rebuilt payment list.
	 */
	private boolean isFirst=true;
	private ConfirmOrderCallBack cocb;
	/**
	 * Points at the delivery name view of the row built most recently, so the delivery dialog
	 * updates what is on screen.
	 */
	private TextView deliveryName;
	/**
	 * The chosen delivery name, the voucher number and password, and the buyer's message are kept
	 * across rebuilds, and getView writes them back into the new row.
	 */
	private String name;
	private String ecvsn,ecvpassword;
	private String leaveContent;
	private int positionPayType;
	//构造
	public MyConfirmOrderAdapter(Context context){
		this.context=context;
		inflater=LayoutInflater.from(context);
	}
	
	public void setDatas(MyConfirmOrder order,ArrayList<ConfirmOrderCostItem> costs){
		this.order=order;
		this.costs=costs;
	}
	
	public void setCocb(ConfirmOrderCallBack cocb) {
		this.cocb = cocb;
	}

	@Override
	public int getCount() {
		// The whole screen is one row, and it exists only once an order has been set.
		return order==null?0:1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so nothing survives
		// in the views themselves; everything shown comes from the order and this adapter's
		// fields.
		View itemView=inflater.inflate(R.layout.myaccount_confirmorder_item, null);
		Button submit=(Button) itemView.findViewById(R.id.fragment_confirmorder_submit);
		ListView goods=(ListView) itemView.findViewById(R.id.fragment_confirmorder_goods);
		ListView paytype=(ListView) itemView.findViewById(R.id.fragment_confirmorder_paytype);
		ListView cost=(ListView) itemView.findViewById(R.id.fragment_confirmorder_cost);
		//收件人
			TextView consignee=(TextView) itemView.findViewById(R.id.myaccount_confirmorder_item_address_consignee);
			TextView mobile=(TextView) itemView.findViewById(R.id.myaccount_confirmorder_item_address_mobile);
			TextView region=(TextView) itemView.findViewById(R.id.myaccount_confirmorder_item_address_lv1234);
			TextView addressAddress=(TextView) itemView.findViewById(R.id.myaccount_confirmorder_item_address_address);
			
		View daijinquan=itemView.findViewById(R.id.fragment_confirmorder_daijinquan);
		TextView daijinquanEcvsn=(TextView) itemView.findViewById(R.id.fragment_confirmorder_daijinquan_ecvsn);
		View leavemessage=itemView.findViewById(R.id.fragment_confirmorder_leavemessage);
		TextView leavemessageContent=(TextView) itemView.findViewById(R.id.fragment_confirmorder_leavemessage_content);
		View address=itemView.findViewById(R.id.myaccount_confirmorder_item_address);
		View delivery=itemView.findViewById(R.id.fragment_confirmorder_item_delivery);
		
		deliveryName=(TextView) itemView.findViewById(R.id.fragment_confirmorder_item_delivery_name);
		
			daijinquan.setOnClickListener(this);
			leavemessage.setOnClickListener(this);
			address.setOnClickListener(this);
			delivery.setOnClickListener(this);
			submit.setOnClickListener(this);
		daijinquanEcvsn.setText(ecvsn);
		leavemessageContent.setText(leaveContent);
		deliveryName.setText(name);
		Consignee consignee_info=order.getConsignee_info();
		// There are three cases. With no consignee count and no consignee info, address and
		// delivery are hidden and neither is reported as missing. With info present, the address
		// is filled in. With only a count present, a prompt is shown and the address is reported
		// as still to be set.
		if(TextUtils.isEmpty(order.getConsignee_count()) && consignee_info==null){
			address.setVisibility(View.GONE);
			delivery.setVisibility(View.GONE);
			cocb.setSendAddress(false);
			cocb.setDeliveryEmpty(false);
		}else{
			if(consignee_info!=null){
				consignee.setText(consignee_info.getConsignee());
				mobile.setText(consignee_info.getMobile());
				region.setText(consignee_info.getRegion_lv1_name()+" "+consignee_info.getRegion_lv2_name()+" "+consignee_info.getRegion_lv3_name()+" "+consignee_info.getRegion_lv4_name());
				addressAddress.setText(consignee_info.getAddress());
				cocb.setSendAddress(false);
			}else{
				consignee.setText("设置配送地址");
				mobile.setVisibility(View.GONE);
				region.setVisibility(View.GONE);
				addressAddress.setVisibility(View.GONE);
				cocb.setSendAddress(true);
			}
		}
		
		MyConfirmOrderItemGoodsAdapter goodsAdapter=new MyConfirmOrderItemGoodsAdapter(context,order.getCart_list2());	//商品项
		MyConfirmOrderItemPayTypeAdapter payTypeAdapter=new MyConfirmOrderItemPayTypeAdapter(context, order.getPayment_list());//支付方式项
		// The pay-type adapter is new on each rebuild, so this callback records the picked
		// position here, where it survives the next rebuild, before passing it on.
		payTypeAdapter.setPtcb(new PayTypeCallBack() {
			@Override
			public void setPaymentName(String name) { }
			
			@Override
			public void setPaymentId(int paymentPosition,int paymentId) {
				isFirst=false;
				positionPayType=paymentPosition;
				cocb.setPaymentId(paymentPosition,paymentId);
			}
		});
		MyConfirmOrderItemCostAdapter costAdapter=new MyConfirmOrderItemCostAdapter(context, costs); //费用项
		
		goods.setAdapter(goodsAdapter);
		paytype.setAdapter(payTypeAdapter);
		cost.setAdapter(costAdapter);
		
		Utility.setListViewHeightBasedOnChildren(goods);
		Utility.setListViewHeightBasedOnChildren(paytype);
		Utility.setListViewHeightBasedOnChildren(cost);
		// The new pay-type adapter starts with nothing selected, so an earlier pick is re-marked
		// through the list's single-choice state. For example, after the second payment is picked,
		// positionPayType is 1 and row 1 is set checked.
		if(!isFirst){
			paytype.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	//设置单选
			paytype.setItemChecked(positionPayType, true);
		}
		goods.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(context,GrouponDetailActivity.class);
				// position indexes the same cart list that the goods adapter shows, so this opens
				// the detail of the tapped item with flag 2.
				intent.putExtra("id", order.getCart_list2().get(position).getDeal_id());
				intent.putExtra("flag", 2);
				context.startActivity(intent);
			}
		});
		return itemView;
	}

	
	@Override
	public void onClick(View v) {
		// A dialog is created on every click, but only the delivery, voucher and message cases
		// show it.
		AlertDialog ad=new AlertDialog.Builder(context).create();
		Window window=null;
		switch (v.getId()) {
		case R.id.myaccount_confirmorder_item_address:
			Intent intent=new Intent(context,ConfirmOrderActivity.class);	//跳转到选择配送地址
			intent.putExtra("flag", "选择配送地址");
			context.startActivity(intent);
			break;
		case R.id.fragment_confirmorder_item_delivery:
			View view=inflater.inflate(R.layout.myaccount_confirmorder_sendstyle, null);
			ListView listview=(ListView) view.findViewById(R.id.myaccount_confirmorder_sendstyle_listview);
			Button cancel=(Button) view.findViewById(R.id.myaccount_confirmorder_sendstyle_cancel);
			MyConfirmOrderSendStyleAdapter adapter=new MyConfirmOrderSendStyleAdapter(context, order.getDelivery_list());
			listview.setAdapter(adapter);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.dismiss();		
				}
			});
			
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Delivery deliver=order.getDelivery_list().get(position);
					name=deliver.getName();
					deliveryName.setText(name);
					ad.dismiss();
					// The delivery id arrives as a string; Integer.parseInt throws
					// NumberFormatException if it is not numeric.
					cocb.setDeliveryId(Integer.parseInt(deliver.getId()));
					cocb.setDeliveryEmpty(false);
				}
			});
			ad.setCancelable(true);
			cancel.requestFocus();
			ad.show();
			 // The custom view is set on the window after show(), because an AlertDialog builds
			 // its own content when first shown and would replace anything set earlier.
			 window=ad.getWindow();
	        window.setContentView(view);  
	        window.setGravity(Gravity.BOTTOM);
			break;
		case R.id.fragment_confirmorder_daijinquan:
				View daijinquan=inflater.inflate(R.layout.myaccount_confirmorder_daijinquan, null);
				final EditText ecvsnEt=(EditText) daijinquan.findViewById(R.id.myaccount_confirmorder_daijinquan_evcsn);
				final EditText ecvpasswordEt=(EditText) daijinquan.findViewById(R.id.myaccount_confirmorder_daijinquan_evcpassword);
				Button cancelD=(Button) daijinquan.findViewById(R.id.myaccount_confirmorder_daijinquan_cancel);
				Button ok=(Button) daijinquan.findViewById(R.id.myaccount_confirmorder_daijinquan_ok);
				ecvsnEt.setText(ecvsn); // 再次进入时显示已输入的代金券编号和密码
				ecvpasswordEt.setText(ecvpassword);
				cancelD.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				});
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// These values are kept in fields so that reopening the dialog prefills
						// them and a rebuilt row shows the voucher number.
						ecvsn=ecvsnEt.getText().toString();
						ecvpassword=ecvpasswordEt.getText().toString();
						cocb.setDaijinquan(ecvsn, ecvpassword);
						ad.dismiss();
					}
				});
				
				ad.show();
			 window=ad.getWindow();
			// Clearing these flags lets the EditTexts in a custom AlertDialog view take focus and
			// raise the soft keyboard, which then opens at once.
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
	        window.setContentView(daijinquan);  
			break;
		case R.id.fragment_confirmorder_leavemessage:
				View lm=inflater.inflate(R.layout.myaccount_confirmorder_leavemessage, null);
				final EditText lmEt=(EditText) lm.findViewById(R.id.myaccount_confirmorder_leavemessage_detailcontent);
				Button cancelLm=(Button) lm.findViewById(R.id.myaccount_confirmorder_leavemessage_cancel);
				Button okLm=(Button) lm.findViewById(R.id.myaccount_confirmorder_leavemessage_ok);
				cancelLm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				});
				okLm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The message is kept here and appears when getView next rebuilds the row; the
						// screen is told, so that the submitted order carries it.
						leaveContent=lmEt.getText().toString();
						cocb.setLeaveMessage(leaveContent);
						ad.dismiss();
					}
				});
				ad.show();
				 window=ad.getWindow();
				// Same focus and keyboard setup as the voucher dialog.
				window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
		        window.setContentView(lm);  
			break;
		case R.id.fragment_confirmorder_submit:
			// Submission is left entirely to the callback.
			cocb.submit();
			break;
		default:
			break;
		}
	}
	
	
     /**
      * 供界面调用的回调接口
      *
      */
	public interface ConfirmOrderCallBack {
		/**
		 * false tells the screen that no delivery choice is missing; it is sent when delivery is
		 * hidden and after a delivery is picked.
		 */
		public void setDeliveryEmpty(boolean isEmpty);
		/**
		 * true means an address still has to be chosen; false is sent when an address is shown or
		 * no address is needed.
		 */
		public void setSendAddress(boolean isEmpty);
		public void setDeliveryId(int id);
		/**
		 * position is the row index in the payment list; id is the payment's id parsed to
		 * int.
		 */
		public void setPaymentId(int position,int id);
		/**
		 * Receives the voucher number and password exactly as typed, which may be empty.
		 */
		public void setDaijinquan(String ecvsn,String ecvpassword);
		public void setLeaveMessage(String content);
		public void submit();
	}
}
