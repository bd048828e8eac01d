/*
 * Represents a driver and the vehicles attached to them, built from JSON. Both list parsers pass
 * each JSON object to parseBannerInfo. parseBannerInfo reads driver_id, driver_mobile, state and
 * name, and hands any car value to CarInfo.parseADDCarArrays, so each car carries only its id and
 * number.
 */
package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String driver_id;
	private int state;
	private String driver_mobile;
	private String name;

	ArrayList<CarInfo> carInfos;

	public ArrayList<CarInfo> getCarInfos() {
		return carInfos;
	}

	public void setCarInfos(ArrayList<CarInfo> carInfos) {
		this.carInfos = carInfos;
	}

	public DriverData() {
		super();
		driver_id = "";
		state = 0;
		driver_mobile = "";
		name = "";
		carInfos = new ArrayList<CarInfo>();
	}

	public String getDriver_id() {
		return driver_id;
	}

	public void setDriver_id(String driver_id) {
		this.driver_id = driver_id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDriver_mobile() {
		return driver_mobile;
	}

	public void setDriver_mobile(String driver_mobile) {
		this.driver_mobile = driver_mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Input that is neither a JSONArray nor a JSONObject yields an empty list. An array element
	 * that is not an object makes getJSONObject throw JSONException.
	 */
	public static ArrayList<DriverData> parseBannerDatas(Object obj)
			throws JSONException {
		ArrayList<DriverData> datas = new ArrayList<DriverData>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				JSONObject value = msgList.getJSONObject(i);
				DriverData bean = parseBannerInfo(value);
				if (bean != null) {
					datas.add(bean);
				}
			}
		} else if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			
			DriverData bean = parseBannerInfo(json);
			if (bean != null) {
				datas.add(bean);
			}
		}
		
		return datas;
	}

	/**
	 * Behaves like the Object overload given an array, but a null msgList throws
	 * NullPointerException.
	 */
	public static ArrayList<DriverData> parseBannerDatas(JSONArray msgList)
			throws JSONException {
		ArrayList<DriverData> datas = new ArrayList<DriverData>();

		for (int i = 0; i < msgList.length(); i++) {
			JSONObject value = msgList.getJSONObject(i);
			DriverData bean = parseBannerInfo(value);
			if (bean != null) {
				datas.add(bean);
			}
		}

		return datas;
	}

	public static DriverData parseBannerInfo(JSONObject value)
			throws JSONException {
		DriverData bean = new DriverData();
		bean.setDriver_id(value.optString("driver_id"));
		bean.setDriver_mobile(value.optString("driver_mobile"));
		// A missing or non-numeric state becomes 0 through optInt.
		bean.setState(value.optInt("state"));
		bean.setName(value.optString("name"));
		// The car list is replaced only when parsing succeeds with at least one car. A null result
		// from a parse failure, or an empty result, keeps the constructor's empty list, so
		// carInfos is not null here.
		if (value.has("car")) {
			Object object =value.opt("car")  ;
			ArrayList<CarInfo> infos = CarInfo.parseADDCarArrays(object);
			if (infos != null) {
				if (infos.size() > 0) {
					bean.setCarInfos(infos);
				}
			}
		}
		return bean;
	}
}
