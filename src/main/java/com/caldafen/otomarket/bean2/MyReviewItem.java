/*
 * One review held as read-only strings plus two lists of image addresses; point is text, so a
 * rating display must parse it.
 */
package com.caldafen.otomarket.bean2;

import java.util.ArrayList;

/**
 * 一条点评
 */
public class MyReviewItem {

	private String name;
	private String user_name;
	private String content;
	private String create_time;
	private String point;
	/**
	 * With no setters, both lists stay null unless filled by reflection, so readers must check for
	 * null.
	 */
	private ArrayList<String> images;
	private ArrayList<String> oimages;

	public String getName() {
		return name;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPoint() {
		return point;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public ArrayList<String> getOimages() {
		return oimages;
	}
}
