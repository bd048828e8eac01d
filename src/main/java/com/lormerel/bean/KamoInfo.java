package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A freight offer of the goods list (object.allGoods of /service/kamogoods). Keys: id,
 * fromProvince, fromCity, fromCountry, targetProvince, targetCity, targetCountry, goodsType,
 * remark, payment, price, loadingFee, unloadingFee, numbers, remaindNumbers. The list's
 * object.ratio is kept on every offer.
 */
public class KamoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String fromProvince = "";
	private String fromCity = "";
	private String fromCountry = "";
	private String targetProvince = "";
	private String targetCity = "";
	private String targetCountry = "";
	private String goodsType = "";
	private String remark = "";
	private String payment = "";
	/** Freight price per ton (yuan). */
	private String price = "";
	private String loadingFee = "";
	private String unLoadingFee = "";
	/** Trucks needed in all. */
	private int numbers = 0;
	/** Trucks still needed. */
	private int remaindNumbers = 0;
	/** object.ratio of the list reply. */
	private double ratio = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** Loading place: province, city and county in one text. */
	public String getFrom() {
		return fromProvince + fromCity + fromCountry;
	}

	/** Unloading place: province, city and county in one text. */
	public String getTarget() {
		return targetProvince + targetCity + targetCountry;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLoadingFee() {
		return loadingFee;
	}

	public void setLoadingFee(String loadingFee) {
		this.loadingFee = loadingFee;
	}

	public String getUnLoadingFee() {
		return unLoadingFee;
	}

	public void setUnLoadingFee(String unLoadingFee) {
		this.unLoadingFee = unLoadingFee;
	}

	public int getNumbers() {
		return numbers;
	}

	public void setNumbers(int numbers) {
		this.numbers = numbers;
	}

	public int getRemaindNumbers() {
		return remaindNumbers;
	}

	public void setRemaindNumbers(int remaindNumbers) {
		this.remaindNumbers = remaindNumbers;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	/**
	 * Accepts an array of offers or a single object; anything else gives an empty list. A null
	 * ratio (or NaN from a missing key) is kept as 0.
	 */
	public static ArrayList<KamoInfo> parseBannerDatas(Object obj, Double ratio)
			throws JSONException {
		ArrayList<KamoInfo> datas = new ArrayList<KamoInfo>();
		double r = (ratio == null || ratio.isNaN()) ? 0 : ratio.doubleValue();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				JSONObject value = msgList.getJSONObject(i);
				datas.add(parseKamoInfo(value, r));
			}
		} else if (obj instanceof JSONObject) {
			datas.add(parseKamoInfo((JSONObject) obj, r));
		}
		return datas;
	}

	/**
	 * Missing string keys become "" and missing counts 0.
	 */
	public static KamoInfo parseKamoInfo(JSONObject value, double ratio) {
		KamoInfo bean = new KamoInfo();
		bean.setId(value.optString("id"));
		bean.fromProvince = value.optString("fromProvince");
		bean.fromCity = value.optString("fromCity");
		bean.fromCountry = value.optString("fromCountry");
		bean.targetProvince = value.optString("targetProvince");
		bean.targetCity = value.optString("targetCity");
		bean.targetCountry = value.optString("targetCountry");
		bean.setGoodsType(value.optString("goodsType"));
		bean.setRemark(value.optString("remark"));
		bean.setPayment(value.optString("payment"));
		bean.setPrice(value.optString("price"));
		bean.setLoadingFee(value.optString("loadingFee"));
		bean.setUnLoadingFee(value.optString("unloadingFee"));
		bean.setNumbers(value.optInt("numbers"));
		bean.setRemaindNumbers(value.optInt("remaindNumbers"));
		bean.setRatio(ratio);
		return bean;
	}
}
