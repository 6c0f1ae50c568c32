/*
 * A coupon held as five read-only strings; expire_time is text, so any date comparison needs
 * parsing first.
 */
package com.caldafen.otomarket.bean2;

/**
 * 我的优惠券
 */
public class MyCouponItem {

	private String id;
	private String qrcode;
	private String youhui_sn;
	private String name;
	private String expire_time;

	public String getId() {
		return id;
	}

	public String getQrcode() {
		return qrcode;
	}

	public String getYouhui_sn() {
		return youhui_sn;
	}

	public String getName() {
		return name;
	}

	public String getExpire_time() {
		return expire_time;
	}
}
