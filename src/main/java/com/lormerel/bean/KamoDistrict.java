package com.lormerel.bean;

/**
 * A district of the region picker with its zip code (second attribute in province_datas.txt).
 */
public class KamoDistrict extends KamoBase {
	private static final long serialVersionUID = 1L;
	private String zipcode = "";

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
