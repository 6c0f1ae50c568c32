/*
 * Describes one top-level region as a name plus a list of SubQuan entries that hold only a name.
 * PopwindowSubQuanAdapter shows that nested list.
 */
package com.caldafen.otomarket.bean;

import java.util.List;

/**
 * 一级地区（quan_list，商品和积分列表为brand_list），quan_sub是它的二级地区
 */
public class PopwindowLocationResource {

	private String name;
	private List<SubQuan> quan_sub;

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored list itself, null when unset.
	 */
	public List<SubQuan> getQuan_sub() {
		return quan_sub;
	}

	/**
	 * 二级地区
	 */
	public static class SubQuan {
		private String name;

		public String getName() {
			return name;
		}
	}
}
