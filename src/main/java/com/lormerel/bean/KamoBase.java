package com.lormerel.bean;

import java.io.Serializable;

/**
 * A named region of the freight region picker (province, city or district).
 */
public class KamoBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
