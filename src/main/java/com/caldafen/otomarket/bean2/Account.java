/*
 * Holds a user's account summary of name, formatted money, score and three counts, all as strings.
 * It has no setters, so a default instance returns null from each getter.
 */
package com.caldafen.otomarket.bean2;

/**
 * 个人中心（user_center）
 */
public class Account {

	private String user_name;
	/**
	 * Already formatted text, not a number to calculate with.
	 */
	private String user_money_format;
	private String user_score;
	private String coupon_count;
	private String youhui_count;
	/**
	 * A count kept as a string and parsed by whoever needs the number.
	 */
	private String not_pay_order_count;

	public String getUser_name() {
		return user_name;
	}

	public String getUser_money_format() {
		return user_money_format;
	}

	public String getUser_score() {
		return user_score;
	}

	public String getCoupon_count() {
		return coupon_count;
	}

	public String getYouhui_count() {
		return youhui_count;
	}

	public String getNot_pay_order_count() {
		return not_pay_order_count;
	}
}
