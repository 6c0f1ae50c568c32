/*
 * One deal line inside an order, held as read-only strings; unlike MyShoppingCartItem, unit_price
 * and total_price are text here, so sums need parsing first.
 */
package com.caldafen.otomarket.bean2;

/**
 * 订单里的一个商品
 */
public class OrderPayDealItem {

	private String deal_id;
	private String deal_icon;
	private String sub_name;
	private String number;
	private String unit_price;
	private String total_price;

	public String getDeal_id() {
		return deal_id;
	}

	public String getDeal_icon() {
		return deal_icon;
	}

	public String getSub_name() {
		return sub_name;
	}

	public String getNumber() {
		return number;
	}

	public String getUnit_price() {
		return unit_price;
	}

	public String getTotal_price() {
		return total_price;
	}
}
