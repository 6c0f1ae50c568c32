package cn.bratatec.guoguang.bean;

/**
 * One entry of the notice ticker; a tap opens the article id in column catid.
 */
public class MainNoticeCMS {

	private String id, catid, model, title;

	public String getId() {
		return id;
	}

	public String getCatid() {
		return catid;
	}

	public String getModel() {
		return model;
	}

	public String getTitle() {
		return title;
	}
}
