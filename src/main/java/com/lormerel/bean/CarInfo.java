/*
 * Models a vehicle record and, on a holder instance, its split into personal and team lists, all
 * built from two JSON shapes. parseJsonInfo reads the full listing shape (car_id, type, brand,
 * model, mileage), while parseADDCarJsonInfo reads only id and car_number. parseArrays and
 * parseADDCarArrays apply one of these to an array or a single object. parseAllArrays runs
 * parseJsonInfo over an array and sorts each result by ctype into the personalCar and teamCar
 * lists of a fresh holder. Equality depends only on cid.
 */
package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cid;
	private int ctype;
	private String cwonername;
	private String cwonerid;
	private String cwonerphone;
	private String cnumber;
	private String cdesc;
	private String cName,cMileage;

	public String getcMileage() {
		return cMileage;
	}

	public void setcMileage(String cMileage) {
		this.cMileage = cMileage;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	/**
	 * parseAllArrays fills these on the holder it returns. Instances built by parseJsonInfo or
	 * parseADDCarJsonInfo keep the empty lists made by the constructor.
	 */
	ArrayList<CarInfo> personalCar;
	ArrayList<CarInfo> teamCar;

	public ArrayList<CarInfo> getPersonalCar() {
		return personalCar;
	}

	public void setPersonalCar(ArrayList<CarInfo> personalCar) {
		this.personalCar = personalCar;
	}

	public ArrayList<CarInfo> getTeamCar() {
		return teamCar;
	}

	public void setTeamCar(ArrayList<CarInfo> teamCar) {
		this.teamCar = teamCar;
	}

	/**
	 * Every String starts empty and both lists start non-null, so getters on a new instance return
	 * no nulls until a setter stores one.
	 */
	public CarInfo() {
		super();
		cid = "";
		ctype = 0;
		cwonername = "";
		cwonerid = "";
		cwonerphone = "";
		cnumber = "";
		cdesc = "";
		cName = "";
		cMileage = "";
		 personalCar = new ArrayList<CarInfo>();
		 teamCar = new ArrayList<CarInfo>();
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public String getCwonername() {
		return cwonername;
	}

	public void setCwonername(String cwonername) {
		this.cwonername = cwonername;
	}

	public String getCwonerid() {
		return cwonerid;
	}

	public void setCwonerid(String cwonerid) {
		this.cwonerid = cwonerid;
	}

	public String getCwonerphone() {
		return cwonerphone;
	}

	public void setCwonerphone(String cwonerphone) {
		this.cwonerphone = cwonerphone;
	}

	public String getCnumber() {
		return cnumber;
	}

	public void setCnumber(String cnumber) {
		this.cnumber = cnumber;
	}

	public String getCdesc() {
		return cdesc;
	}

	public void setCdesc(String cdesc) {
		this.cdesc = cdesc;
	}
	/**
	 * Any exception during parsing makes the whole result null and discards vehicles already
	 * added, so callers must check for null as well as for an empty list. Input of any other type
	 * returns an empty list.
	 */
	public static ArrayList<CarInfo> parseArrays(Object obj)  {
		ArrayList<CarInfo> datas = new ArrayList<CarInfo>();
		try {
			if (obj instanceof JSONArray) {
				JSONArray msgList = (JSONArray) obj;
				for (int i = 0; i < msgList.length(); i++) {
					JSONObject value = msgList.getJSONObject(i);
					CarInfo bean = parseJsonInfo(value);
					if (bean != null) {
						datas.add(bean);
					}
				}
			} else if (obj instanceof JSONObject) {
				JSONObject json = (JSONObject) obj;
				CarInfo bean = parseJsonInfo(json);
				if (bean != null) {
					datas.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			datas = null;
		}
		return datas;
	}
	
	/**
	 * Same contract as parseArrays, but each element is built by parseADDCarJsonInfo, so only cid
	 * and cnumber are filled.
	 */
	public static ArrayList<CarInfo> parseADDCarArrays(Object obj)  {
		ArrayList<CarInfo> datas = new ArrayList<CarInfo>();
		try {
			if (obj instanceof JSONArray) {
				JSONArray msgList = (JSONArray) obj;
				for (int i = 0; i < msgList.length(); i++) {
					JSONObject value = msgList.getJSONObject(i);
					CarInfo bean = parseADDCarJsonInfo(value);
					if (bean != null) {
						datas.add(bean);
					}
				}
			} else if (obj instanceof JSONObject) {
				JSONObject json = (JSONObject) obj;
				CarInfo bean = parseADDCarJsonInfo(json);
				if (bean != null) {
					datas.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			datas = null;
		}
		return datas;
	}

	/**
	 * Unlike the list parsers, this lets JSONException from getJSONObject propagate. It returns
	 * null for any input that is not a JSONArray, including a single JSONObject.
	 */
	public static CarInfo parseAllArrays(Object obj) throws JSONException {
		CarInfo info ;
		if (obj instanceof JSONArray) {
			info = new CarInfo();
			ArrayList<CarInfo> teamDatas = new ArrayList<CarInfo>();
			ArrayList<CarInfo> persoNaldatas = new ArrayList<CarInfo>();
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				JSONObject value = msgList.getJSONObject(i);
				CarInfo bean = parseJsonInfo(value);
				if (bean != null) {
					
					// 车辆类型 0 表示 私人车辆 1 表示 团队车辆
					
					switch (bean.getCtype()) {
					case 0:
						persoNaldatas.add(bean);
						break;
					case 1:
						teamDatas.add(bean);
						break;

					default:
						break;
					}
					
				}
			}
			info.setPersonalCar(persoNaldatas);
			info.setTeamCar(teamDatas);
		}else{
			info = null;
		}
		return info;
	}

	public static CarInfo parseJsonInfo(JSONObject value)  {
		CarInfo info ;
		try {
		 // A null value raises a NullPointerException here, which the catch turns into a null
		 // return.
		 info = new CarInfo();
		info.setCid(value.optString("car_id"));
		info.setCnumber(value.optString("car_number"));
		// Only the exact string TEAM maps to 1. Any other value, a lowercase "team", or a missing
		// key (empty via optString) maps to 0, so unrecognised types land in the personal list.
		if(value.optString("type").equals("TEAM")){
			info.setCtype(1);
		}else{
			info.setCtype(0);
		}
		info.setcName(value.optString("brand_name"));
		info.setCdesc(value.optString("model_name"));
		info.setcMileage(value.optString("mileage"));
		} catch (Exception e) {
			info = null;
		} 
		return info;
	}
	/**
	 * Compares cid alone, with two null cids counting as equal. For any other type it falls back
	 * to identity, which gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equal = false; 
		if(o instanceof CarInfo){
			CarInfo entity = (CarInfo)o; 
			equal = this.getCid() == null ? entity.getCid() == null : this.getCid().equals(entity.getCid());
		}else{
			equal = super.equals(o);
		}
		return equal;
	}
	
	/**
	 * Reads the id key rather than car_id, and leaves type, brand, model and mileage at their
	 * defaults (ctype 0, empty strings).
	 */
	public static CarInfo parseADDCarJsonInfo(JSONObject value) {
		CarInfo info ;
		try {
			info = new CarInfo();
			info.setCid(value.optString("id"));
			info.setCnumber(value.optString("car_number"));
		} catch (Exception e) {
			info = null;
		} 
		return info;
	}
}
