/*
 * Displays one group-purchase ticket, which is passed in as a Serializable "item" argument. The
 * fragment fills in the ticket's text fields and loads its deal icon and QR code images. The back
 * button finishes the host activity. Tapping the deal/name area opens GrouponDetailActivity with
 * the deal id and a flag extra.
 */
package com.caldafen.otomarket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.bean2.MyGroupPurchaseTicketItem;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

/**
 * 团购券的详情界面
 * 
 *
 */
public class MyAccount_GroupPurchaseTicketptDetailFragment extends Fragment {
	
	private TextView name;
	private TextView endtime;
	private TextView password;
	private TextView spName;
	private TextView spTel;
	private TextView spAddress;
	
	private ImageView dealIcon;
	private ImageView img_back;
	private ImageView qrcode; // 二维码
	private View dealAndName;
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myaccount_grouppurchaseticket_detailfrag,
				container, false);
		
		Bundle args = getArguments();
		// The arguments Bundle must contain "item"; otherwise item is null and the first getter
		// call below throws.
		final MyGroupPurchaseTicketItem item = (MyGroupPurchaseTicketItem) args.getSerializable("item");
		// Must run before the fields are used, because every view field stays null until initView
		// assigns it.
		initView(view);
		

		XUtilsImageLoader.loadImage(dealIcon, item.getDealIcon(), getActivity());
		name.setText(item.getName());
		endtime.setText(item.getEnd_time());
		password.setText(item.getPassword());
		
		XUtilsImageLoader.loadImage(qrcode, item.getQrcode(), getActivity());
		spName.setText(item.getSpName());
		spTel.setText(item.getSpTel());
		spAddress.setText(item.getSpAddress());
		
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		dealAndName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), GrouponDetailActivity.class);  // 到团购详情界面
				// The id is concatenated into a String, so the receiving activity must read it as
				// a string extra.
				i.putExtra("id", item.getDeal_id() + ""); //传递id
				i.putExtra("flag", 1);
				startActivity(i);
			}
		});
		return view;
	}
	
	/**
	 * Each id must exist in the inflated layout; a missing one leaves its field null and makes
	 * onCreateView throw when it sets that view.
	 */
	private void initView(View view) {
		img_back = (ImageView) view.findViewById(R.id.myaccount_gpt_detail_back);
		
		dealAndName = view.findViewById(R.id.myaccount_gpt_detail_dealAndName);
		dealIcon = (ImageView) view.findViewById(R.id.myaccount_gpt_detail_dealIcon);
		name = (TextView) view.findViewById(R.id.myaccount_gpt_detail_name);
		endtime = (TextView) view.findViewById(R.id.myaccount_gpt_detail_endtime);
		
		password = (TextView) view.findViewById(R.id.myaccount_gpt_detail_password);
		qrcode = (ImageView) view.findViewById(R.id.myaccount_gpt_detail_qrcode);
		
		spName = (TextView) view.findViewById(R.id.myaccount_gpt_detail_spName);
		spTel = (TextView) view.findViewById(R.id.myaccount_gpt_detail_spTel);
		spAddress = (TextView) view.findViewById(R.id.myaccount_gpt_detail_spAddress);
	}
}
