/*
 * Holds a cart's returnFlag and its item list; both have setters but no getters, so this class
 * never hands them back.
 */
package com.caldafen.otomarket.bean2;

import java.util.ArrayList;

/**
 * 购物车（cart）。cart_list是以id为键的对象，由调用者解析后放进cart_list2
 */
public class MyShoppingCart {

	private int returnFlag;
	private ArrayList<MyShoppingCartItem> cart_list2;

	public void setReturnFlag(int returnFlag) {
		this.returnFlag = returnFlag;
	}

	public void setCart_list2(ArrayList<MyShoppingCartItem> cart_list2) {
		this.cart_list2 = cart_list2;
	}
}
