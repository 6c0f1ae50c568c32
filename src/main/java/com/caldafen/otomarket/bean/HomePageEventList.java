/*
 * Describes one event with id, icon, name, submit count, formatted time and distance, all as
 * strings. Nothing here sets them, so every getter of a default instance returns null.
 */
package com.caldafen.otomarket.bean;

/**
 * 活动（event_list、活动列表的item）
 */
public class HomePageEventList {

	private String id;
	private String icon;
	private String name;
	private String submit_count;
	/**
	 * Already formatted text, not a number of seconds or a date object.
	 */
	private String sheng_time_format;
	private String distance;

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getSubmit_count() {
		return submit_count;
	}

	public String getSheng_time_format() {
		return sheng_time_format;
	}

	public String getDistance() {
		return distance;
	}
}
