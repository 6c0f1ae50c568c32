/*
 * A payment method as its id and name, both read-only.
 */
package com.caldafen.otomarket.bean2;

/**
 * 支付方式
 */
public class Payment {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
