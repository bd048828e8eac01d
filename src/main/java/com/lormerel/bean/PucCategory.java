package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A filter entry of the points shop: a product type (data.type: id, tname) or a points range
 * (data.score: score_id, sname). Both lists are parsed by the same method, which reads all four
 * keys.
 */
public class PucCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String tname = "";
	private String score_id = "";
	private String sname = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getScore_id() {
		return score_id;
	}

	public void setScore_id(String score_id) {
		this.score_id = score_id;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	/**
	 * A null array gives an empty list.
	 */
	public static ArrayList<PucCategory> parseArrayDatas(JSONArray msgList) throws JSONException {
		ArrayList<PucCategory> datas = new ArrayList<PucCategory>();
		if (msgList != null) {
			for (int i = 0; i < msgList.length(); i++) {
				JSONObject value = msgList.getJSONObject(i);
				PucCategory bean = new PucCategory();
				bean.setId(value.optString("id"));
				bean.setTname(value.optString("tname"));
				bean.setScore_id(value.optString("score_id"));
				bean.setSname(value.optString("sname"));
				datas.add(bean);
			}
		}
		return datas;
	}
}
