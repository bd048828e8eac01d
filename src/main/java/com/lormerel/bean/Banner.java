/*
 * Holds one advertising banner (image, link target, title) and builds lists of them from JSON.
 * Both parseBannerDatas overloads pass each JSON object to parseBannerInfo, which reads the keys
 * img, url and title and appends the caller's picPix suffix to the image value. Every field starts
 * as an empty string, so a banner that was never filled reads as empty rather than null.
 */
package com.lormerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Serializable{
	private static final long serialVersionUID = 1L;
	private String ad_info_img;
	private String ad_info_url;
	private String ad_title;
	
	
	
	public String getAd_title() {
		return ad_title;
	}
	public void setAd_title(String ad_title) {
		this.ad_title = ad_title;
	}
	/**
	 * ad_info_img : img
ad_info_url : url
	 */
	public Banner(){
		ad_info_img="";
		ad_info_url = "";
		ad_title = "";
	}
	public String getAd_info_img() {
		return ad_info_img;
	}
	public void setAd_info_img(String ad_info_img) {
		this.ad_info_img = ad_info_img;
	}
	public String getAd_info_url() {
		return ad_info_url;
	}
	public void setAd_info_url(String ad_info_url) {
		this.ad_info_url = ad_info_url;
	}
	/**
	 * Input that is neither a JSONArray nor a JSONObject, including null, yields an empty list
	 * rather than an exception. An array element that is not an object makes getJSONObject throw
	 * JSONException.
	 */
	public static ArrayList<Banner> parseBannerDatas(Object obj,String picPix) throws JSONException {
		ArrayList<Banner> datas = new ArrayList<Banner>();
		if(obj instanceof JSONArray){
			JSONArray msgList = (JSONArray)obj;
			for(int i = 0;i<msgList.length();i++){
				JSONObject value = msgList.getJSONObject(i);
				Banner bean = parseBannerInfo(value,picPix);
				if(bean!=null){
					datas.add(bean);
				}
			}
		}else if(obj instanceof JSONObject){
			JSONObject json = (JSONObject) obj;
			Banner bean = parseBannerInfo(json,picPix);
			if(bean!=null){
				datas.add(bean);
			}
		}
		return datas;
	}
	/**
	 * Works like the array branch of the Object overload, but a null msgList throws
	 * NullPointerException at msgList.length().
	 */
	public static ArrayList<Banner> parseBannerDatas(JSONArray msgList,String picPix) throws JSONException {
		ArrayList<Banner> datas = new ArrayList<Banner>();
			for(int i = 0;i<msgList.length();i++){
				JSONObject value = msgList.getJSONObject(i);
				Banner bean = parseBannerInfo(value,picPix);
				if(bean!=null){
					datas.add(bean);
				}
		}
		return datas;
	}
	public static Banner parseBannerInfo(JSONObject value,String picPix) throws JSONException {
		Banner bean = new Banner();
		// optString gives an empty string for a missing key, so picPix is appended even when img
		// is absent. Example: img "a.jpg" with picPix "?w=100" stores "a.jpg?w=100".
		bean.setAd_info_img(value.optString("img")+picPix);
		bean.setAd_info_url(value.optString("url"));
		bean.setAd_title(value.optString("title"));
		return bean;
	}

}
