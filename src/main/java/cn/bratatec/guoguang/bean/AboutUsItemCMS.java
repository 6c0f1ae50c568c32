package cn.bratatec.guoguang.bean;

/**
 * One row of the aboutus answer. link is the AdUtils type and value its relid; the row whose
 * englist is "version" carries the newest version number in value.
 */
public class AboutUsItemCMS {

	private String name, link, value, url, englist;

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getValue() {
		return value;
	}

	public String getUrl() {
		return url;
	}

	public String getEnglist() {
		return englist;
	}
}
