/*
 * Holds one store's id, name, address and phone as strings; SupperLocationAdapter shows all but
 * the id.
 */
package com.caldafen.otomarket.bean;

/**
 * 支持的门店（supplier_location_list、other_supplier_location）
 */
public class SupperLocation {

	private String id;
	private String name;
	private String address;
	private String tel;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * A plain string, so no phone format is checked here.
	 */
	public String getTel() {
		return tel;
	}
}
