/*
 * Describes one points product with id, icon, names, brief, score price and buy count, all as
 * strings. It has no setters, so values come from outside the class.
 */
package com.caldafen.otomarket.bean;

/**
 * 积分商品（积分列表的item）
 */
public class HomepageIntegral {

	private String id;
	private String icon;
	private String sub_name;
	private String brief;
	/**
	 * The score cost is text like the other fields and needs parsing for arithmetic.
	 */
	private String deal_score;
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

	public String getDeal_score() {
		return deal_score;
	}

	public String getBuy_count() {
		return buy_count;
	}
}
