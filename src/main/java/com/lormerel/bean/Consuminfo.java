/*
 * Represents one payment or consumption record, together with its chosen coupon and a coupon list,
 * parsed from JSON. parseAllCoupons and parsePaihangIfArrays both apply parseJsonInfo to an array
 * or a single object. parseJsonInfo copies most keys into String fields through optString, takes
 * the numeric amount from money or total_fee, and hands the nested choose_coupon value to
 * Coupons.parseJsonInfo. Fields start empty or zero, so readers see no null Strings after
 * construction.
 */
package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Consuminfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String gas_id;
	private String id;
	private String trade_no;
	private String userid;
	/**
	 * Stays null unless the JSON carries a choose_coupon object; the constructor does not set it.
	 */
	private Coupons chooseCoupons;
	private String cid = "";
	private String ccount = "";
	private String ctime = "";
	private String cpostion = "";
	private String ccardescname;
	private String ccardesc = "";
	private String ccarnumber = "";
	/**
	 * parseJsonInfo fills this from money or total_fee; see there for which one takes precedence.
	 */
	private double cpaycount = 0;

	private String cpaycountshow = "";
	private String cpayqi = "";
	private String driver = "";
	private String gas_price = "";
	private String type = "";
	
	
	private String cscore = "";
	private String balance = ""; 
	private String gas_station = "";
	private int ctype = 0;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCcount() {
		return ccount;
	}

	public void setCcount(String ccount) {
		this.ccount = ccount;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getCcardesc() {
		return ccardesc;
	}

	public void setCcardesc(String ccardesc) {
		this.ccardesc = ccardesc;
	}

	public String getCcarnumber() {
		return ccarnumber;
	}

	public void setCcarnumber(String ccarnumber) {
		this.ccarnumber = ccarnumber;
	}

	public double getCpaycount() {
		return cpaycount;
	}

	public void setCpaycount(double cpaycount) {
		this.cpaycount = cpaycount;
	}

	public String getCpayqi() {
		return cpayqi;
	}

	public void setCpayqi(String cpayqi) {
		this.cpayqi = cpayqi;
	}

	public String getCscore() {
		return cscore;
	}

	public void setCscore(String cscore) {
		this.cscore = cscore;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	

	/**
	 * Input that is neither a JSONArray nor a JSONObject gives an empty list. An array element
	 * that is not an object makes getJSONObject throw JSONException.
	 */
	public static ArrayList<Consuminfo> parseAllCoupons(Object obj)
			throws JSONException {
		ArrayList<Consuminfo> datas = new ArrayList<Consuminfo>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				JSONObject value = msgList.getJSONObject(i);
				Consuminfo bean = parseJsonInfo(value);
				if (bean != null) {
					datas.add(bean);
				}
			}
		} else if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			Consuminfo bean = parseJsonInfo(json);
			if (bean != null) {
				datas.add(bean);
			}
		}
		return datas;
	}

	/**
	 * Has the same body as parseAllCoupons, so both return identical results for the same input.
	 */
	public static ArrayList<Consuminfo> parsePaihangIfArrays(Object obj)
			throws JSONException {
		ArrayList<Consuminfo> datas = new ArrayList<Consuminfo>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				JSONObject value = msgList.getJSONObject(i);
				Consuminfo bean = parseJsonInfo(value);
				if (bean != null) {
					datas.add(bean);
				}
			}
		} else if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			Consuminfo bean = parseJsonInfo(json);
			if (bean != null) {
				datas.add(bean);
			}
		}
		return datas;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	

	public Coupons getChooseCoupons() {
		return chooseCoupons;
	}

	public void setChooseCoupons(Coupons chooseCoupons) {
		this.chooseCoupons = chooseCoupons;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getCpaycountshow() {
		return cpaycountshow;
	}

	public void setCpaycountshow(String cpaycountshow) {
		this.cpaycountshow = cpaycountshow;
	}

	public String getGas_station() {
		return gas_station;
	}

	public void setGas_station(String gas_station) {
		this.gas_station = gas_station;
	}

	/**
	 * parseJsonInfo never fills this, so it stays an empty list until setCoupons is called.
	 */
	private ArrayList<Coupons> coupons = new ArrayList<Coupons>();
	

	public ArrayList<Coupons> getCoupons() {
		return coupons;
	}

	public void setCoupons(ArrayList<Coupons> coupons) {
		this.coupons = coupons;
	}

	

	/**
	 * Resets every field to empty or zero, including those that already have field initializers.
	 * chooseCoupons is the one field left null.
	 */
	public Consuminfo() {
		super();
		userid = "";
		gas_id = "";
		cid = "";
		id = "";
		trade_no = "";
		ccount = "";
		ctime = "";
		cpostion = "";
		ccardescname = "";

		ccardesc = "";
		ccarnumber = "";
		cpaycount = 0;
		cpaycountshow = "";
		cpayqi = "";
		driver = "";
		gas_price = "";
		type = "";
		cscore = "";
		balance = "";
		gas_station = "";
		ctype = 0;
		coupons = new ArrayList<Coupons>();
	}

	public String getUserid() {
		return userid;
	}

	public String getCcardescname() {
		return ccardescname;
	}

	public void setCcardescname(String ccardescname) {
		this.ccardescname = ccardescname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGas_price() {
		return gas_price;
	}

	public void setGas_price(String gas_price) {
		this.gas_price = gas_price;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getGas_id() {
		return gas_id;
	}

	public void setGas_id(String gas_id) {
		this.gas_id = gas_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	/**
	 * Missing String keys become empty strings through optString, and a missing state gives ctype
	 * 0 through optInt.
	 */
	public static Consuminfo parseJsonInfo(JSONObject value)
			throws JSONException {
		Consuminfo bean = new Consuminfo();
		bean.setUserid(value.optString("userid"));
		bean.setGas_id(value.optString("gas_id"));
		bean.setId(value.optString("id"));
		bean.setTrade_no(value.optString("trade_no"));
		bean.setCtime(value.optString("create_time"));
		bean.setCid(value.optString("cid"));
		bean.setType(value.optString("type"));
		bean.setGas_price(value.optString("gas_price"));
		bean.setGas_station(value.optString("gas_station"));
		// When both keys are present the second block runs last, so cpaycount ends as total_fee,
		// while cpaycountshow is taken from money in both blocks. Example: money 80 and total_fee
		// 100 give cpaycount 100.0 and cpaycountshow "80". total_fee alone gives an empty
		// cpaycountshow, and a non-numeric value gives NaN through optDouble.
		if (value.has("money")) {
			bean.setCpaycount(value.optDouble("money"));
			bean.setCpaycountshow(value.optString("money"));
		}
		if (value.has("total_fee")) {
			bean.setCpaycount(value.optDouble("total_fee"));
			bean.setCpaycountshow(value.optString("money"));
		}
		bean.setCpayqi(value.optString("amount"));
		// ccount holds the raw total_fee text, so it is empty when total_fee is absent.
		bean.setCcount(value.optString("total_fee"));
		bean.setCscore(value.optString("score"));
		bean.setCtype(value.optInt("state"));
		bean.setCcarnumber(value.optString("car_number"));

		bean.setDriver(value.optString("driver"));

		bean.setCcardesc(value.optString("brand_name"));
		bean.setCcardescname(value.optString("model_name"));
		bean.setBalance(value.optString("balance"));

		// A missing or non-object choose_coupon makes Coupons.parseJsonInfo return null, which
		// leaves chooseCoupons null. Any exception there is printed and does not stop the record
		// from being returned.
		try {
			Object choose_coupon = value.opt("choose_coupon");
			Coupons coupons = Coupons.parseJsonInfo(choose_coupon);
			if (coupons != null) {
				bean.setChooseCoupons(coupons);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}

	/**
	 * Matches on the cid key only, not on id. Two records that both lack cid hold empty strings
	 * there and therefore compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (o instanceof Consuminfo) {
			Consuminfo entity = (Consuminfo) o;
			equal = this.getCid() == null ? entity.getCid() == null : this.getCid().equals(entity.getCid());
		} else {
			equal = super.equals(o);
		}
		return equal;
	}
}
