/*
 * Describes one home-page entry as a name, an icon and a ctl string. The fields have no setters,
 * so their values come from outside this class.
 */
package com.caldafen.otomarket.bean;

/**
 * 首页分类入口（indexs），ctl决定打开的列表
 */
public class HomePageIndex {

	private String name;
	private String icon;
	private String ctl;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getCtl() {
		return ctl;
	}
}
