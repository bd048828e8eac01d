package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A points-shop order of "my orders" (data array). Keys: status, score, create_time, and
 * product {title, thumb}.
 */
public class Orderinfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** -1 cancelled, 1 exchanged, 2 shipped, 3 received. */
	private int status = 0;
	private String score = "";
	private String create_time = "";
	private String titleproduct = "";
	private String thumbproduct = "";

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getTitleproduct() {
		return titleproduct;
	}

	public void setTitleproduct(String titleproduct) {
		this.titleproduct = titleproduct;
	}

	public String getThumbproduct() {
		return thumbproduct;
	}

	public void setThumbproduct(String thumbproduct) {
		this.thumbproduct = thumbproduct;
	}

	/**
	 * Accepts an array or a single object; anything else, including null, gives an empty list.
	 */
	public static ArrayList<Orderinfo> parseAllCoupons(Object obj) throws JSONException {
		ArrayList<Orderinfo> datas = new ArrayList<Orderinfo>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				datas.add(parseJsonInfo(msgList.getJSONObject(i)));
			}
		} else if (obj instanceof JSONObject) {
			datas.add(parseJsonInfo((JSONObject) obj));
		}
		return datas;
	}

	/**
	 * A missing "product" object leaves title and thumb "".
	 */
	public static Orderinfo parseJsonInfo(JSONObject value) {
		Orderinfo bean = new Orderinfo();
		bean.setStatus(value.optInt("status"));
		bean.setScore(value.optString("score"));
		bean.setCreate_time(value.optString("create_time"));
		JSONObject product = value.optJSONObject("product");
		if (product != null) {
			bean.setTitleproduct(product.optString("title"));
			bean.setThumbproduct(product.optString("thumb"));
		}
		return bean;
	}
}
