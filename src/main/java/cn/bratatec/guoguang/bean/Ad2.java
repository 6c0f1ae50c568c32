package cn.bratatec.guoguang.bean;

import java.io.Serializable;

/**
 * The routing part of a tapped splash ad, carried as the "ad2" extra to the home screen, which
 * hands it to AdUtils.
 */
public class Ad2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type, relid, linkurl, name;

	public Ad2(String type, String relid, String linkurl, String name) {
		this.type = type;
		this.relid = relid;
		this.linkurl = linkurl;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getRelid() {
		return relid;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public String getName() {
		return name;
	}
}
