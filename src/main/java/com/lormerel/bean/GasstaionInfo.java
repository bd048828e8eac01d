package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gas station of /gasStation/list (data.stations). Keys: name, phone, address, distance (km,
 * text), is_open (int, below 1 = closed), latitude, longitude (numbers), services (array of
 * service names, e.g. "洗手间").
 */
public class GasstaionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mname = "";
	private String mphone = "";
	private String maddress = "";
	private String distance = "";
	private int is_open = 0;
	private double lat = 0;
	private double lon = 0;
	private ArrayList<ServiceData> serviceDatas = new ArrayList<ServiceData>();

	public String getMname() {
		return mname;
	}

	public String getMphone() {
		return mphone;
	}

	public String getMaddress() {
		return maddress;
	}

	public String getDistance() {
		return distance;
	}

	public int getIs_open() {
		return is_open;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public List<ServiceData> getServiceDatas() {
		return serviceDatas;
	}

	/**
	 * Accepts an array or a single object; anything else, including null, gives an empty list.
	 */
	public static ArrayList<GasstaionInfo> parseAllCoupons(Object obj) throws JSONException {
		ArrayList<GasstaionInfo> datas = new ArrayList<GasstaionInfo>();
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
	 * Missing strings become "", missing numbers 0; a missing "services" array leaves the list
	 * empty.
	 */
	public static GasstaionInfo parseJsonInfo(JSONObject value) {
		GasstaionInfo bean = new GasstaionInfo();
		bean.mname = value.optString("name");
		bean.mphone = value.optString("phone");
		bean.maddress = value.optString("address");
		bean.distance = value.optString("distance");
		bean.is_open = value.optInt("is_open");
		bean.lat = value.optDouble("latitude", 0);
		bean.lon = value.optDouble("longitude", 0);
		JSONArray services = value.optJSONArray("services");
		if (services != null) {
			for (int i = 0; i < services.length(); i++) {
				ServiceData service = new ServiceData();
				service.setServiceName(services.optString(i));
				bean.serviceDatas.add(service);
			}
		}
		return bean;
	}
}
