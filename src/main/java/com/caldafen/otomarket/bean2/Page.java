/*
 * Holds only page_total, an int that reads as 0 when unset, and is Serializable so that it can be
 * passed in extras.
 */
package com.caldafen.otomarket.bean2;

import java.io.Serializable;

/**
 * 分页信息
 */
public class Page implements Serializable {

	private static final long serialVersionUID = 1L;

	private int page_total;

	public int getPage_total() {
		return page_total;
	}
}
