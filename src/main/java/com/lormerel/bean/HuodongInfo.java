package com.lormerel.bean;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * An activity (promotion) of the activities list (data.list), with the keys of a news item:
 * title, thumb, url, create_time.
 */
public class HuodongInfo extends NewsInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Accepts an array or a single object; anything else, including null, gives an empty list.
	 */
	public static ArrayList<HuodongInfo> parseArrays(Object obj) throws JSONException {
		return parse(obj, HuodongInfo.class);
	}
}
