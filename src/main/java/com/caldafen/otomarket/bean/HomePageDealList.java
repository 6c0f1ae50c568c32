/*
 * Describes one group-buy item with id, icon, names, prices, buy count and auto_order, all as
 * strings read only through getters. No constructor or setter fills the fields, so a default
 * instance returns null from each getter.
 */
package com.caldafen.otomarket.bean;

/**
 * 团购（deal_list、tuan_list）
 */
public class HomePageDealList {

	private String id;
	private String icon;
	private String sub_name;
	private String brief;
	/**
	 * Prices are strings, so any comparison or arithmetic needs parsing first.
	 */
	private String origin_price;
	private String current_price;
	private String buy_count;
	private String auto_order;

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

	public String getOrigin_price() {
		return origin_price;
	}

	public String getCurrent_price() {
		return current_price;
	}

	public String getBuy_count() {
		return buy_count;
	}

	public String getAuto_order() {
		return auto_order;
	}
}
