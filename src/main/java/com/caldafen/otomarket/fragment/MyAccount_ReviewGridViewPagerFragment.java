/*
 * Shows a swipeable pager over a list of image strings, opening on a given index and titling each
 * page "n of total". onAttach reads the index and the list from the fragment arguments, and
 * onCreateView builds the adapter from that list and updates the title whenever the selected page
 * changes.
 */
package com.caldafen.otomarket.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.adapter.MyReviewItemGridViewViewPagerAdapter;

import java.util.ArrayList;

public class MyAccount_ReviewGridViewPagerFragment extends Fragment {

	private ViewPager viewPager;
	private ArrayList<String> oimages;
	private int position;
	private TextView title;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The arguments must carry "position" and "oimages" before attach; onCreateView relies on
		// oimages not being null.
		Bundle bundle = getArguments();
		position = bundle.getInt("position");
		oimages = bundle.getStringArrayList("oimages");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.myaccount_review_item_gridview_viewpagerfrag,
				container, false);
		View back = view.findViewById(R.id.img_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		viewPager = (ViewPager) view
				.findViewById(R.id.myaccount_review_gridview_viewpager);
		title = (TextView) view.findViewById(R.id.custom_title);
		MyReviewItemGridViewViewPagerAdapter adapter = new MyReviewItemGridViewViewPagerAdapter(
				getActivity(), oimages);
		viewPager.setAdapter(adapter);
		// Passing false jumps straight to the tapped image with no scroll animation.
		viewPager.setCurrentItem(position, false);
		// The title counts from 1: with position 0 and 5 images it reads "1 of 5".
		title.setText((position + 1) + " of " + oimages.size());

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The title is recomputed from the pager's current item each time a page is
				// selected.
				title.setText((viewPager.getCurrentItem() + 1) + " of "
						+ oimages.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		return view;
	}

}
