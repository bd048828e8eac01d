package com.lormerel.bean;

import java.util.ArrayList;

/**
 * The city list starts empty rather than null. setCities replaces it with the given list.
 */
public class KamoProvince extends KamoBase{
	private static final long serialVersionUID = 1L;
	private ArrayList<KamoBase> cities;

	public KamoProvince() {
		cities = new ArrayList<KamoBase>();
	}

	

	public ArrayList<KamoBase> getCities() {
		return cities;
	}


	public void setCities(ArrayList<KamoBase> cities) {
		this.cities = cities;
	}

}
