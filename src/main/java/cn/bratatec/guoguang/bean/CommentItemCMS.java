package cn.bratatec.guoguang.bean;

/**
 * One comment of the commentshow answer. creat_at is seconds since the epoch or display text.
 */
public class CommentItemCMS {

	private String username, content, creat_at;

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}

	public String getCreat_at() {
		return creat_at;
	}
}
