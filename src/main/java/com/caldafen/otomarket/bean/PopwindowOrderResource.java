/*
 * Pairs a display name, shown by PopwindowOrderAdapter, with a code string.
 */
package com.caldafen.otomarket.bean;

/**
 * 排序方式（navs）
 */
public class PopwindowOrderResource {

	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
