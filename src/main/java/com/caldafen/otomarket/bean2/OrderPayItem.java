/*
 * An order and its deal lines held as read-only fields; total_price and create_time stay text.
 */
package com.caldafen.otomarket.bean2;

import java.util.ArrayList;

/**
 * 一个订单
 */
public class OrderPayItem {

	private String id;
	private String order_sn;
	private String total_price;
	private String c;
	private String status;
	private String create_time;
	/**
	 * Lists the order's OrderPayDealItem entries; with no setter it stays null unless filled by
	 * reflection, so check it before looping.
	 */
	private ArrayList<OrderPayDealItem> deal_order_item;

	public String getId() {
		return id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getTotal_price() {
		return total_price;
	}

	public String getC() {
		return c;
	}

	public String getStatus() {
		return status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public ArrayList<OrderPayDealItem> getDeal_order_item() {
		return deal_order_item;
	}
}
