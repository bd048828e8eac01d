package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A car brand with its models, from /car/options (data.options). Keys: brand_id, brand_name,
 * models (array of {model_id, model_name}).
 */
public class CarModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String brand_id = "";
	private String brand_name = "";
	private ArrayList<CarModelType> carModelTypes = new ArrayList<CarModelType>();

	public String getBrand_id() {
		return brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public ArrayList<CarModelType> getCarModelTypes() {
		return carModelTypes;
	}

	/**
	 * Accepts an array or a single object; anything else, including null, gives an empty list.
	 */
	public static ArrayList<CarModel> parseAllCoupons(Object obj) throws JSONException {
		ArrayList<CarModel> datas = new ArrayList<CarModel>();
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
	 * A missing "models" array leaves the model list empty.
	 */
	public static CarModel parseJsonInfo(JSONObject value) throws JSONException {
		CarModel bean = new CarModel();
		bean.brand_id = value.optString("brand_id");
		bean.brand_name = value.optString("brand_name");
		JSONArray models = value.optJSONArray("models");
		if (models != null) {
			for (int i = 0; i < models.length(); i++) {
				JSONObject model = models.getJSONObject(i);
				CarModelType type = new CarModelType();
				type.setModel_id(model.optString("model_id"));
				type.setModel_name(model.optString("model_name"));
				bean.carModelTypes.add(type);
			}
		}
		return bean;
	}
}
