/*
 * Groups an order confirmation's consignee, consignee count, payment and delivery choices and its
 * cart items; only returnFlag and cart_list2 have setters, so the other fields can be filled only
 * by reflection.
 */
package com.caldafen.otomarket.bean2;

import java.util.ArrayList;

/**
 * 确认订单（cart/check、cart/order）。cart_list由调用者解析后放进cart_list2
 */
public class MyConfirmOrder {

	/**
	 * returnFlag has a setter but no getter, so nothing in this class reads it back.
	 */
	private int returnFlag;
	private Consignee consignee_info;
	private String consignee_count;
	private ArrayList<Payment> payment_list;
	private ArrayList<Delivery> delivery_list;
	private ArrayList<MyShoppingCartItem> cart_list2;

	public void setReturnFlag(int returnFlag) {
		this.returnFlag = returnFlag;
	}

	public Consignee getConsignee_info() {
		return consignee_info;
	}

	public String getConsignee_count() {
		return consignee_count;
	}

	public ArrayList<Payment> getPayment_list() {
		return payment_list;
	}

	public ArrayList<Delivery> getDelivery_list() {
		return delivery_list;
	}

	public ArrayList<MyShoppingCartItem> getCart_list2() {
		return cart_list2;
	}

	public void setCart_list2(ArrayList<MyShoppingCartItem> cart_list2) {
		this.cart_list2 = cart_list2;
	}
}
