/*
 * A delivery region held as four string fields, each with a getter and a setter that does no
 * checks; a field stays null until it is set.
 */
package com.caldafen.otomarket.bean2;

/**
 * 配送地区
 */
public class DeliveryRegion {

	private String id;
	private String pid;
	private String name;
	/**
	 * region_level is text, so comparing levels needs parsing first.
	 */
	private String region_level;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegion_level() {
		return region_level;
	}

	public void setRegion_level(String region_level) {
		this.region_level = region_level;
	}
}
