package com.lormerel.db;

/**
 * One row of the lormerel_token table: a user id and its access token.
 */
public class UserDataInfo {
	private String uid = "";
	private String token = "";

	public UserDataInfo() {
		super();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
