/*
 * One cart line held as read-only fields; the ids, icon, name and number are strings, while the
 * two prices are doubles.
 */
package com.caldafen.otomarket.bean2;

/**
 * 购物车的一项（cart_list的值）
 */
public class MyShoppingCartItem {

	private String id;
	private String deal_id;
	private String icon;
	private String sub_name;
	private String number;
	/**
	 * Unset prices read as 0.0, and number stays text.
	 */
	private double unit_price;
	private double total_price;

	public String getId() {
		return id;
	}

	public String getDeal_id() {
		return deal_id;
	}

	public String getIcon() {
		return icon;
	}

	public String getSub_name() {
		return sub_name;
	}

	public String getNumber() {
		return number;
	}

	public double getUnit_price() {
		return unit_price;
	}

	public double getTotal_price() {
		return total_price;
	}
}
