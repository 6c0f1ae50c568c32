/*
 * Holds a delivery address: id, consignee, mobile, street address, zip, a default flag, and four
 * levels of region ids, each with a matching name. It implements Serializable, so an instance can
 * be written whole with Java serialization, for example into a Bundle extra. Every field is a
 * String, so every part serializes.
 */
package com.caldafen.otomarket.bean2;

import java.io.Serializable;

/**
 * 配送地址
 */
public class Consignee implements Serializable {

	/**
	 * A fixed value keeps serialized forms readable after compatible field changes; changing it
	 * makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String consignee;
	private String mobile;
	private String address;
	private String zip;
	/**
	 * A string, not a boolean, so compare its text rather than treat it as true or false.
	 */
	private String is_default;
	/**
	 * Each region_lvN id pairs with region_lvN_name at the same level N, from 1 to 4.
	 */
	private String region_lv1;
	private String region_lv2;
	private String region_lv3;
	private String region_lv4;
	private String region_lv1_name;
	private String region_lv2_name;
	private String region_lv3_name;
	private String region_lv4_name;

	public String getId() {
		return id;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getZip() {
		return zip;
	}

	public String getIs_default() {
		return is_default;
	}

	public String getRegion_lv1() {
		return region_lv1;
	}

	public String getRegion_lv2() {
		return region_lv2;
	}

	public String getRegion_lv3() {
		return region_lv3;
	}

	public String getRegion_lv4() {
		return region_lv4;
	}

	public String getRegion_lv1_name() {
		return region_lv1_name;
	}

	public String getRegion_lv2_name() {
		return region_lv2_name;
	}

	public String getRegion_lv3_name() {
		return region_lv3_name;
	}

	public String getRegion_lv4_name() {
		return region_lv4_name;
	}
}
