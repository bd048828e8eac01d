package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A region (province, city or area) of /region/list (data.regions). Keys: region_id,
 * region_name.
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 1L;

	private String region_id = "";
	private String region_name = "";

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	/**
	 * Accepts an array or a single object; anything else, including null, gives an empty list.
	 */
	public static ArrayList<Province> parseBannerDatas(Object obj) throws JSONException {
		ArrayList<Province> datas = new ArrayList<Province>();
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

	public static Province parseJsonInfo(JSONObject value) {
		Province bean = new Province();
		bean.setRegion_id(value.optString("region_id"));
		bean.setRegion_name(value.optString("region_name"));
		return bean;
	}
}
