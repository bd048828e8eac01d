/*
 * Holds one payment record and turns server JSON into lists of such records. parseAllCoupons
 * accepts either a JSON array or a single JSON object and hands each object to parseJsonInfo.
 * parseJsonInfo copies the pay type, state, order time, coupon, station and money into a fresh
 * instance through the opt getters, so a missing key gives an empty string or 0 instead of
 * throwing. Equality and hash codes depend on eid alone.
 */
package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Epayinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String eid = "";
	private String ename = "";
	private String etime = "";
	/**
	 * Stays 0 when pay_type matches none of the known channels, since parseJsonInfo sets it only
	 * on an exact match.
	 */
	private int etype = 0;
	/**
	 * Starts at 1 for a new instance, but parseJsonInfo always overwrites it, with 0 when the key
	 * is absent.
	 */
	private int pay_state=1;
	public int getPay_state() {
		return pay_state;
	}
	public void setPay_state(int pay_state) {
		this.pay_state = pay_state;
	}
	private String epostion = "";
	private String eadress = "";
	private String ecount = "";
	private String edesc = "";
	public Epayinfo() {
	};
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getEname() {
		return ename;
	}
	public void setEname(String ename) {
		this.ename = ename;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public int getEtype() {
		return etype;
	}
	public void setEtype(int etype) {
		this.etype = etype;
	}
	public String getEpostion() {
		return epostion;
	}
	public void setEpostion(String epostion) {
		this.epostion = epostion;
	}
	public String getEadress() {
		return eadress;
	}
	public void setEadress(String eadress) {
		this.eadress = eadress;
	}
	public String getEcount() {
		return ecount;
	}
	public void setEcount(String ecount) {
		this.ecount = ecount;
	}
	public String getEdesc() {
		return edesc;
	}
	public void setEdesc(String edesc) {
		this.edesc = edesc;
	}
	/**
	 * Any argument that is neither a JSONArray nor a JSONObject, null included, gives an empty
	 * list. An array of three objects gives three records in array order, but an element that is
	 * not an object makes getJSONObject throw and the whole parse fails.
	 */
	public static ArrayList<Epayinfo> parseAllCoupons(Object obj)
			throws JSONException {
		ArrayList<Epayinfo> datas = new ArrayList<Epayinfo>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				JSONObject value = msgList.getJSONObject(i);
				Epayinfo bean = parseJsonInfo(value);
				if (bean != null) {
					datas.add(bean);
				}
			}
		} else if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			Epayinfo bean = parseJsonInfo(json);
			if (bean != null) {
				datas.add(bean);
			}
		}
		return datas;
	}
	public static Epayinfo parseJsonInfo(JSONObject value) throws JSONException {
		Epayinfo bean = new Epayinfo();

		// The match is exact and case-sensitive, so "alipay" leaves etype at 0.
		String paytype = value.optString("pay_type");

		// map the payment channel to its type code
		if(paytype.equals("WULIU")){
			bean.setEtype(4);
		}
		if(paytype.equals("GAS")){
			bean.setEtype(1);
		}
		if(paytype.equals("ALIPAY")){
			bean.setEtype(2);
		}
		if(paytype.equals("TRANS")){
			bean.setEtype(5);
		}
		if(paytype.equals("WECHATPAY")){
			bean.setEtype(3);
		}

		// optInt yields 0 for a missing or non-numeric value, which replaces the default of 1.
		int pay_state=value.optInt("pay_state");
		bean.setPay_state(pay_state);

		String etime = value.optString("order_time");
		bean.setEtime(etime);

		String edesc = value.optString("coupon");
		bean.setEdesc(edesc);

		String station = value.optString("station");
		bean.setEpostion(station);

		// Money is kept as text, so it reaches the record exactly as the server formatted it.
		String ecount = value.optString("money");
		bean.setEcount(ecount);

		return bean;
	}

	@Override
	public boolean equals(Object o) {
		boolean z;
		if ((o instanceof Epayinfo)) {
			Epayinfo entity = (Epayinfo) o;
			z = getEid() == null ? entity.getEid() == null : getEid().equals(entity.getEid());
		} else {
			z = super.equals(o);
		}
		return z;
	}

	@Override
	public int hashCode() {
		// Hashes the same field equals compares, so equal records always share a hash code.
		return getEid() == null ? 0 : getEid().hashCode();
	}

}
