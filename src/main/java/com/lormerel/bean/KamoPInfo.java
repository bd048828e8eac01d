/*
 * Holds one transport order: cargo type, price and fees, load, contact phone, remark, order
 * number, three timestamps and a start and end address. parseBannerDatas accepts a JSON array or a
 * single object and passes each object to parseKamoInfo. parseKamoInfo reads the flat fields with
 * opt getters, so absent keys give empty strings or 0. It hands nested address objects to
 * KamoPInfoAddress.parseKamoInfo. The two address fields stay null unless their keys appear in the
 * JSON.
 */
package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KamoPInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Package-private and null until set; parseKamoInfo fills each one only when its key is
	 * present.
	 */
	KamoPInfoAddress fromAddress;
	KamoPInfoAddress targetAddress;

	private String goodsType = "";
	/**
	 * price and load start at 1 for a new instance, but parseKamoInfo overwrites both, with 0 when
	 * the key is missing.
	 */
	private int price = 1;
	private int loadingFee = 0;

	/**
	 * Held as text, unlike the int loadingFee, so whatever string the server sends is kept
	 * unchanged.
	 */
	private String unLoadingFee = "";
	private String payment = "";
	private int load = 1;
	private String contactPhone = "";
	private String remark = "";
	private String orderNo = "";
	private String pickTime = "";
	private String loadingTime = "";
	private String signTime = "";

	public int getLoad() {
		return load;
	}

	public void setLoad(int load) {
		this.load = load;
	}

	public KamoPInfoAddress getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(KamoPInfoAddress fromAddress) {
		this.fromAddress = fromAddress;
	}

	public KamoPInfoAddress getTargetAddress() {
		return targetAddress;
	}

	public void setTargetAddress(KamoPInfoAddress targetAddress) {
		this.targetAddress = targetAddress;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPickTime() {
		return pickTime;
	}

	public void setPickTime(String pickTime) {
		this.pickTime = pickTime;
	}

	public String getLoadingTime() {
		return loadingTime;
	}

	public void setLoadingTime(String loadingTime) {
		this.loadingTime = loadingTime;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getLoadingFee() {
		return loadingFee;
	}

	public void setLoadingFee(int loadingFee) {
		this.loadingFee = loadingFee;
	}

	public String getUnLoadingFee() {
		return unLoadingFee;
	}

	public void setUnLoadingFee(String unLoadingFee) {
		this.unLoadingFee = unLoadingFee;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	/**
	 * Returns an empty list for any argument that is neither a JSONArray nor a JSONObject,
	 * including null. An array element that is not an object makes getJSONObject throw and aborts
	 * the whole list.
	 */
	public static ArrayList<KamoPInfo> parseBannerDatas(Object obj)
			throws JSONException {
		ArrayList<KamoPInfo> datas = new ArrayList<KamoPInfo>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				JSONObject value = msgList.getJSONObject(i);
				KamoPInfo bean = parseKamoInfo(value);
				if (bean != null) {
					datas.add(bean);
				}
			}
		} else if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			KamoPInfo bean = parseKamoInfo(json);
			if (bean != null) {
				datas.add(bean);
			}
		}
		return datas;
	}

	static public KamoPInfo parseKamoInfo(JSONObject value)
			throws JSONException {
		KamoPInfo bean = new KamoPInfo();
		String contactPhone = value.optString("contactPhone");
		bean.setContactPhone(contactPhone);
		// optInt also converts numeric strings, so "12" becomes 12, while a missing or non-numeric
		// value becomes 0.
		int price = value.optInt("price");
		bean.setPrice(price);

		String payment = value.optString("payment");
		bean.setPayment(payment);
		String remark = value.optString("remark");
		bean.setRemark(remark);
		String goodsType = value.optString("goodsType");
		bean.setGoodsType(goodsType);
		int loadingFee = value.optInt("loadingFee");
		bean.setLoadingFee(loadingFee);

		int load = value.optInt("load");
		bean.setLoad(load);

		// The JSON key is spelled with a lowercase l, so a payload using "unLoadingFee" leaves
		// this field as an empty string.
		String unLoadingFee = value.optString("unloadingFee");
		bean.setUnLoadingFee(unLoadingFee);

		String orderNo = value.optString("orderNo");
		bean.setOrderNo(orderNo);

		String pickTime = value.optString("pickTime");
		bean.setPickTime(pickTime);
		String loadingTime = value.optString("loadingTime");
		bean.setLoadingTime(loadingTime);
		String signTime = value.optString("signTime");
		bean.setSignTime(signTime);

		// has is true even for a JSON null, in which case optJSONObject returns null and that null
		// is passed on as is.
		if (value.has("fromAddress")) {
			JSONObject fromJson = value.optJSONObject("fromAddress");
			KamoPInfoAddress fromAddress = KamoPInfoAddress
					.parseKamoInfo(fromJson);
			bean.setFromAddress(fromAddress);
		}
		if (value.has("targetAddress")) {
			JSONObject targetJson = value.optJSONObject("targetAddress");
			KamoPInfoAddress targetAddress = KamoPInfoAddress
					.parseKamoInfo(targetJson);
			bean.setTargetAddress(targetAddress);

		}

		return bean;
	}
}
