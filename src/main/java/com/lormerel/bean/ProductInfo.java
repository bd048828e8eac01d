package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the points shop (data.list of /product/main). Keys: title, thumb, url, score,
 * price.
 */
public class ProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title = "";
	private String thumb = "";
	private String url = "";
	/** Points needed, as text (shown with setText). */
	private String score = "";
	/** Market reference price (yuan). */
	private String price = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Accepts an array or a single object; anything else, including null, gives an empty list.
	 */
	public static ArrayList<ProductInfo> parseBannerDatas(Object obj) throws JSONException {
		ArrayList<ProductInfo> datas = new ArrayList<ProductInfo>();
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

	public static ProductInfo parseJsonInfo(JSONObject value) {
		ProductInfo bean = new ProductInfo();
		bean.setTitle(value.optString("title"));
		bean.setThumb(value.optString("thumb"));
		bean.setUrl(value.optString("url"));
		bean.setScore(value.optString("score"));
		bean.setPrice(value.optString("price"));
		return bean;
	}
}
