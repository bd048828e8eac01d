package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity (promotion) of the activities list (data.list). Keys: title, thumb, url,
 * create_time.
 */
public class HuodongInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title = "";
	private String thumb = "";
	private String url = "";
	private String create_time = "";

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

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * Accepts an array or a single object; anything else, including null, gives an empty list.
	 */
	public static ArrayList<HuodongInfo> parseArrays(Object obj) throws JSONException {
		ArrayList<HuodongInfo> datas = new ArrayList<HuodongInfo>();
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

	public static HuodongInfo parseJsonInfo(JSONObject value) {
		HuodongInfo bean = new HuodongInfo();
		bean.setTitle(value.optString("title"));
		bean.setThumb(value.optString("thumb"));
		bean.setUrl(value.optString("url"));
		bean.setCreate_time(value.optString("create_time"));
		return bean;
	}
}
