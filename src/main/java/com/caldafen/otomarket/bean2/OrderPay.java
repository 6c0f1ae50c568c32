/*
 * Wraps orders in the List named item; returnFlag can be set but has no getter.
 */
package com.caldafen.otomarket.bean2;

import java.util.List;

/**
 * 订单列表（uc_order）
 */
public class OrderPay {

	private int returnFlag;
	private List<OrderPayItem> item;

	public void setReturnFlag(int returnFlag) {
		this.returnFlag = returnFlag;
	}

	public List<OrderPayItem> getItem() {
		return item;
	}
}
