/*
 * A collected deal held as seven read-only strings; the current and original prices and the buy
 * count are text, so any arithmetic or formatting on them needs parsing first.
 */
package com.caldafen.otomarket.bean2;

/**
 * 收藏的商品
 */
public class MyCollectItem {

	private String id;
	private String icon;
	private String sub_name;
	private String brief;
	private String current_price;
	private String origin_price;
	private String buy_count;

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getSub_name() {
		return sub_name;
	}

	public String getBrief() {
		return brief;
	}

	public String getCurrent_price() {
		return current_price;
	}

	public String getOrigin_price() {
		return origin_price;
	}

	public String getBuy_count() {
		return buy_count;
	}
}
