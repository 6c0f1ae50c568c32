package cn.bratatec.guoguang.bean;

/**
 * One image of an article: its address and its caption (ref).
 */
public class MainDetailImgCMS {

	private String url, ref;

	public String getUrl() {
		return url;
	}

	public String getRef() {
		return ref;
	}
}
