package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news item of the news list (data.list). Keys: title, thumb, url,
 * create_time.
 */
public class NewsInfo implements Serializable {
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
	public static ArrayList<NewsInfo> parseBannerDatas(Object obj) throws JSONException {
		return parse(obj, NewsInfo.class);
	}

	/** Items of the given kind (news, activities) with the same keys. */
	protected static <T extends NewsInfo> ArrayList<T> parse(Object obj, Class<T> type) throws JSONException {
		ArrayList<T> datas = new ArrayList<T>();
		JSONArray msgList = obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
		if (obj instanceof JSONObject) {
			msgList.put(obj);
		}
		for (int i = 0; i < msgList.length(); i++) {
			JSONObject value = msgList.getJSONObject(i);
			try {
				T bean = type.newInstance();
				bean.setTitle(value.optString("title"));
				bean.setThumb(value.optString("thumb"));
				bean.setUrl(value.optString("url"));
				bean.setCreate_time(value.optString("create_time"));
				datas.add(bean);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return datas;
	}
}
