/*
 * A KamoBase entry that owns a list of districts, created empty so callers can add without a null
 * check.
 */
package com.lormerel.bean;

import java.util.ArrayList;

public class KamoCity extends KamoBase{
	private static final long serialVersionUID = 1L;
	private ArrayList<KamoBase> districts;

	public KamoCity() {
		districts = new ArrayList<KamoBase>();
	}
	

	public ArrayList<KamoBase> getDistricts() {
		return districts;
	}


	public void setDistricts(ArrayList<KamoBase> districts) {
		this.districts = districts;
	}
	
}
