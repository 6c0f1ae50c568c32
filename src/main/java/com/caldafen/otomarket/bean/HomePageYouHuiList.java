/*
 * Describes one coupon with id, icon, name, list brief, down count and begin time, all as strings
 * read through getters. No code here sets them.
 */
package com.caldafen.otomarket.bean;

/**
 * 优惠券（youhui_list、优惠券列表的item）
 */
public class HomePageYouHuiList {

	private String id;
	private String icon;
	private String name;
	private String list_brief;
	private String down_count;
	/**
	 * Kept as text; this class neither parses nor formats the time.
	 */
	private String begin_time;

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getList_brief() {
		return list_brief;
	}

	public String getDown_count() {
		return down_count;
	}

	public String getBegin_time() {
		return begin_time;
	}
}
