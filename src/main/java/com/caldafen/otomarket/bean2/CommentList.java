/*
 * Holds a review list page: whether reviews are allowed, a title, an average and a sum, five
 * per-star strings, a name and the MyReviewItem list. Only allow_dp is an int and defaults to 0;
 * every other getter of a default instance returns null.
 */
package com.caldafen.otomarket.bean2;

import java.util.ArrayList;

/**
 * 点评列表（dp）
 */
public class CommentList {

	private int allow_dp;
	private String page_title;
	private String buy_dp_avg;
	private String buy_dp_sum;
	/**
	 * The five star fields go from star_1 to star_5 and are strings like the totals.
	 */
	private String star_1;
	private String star_2;
	private String star_3;
	private String star_4;
	private String star_5;
	private String name;
	private ArrayList<MyReviewItem> item;

	public int getAllow_dp() {
		return allow_dp;
	}

	public String getPage_title() {
		return page_title;
	}

	public String getBuy_dp_avg() {
		return buy_dp_avg;
	}

	public String getBuy_dp_sum() {
		return buy_dp_sum;
	}

	public String getStar_1() {
		return star_1;
	}

	public String getStar_2() {
		return star_2;
	}

	public String getStar_3() {
		return star_3;
	}

	public String getStar_4() {
		return star_4;
	}

	public String getStar_5() {
		return star_5;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored list itself, so changes through it change this object.
	 */
	public ArrayList<MyReviewItem> getItem() {
		return item;
	}
}
