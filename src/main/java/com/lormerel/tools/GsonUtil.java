package com.lormerel.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson conversions of JSON text to beans.
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T gsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/**
	 * A JSON array text to a new mutable list of beans.
	 */
	public static <T> List<T> jsonToList(String jsonArray, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		JsonArray array = new JsonParser().parse(jsonArray).getAsJsonArray();
		for (JsonElement element : array) {
			list.add(gson.fromJson(element, cls));
		}
		return list;
	}
}
