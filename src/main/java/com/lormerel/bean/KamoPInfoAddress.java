package com.lormerel.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Sender or receiver address of a freight order (fromAddress / targetAddress of KamoPInfo). Keys:
 * name, phone, province, city, district, address.
 */
public class KamoPInfoAddress implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name = "";
	private String phone = "";
	private String province = "";
	private String city = "";
	private String district = "";
	private String address = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** Province and city, e.g. "陕西省西安市". */
	public String getProvinceAndCity() {
		return province + city;
	}

	/** Province, city, district and street address in one line. */
	public String getCompleteAddress() {
		return province + city + district + address;
	}

	/**
	 * Null in, null out (KamoPInfo passes null for a missing or non-object address). Missing keys
	 * become "".
	 */
	public static KamoPInfoAddress parseKamoInfo(JSONObject value) {
		if (value == null) {
			return null;
		}
		KamoPInfoAddress bean = new KamoPInfoAddress();
		bean.setName(value.optString("name"));
		bean.setPhone(value.optString("phone"));
		bean.setProvince(value.optString("province"));
		bean.setCity(value.optString("city"));
		bean.setDistrict(value.optString("district"));
		bean.setAddress(value.optString("address"));
		return bean;
	}
}
