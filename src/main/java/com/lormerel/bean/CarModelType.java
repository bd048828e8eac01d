package com.lormerel.bean;

import java.io.Serializable;

/**
 * A car model of a brand (CarModel "models" entries). Keys: model_id, model_name.
 */
public class CarModelType implements Serializable {
	private static final long serialVersionUID = 1L;

	private String model_id = "";
	private String model_name = "";

	public String getModel_id() {
		return model_id;
	}

	public void setModel_id(String model_id) {
		this.model_id = model_id;
	}

	public String getModel_name() {
		return model_name;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}
}
