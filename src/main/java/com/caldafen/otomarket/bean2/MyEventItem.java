/*
 * An event sign-up held as four read-only strings; event_end_time is text, so any date check needs
 * parsing first.
 */
package com.caldafen.otomarket.bean2;

/**
 * 我的活动报名
 */
public class MyEventItem {

	private String qrcode;
	private String event_sn;
	private String name;
	private String event_end_time;

	public String getQrcode() {
		return qrcode;
	}

	public String getEvent_sn() {
		return event_sn;
	}

	public String getName() {
		return name;
	}

	public String getEvent_end_time() {
		return event_end_time;
	}
}
