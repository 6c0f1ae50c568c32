package cn.bratatec.guoguang.bean;

import java.io.Serializable;

/**
 * One column of the menu (also of menusub). Serializable because the menu travels as the "datas"
 * extra. type "2" means an outside link in url; layout "0"/"1" picks the video column's layout.
 */
public class MainMenuCMS implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id, title, english, image, model, requestid, type, url, layout;

	public MainMenuCMS() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getRequestid() {
		return requestid;
	}

	public void setRequestid(String requestid) {
		this.requestid = requestid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}
}
