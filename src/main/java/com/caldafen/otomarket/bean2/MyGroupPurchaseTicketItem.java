/*
 * A group-purchase ticket held as read-only strings, Serializable so that it can be passed whole
 * in an Intent or a Bundle.
 */
package com.caldafen.otomarket.bean2;

import java.io.Serializable;

/**
 * 我的团购券
 */
public class MyGroupPurchaseTicketItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps saved or passed copies readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String qrcode;
	private String password;
	private String name;
	private String end_time;
	private String dealIcon;
	private String spName;
	/**
	 * The sp-prefixed name, phone and address sit flat beside the deal's icon and id, with no
	 * nested object.
	 */
	private String spTel;
	private String spAddress;
	private String deal_id;

	public String getQrcode() {
		return qrcode;
	}

	public String getPassword() {
		return password;
	}

	public String getName() {
		return name;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getDealIcon() {
		return dealIcon;
	}

	public String getSpName() {
		return spName;
	}

	public String getSpTel() {
		return spTel;
	}

	public String getSpAddress() {
		return spAddress;
	}

	public String getDeal_id() {
		return deal_id;
	}
}
