/*
 * Pairs a fee name with its value, both strings, which the order confirmation adapter joins into
 * one line.
 */
package com.caldafen.otomarket.bean2;

/**
 * 订单费用的一项（feeinfo）
 */
public class ConfirmOrderCostItem {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
