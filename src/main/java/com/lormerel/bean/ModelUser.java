package com.lormerel.bean;

import com.lormerel.Data;

/**
 * The logged-in user. Filled from the login reply (data.access_token, data.user_info.*) and the
 * profile replies of the "me" tabs (data.*), saved to preferences by ModelUserInfo. Strings start
 * as "" and ints as 0.
 */
public class ModelUser {

	private String access_token = "";
	private String member_id = "";
	private String user_id = "";
	/** UNKNOWN, SIJI, CHESIJI or CHEZHU, as the server sends it. */
	private String role = "";
	/** 0 unknown, 1 driver (SIJI), 2 driver with car (CHESIJI), 3 owner (CHEZHU). */
	private int etype = 0;
	private String mobile = "";
	/** total_recharge */
	private String congzhi = "";
	/** total_cash_back */
	private String fanxian = "";
	private String my_balance = "";
	private String team_balance = "";
	private String score = "";
	/** Image URL of the uploaded identity card. */
	private String identity = "";
	/** Image URL of the uploaded driving licence. */
	private String driving = "";
	private String name = "";
	private String show_max = "";
	private String state = "";
	private String reminder = "";
	/** 0 not verified (or failed), 1 in review, 2 verified. */
	private int is_verify = 0;
	/** Points given for completing the verification. */
	private int verify_score = 0;

	public ModelUser() {
		super();
	}

	/**
	 * Verification state of the current user (Data.getUserData()): 0 not verified or failed, 1
	 * in review, 2 verified.
	 */
	public static int isVerify() {
		return Data.getUserData().getIs_verify();
	}

	/**
	 * Called after a verification was submitted successfully: the current user is now in review
	 * (1) until the next profile reply says otherwise.
	 */
	public static void setVerify() {
		Data.getUserData().setIs_verify(1);
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public int getEtype() {
		return etype;
	}

	public void setEtype(int etype) {
		this.etype = etype;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCongzhi() {
		return congzhi;
	}

	public void setCongzhi(String congzhi) {
		this.congzhi = congzhi;
	}

	public String getFanxian() {
		return fanxian;
	}

	public void setFanxian(String fanxian) {
		this.fanxian = fanxian;
	}

	public String getMy_balance() {
		return my_balance;
	}

	public void setMy_balance(String my_balance) {
		this.my_balance = my_balance;
	}

	public String getTeam_balance() {
		return team_balance;
	}

	public void setTeam_balance(String team_balance) {
		this.team_balance = team_balance;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getDriving() {
		return driving;
	}

	public void setDriving(String driving) {
		this.driving = driving;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShow_max() {
		return show_max;
	}

	public void setShow_max(String show_max) {
		this.show_max = show_max;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getReminder() {
		return reminder;
	}

	public void setReminder(String reminder) {
		this.reminder = reminder;
	}

	public int getIs_verify() {
		return is_verify;
	}

	public void setIs_verify(int is_verify) {
		this.is_verify = is_verify;
	}

	public int getVerify_score() {
		return verify_score;
	}

	public void setVerify_score(int verify_score) {
		this.verify_score = verify_score;
	}
}
