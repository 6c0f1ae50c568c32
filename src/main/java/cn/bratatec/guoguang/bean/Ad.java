package cn.bratatec.guoguang.bean;

import android.graphics.Bitmap;

/**
 * One splash ad of the home answer's appad list, also rebuilt from the prefs ad_*i. secs is
 * the display time in seconds. The decoded image is kept out of JSON (transient).
 */
public class Ad {

	private String id, name, startdate, enddate, linkurl, imageurl, alt, secs, relid, type;

	private transient Bitmap ad_bitmap;

	public Ad() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getSecs() {
		return secs;
	}

	public void setSecs(String secs) {
		this.secs = secs;
	}

	public String getRelid() {
		return relid;
	}

	public void setRelid(String relid) {
		this.relid = relid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Bitmap getAd_bitmap() {
		return ad_bitmap;
	}

	public void setAd_bitmap(Bitmap ad_bitmap) {
		this.ad_bitmap = ad_bitmap;
	}
}
