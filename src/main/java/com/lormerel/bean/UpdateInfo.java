package com.lormerel.bean;

import org.json.JSONObject;

/**
 * The newest app version of /service/get_version (data). Keys: number (version code, int),
 * description, url (download page opened in the browser).
 */
public class UpdateInfo {

	private int number = 0;
	private String description = "";
	private String url = "";

	public int getNumber() {
		return number;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Null in, null out (the callers skip the update offer then).
	 */
	public static UpdateInfo parseUpdateInfo(JSONObject data) {
		if (data == null) {
			return null;
		}
		UpdateInfo info = new UpdateInfo();
		info.number = data.optInt("number");
		info.description = data.optString("description");
		info.url = data.optString("url");
		return info;
	}
}
