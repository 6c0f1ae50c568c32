/*
 * Describes one store with id, name, preview, average point and address, all as strings. Nothing
 * here sets them, so a default instance returns null from each getter.
 */
package com.caldafen.otomarket.bean;

/**
 * 门店（supplier_list、门店列表的item、other_supplier_location）
 */
public class HomePageSupperList {

	private String id;
	private String name;
	private String preview;
	/**
	 * The average is kept as text and must be parsed before any numeric use.
	 */
	private String avg_point;
	private String address;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPreview() {
		return preview;
	}

	public String getAvg_point() {
		return avg_point;
	}

	public String getAddress() {
		return address;
	}
}
