/*
 * Holds one delivery option's id and name; MyConfirmOrderSendStyleAdapter shows the name.
 */
package com.caldafen.otomarket.bean2;

/**
 * 配送方式
 */
public class Delivery {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
