/*
 * A notice's id, title and create_time held as read-only strings; the time stays text.
 */
package com.caldafen.otomarket.bean2;

/**
 * 一条公告
 */
public class NoticeItem {

	private String id;
	private String title;
	private String create_time;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCreate_time() {
		return create_time;
	}
}
