package cn.bratatec.guoguang.bean;

/**
 * The portal user of the login answer's "cms" object.
 */
public class UserCMS {

	private String username, userid;

	public String getUsername() {
		return username;
	}

	public String getUserid() {
		return userid;
	}

	@Override
	public String toString() {
		return "UserCMS [username=" + username + ", userid=" + userid + "]";
	}
}
