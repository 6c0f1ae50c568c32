package cn.bratatec.guoguang.bean;

/**
 * One recommended image; a tap routes type, relid, showid, linkurl and name through AdUtils.
 */
public class MainRecCMS {

	private String imageurl, type, relid, showid, linkurl, name;

	public String getImageurl() {
		return imageurl;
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

	public String getName() {
		return name;
	}
}
