/*
 * A market user with status, info and account fields; AppCMS builds one from sess_id, user_name
 * and user_pwd alone, which leaves the other fields null or 0.
 */
package com.caldafen.otomarket.bean2;

/**
 * 商城用户（登录、注册的返回，或门户登录返回的o2o）
 */
public class User {

	private int status;
	private String info;
	private String id;
	private String user_name;
	private String user_pwd;
	private String email;
	private String mobile;
	/**
	 * AppCMS stores the same session in App.sess_id as well, so the two copies must be kept in
	 * step.
	 */
	private String sess_id;

	public int getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}

	public String getId() {
		return id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_pwd() {
		return user_pwd;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSess_id() {
		return sess_id;
	}
}
