package cn.bratatec.guoguang.bean;

import java.util.ArrayList;

/**
 * An article of the show answer: text, an optional video and optional captioned images.
 */
public class MainDetailCMS {

	private String title, updatetime, copyfrom, body, videourl;

	private ArrayList<MainDetailImgCMS> img;

	public String getTitle() {
		return title;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public String getCopyfrom() {
		return copyfrom;
	}

	public String getBody() {
		return body;
	}

	public String getVideourl() {
		return videourl;
	}

	public ArrayList<MainDetailImgCMS> getImg() {
		return img;
	}
}
