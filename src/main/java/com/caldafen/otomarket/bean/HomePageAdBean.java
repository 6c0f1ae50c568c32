/*
 * Holds one image string, read through getImg; nothing here sets it, so a default instance returns
 * null.
 */
package com.caldafen.otomarket.bean;

/**
 * 首页轮播广告（advs）
 */
public class HomePageAdBean {

	private String img;

	public String getImg() {
		return img;
	}
}
