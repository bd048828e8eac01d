/*
 * Turns the address-list reply into address objects. parseBannerDatas walks a JSON array, or takes
 * a single object, and hands each element to parseJsonInfo. parseJsonInfo writes the private
 * fields directly, because is_default is the only field with a setter. Every value starts as "" or
 * 0, so a key missing from the reply leaves that default rather than null. After parsing,
 * setIs_default is the only way to change an address.
 */
package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A receipt (delivery) address of /address/list (data.list). Keys: aid, name, mobile, address,
 * province_id, province_name, city_id, city_name, area_id, area_name, is_default (the same names
 * the save call sends).
 */
public class ReciptAddress implements Serializable {
	private static final long serialVersionUID = 1L;
	private String aid = "";
	private String name = "";
	private String mobile = "";
	private String address = "";
	private String province_id = "";
	private String province_name = "";
	private String city_id = "";
	private String city_name = "";
	private String area_id = "";
	private String area_name = "";
	/** Greater than 0 for the default address. */
	private int is_default = 0;

	public String getAid() {
		return aid;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getProvince_id() {
		return province_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getArea_id() {
		return area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}

	/**
	 * Accepts an array or a single object; anything else, including null, gives an empty list.
	 */
	public static ArrayList<ReciptAddress> parseBannerDatas(Object obj) throws JSONException {
		ArrayList<ReciptAddress> datas = new ArrayList<ReciptAddress>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				// getJSONObject throws JSONException when an element is not an object, so one
				// malformed element fails the whole list instead of being skipped.
				datas.add(parseJsonInfo(msgList.getJSONObject(i)));
			}
		} else if (obj instanceof JSONObject) {
			datas.add(parseJsonInfo((JSONObject) obj));
		}
		return datas;
	}

	public static ReciptAddress parseJsonInfo(JSONObject value) {
		ReciptAddress bean = new ReciptAddress();
		// optString returns "" for a missing key, so the field keeps the same "" its initializer
		// gave it.
		bean.aid = value.optString("aid");
		bean.name = value.optString("name");
		bean.mobile = value.optString("mobile");
		bean.address = value.optString("address");
		bean.province_id = value.optString("province_id");
		bean.province_name = value.optString("province_name");
		bean.city_id = value.optString("city_id");
		bean.city_name = value.optString("city_name");
		bean.area_id = value.optString("area_id");
		bean.area_name = value.optString("area_name");
		// optInt gives 0 when the key is missing or not numeric, and it converts a numeric string,
		// so "1" becomes 1 and marks the default address.
		bean.is_default = value.optInt("is_default");
		return bean;
	}
}
