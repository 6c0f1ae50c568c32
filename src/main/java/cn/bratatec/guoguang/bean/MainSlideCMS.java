package cn.bratatec.guoguang.bean;

/**
 * One slide. Home slides (the adapter in ad mode) carry the ad fields type, relid, showid and
 * linkurl; column slides carry the article's id, catid and model.
 */
public class MainSlideCMS {

	private String title, img, type, relid, showid, linkurl, id, catid, model;

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getType() {
		return type;
	}

	public String getRelid() {
		return relid;
	}

	public String getShowid() {
		return showid;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public String getId() {
		return id;
	}

	public String getCatid() {
		return catid;
	}

	public String getModel() {
		return model;
	}
}
