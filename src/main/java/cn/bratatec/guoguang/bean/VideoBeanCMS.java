package cn.bratatec.guoguang.bean;

/**
 * A video of the show answer.
 */
public class VideoBeanCMS {

	private String title, body, videourl;

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getVideourl() {
		return videourl;
	}
}
