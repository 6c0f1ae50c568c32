/*
 * Builds the "more" page: a back button that finishes the host activity, a notice entry that opens
 * MoreActivity with a "flag" extra, and a checkbox bound to the isLoadByMobile preference. The
 * checkbox reads the stored value once, when the view is created, and writes every change back
 * straight away, so nothing has to be saved when the page closes.
 */
package com.caldafen.otomarket.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.MoreActivity;

/**
 * 首页的"更多"：公告，以及移动网络下是否加载图片（XUtilsImageLoader读取的isLoadByMobile）
 */
public class Navigation_MoreFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_navigation__morefrag, container, false);
		v.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		v.findViewById(R.id.fragment_more_notice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), MoreActivity.class);
				i.putExtra("flag", "公告列表");
				startActivity(i);
			}
		});
		// 与XUtilsImageLoader读取的是同一个文件和键
		final SharedPreferences sp = getActivity().getSharedPreferences("user_o2o.xml", Context.MODE_PRIVATE);
		CheckBox loadImage = (CheckBox) v.findViewById(R.id.fragment_more_load_image);
		// A missing key reads as true, so the box starts checked until the user first unchecks it.
		loadImage.setChecked(sp.getBoolean("isLoadByMobile", true));
		loadImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the value is stored before the listener returns;
				// its boolean result is ignored, so a failed write goes unnoticed.
				sp.edit().putBoolean("isLoadByMobile", isChecked).commit();
			}
		});
		return v;
	}
}
