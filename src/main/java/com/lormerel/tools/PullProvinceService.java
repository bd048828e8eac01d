/*
 * Parses an XML stream of provinces, cities and districts into a list of province objects in one
 * forward pass of an XmlPullParser. A start tag creates the current object, and for province and
 * city it also creates a fresh child list. An end tag attaches the finished child list to its
 * parent and adds the parent to the list one level up. Elements must nest province, then city,
 * then district, because a child list exists only after its parent's start tag.
 */
package com.lormerel.tools;

import android.util.Xml;

import com.lormerel.bean.KamoBase;
import com.lormerel.bean.KamoCity;
import com.lormerel.bean.KamoDistrict;
import com.lormerel.bean.KamoProvince;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 对象解析类
 */
public class PullProvinceService {

	//==========================================省市区entity==========================================================
	/**
	 * 解析省市区数据
	 * 
	 * @param inStream
	 * @return
	 * @throws Throwable
	 */
	public static ArrayList<KamoBase> getKamoProvince(InputStream inStream)
			throws Throwable {
		KamoProvince currentProvince = null;
		ArrayList<KamoBase> KamoBaseList = null;
		ArrayList<KamoBase> KamoCityList = null;
		KamoCity currentCity = null;
		ArrayList<KamoBase> KamoDistrictList = null;
		KamoDistrict currentDistrict = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The parser begins on START_DOCUMENT, so the result list exists before any tag is
				// read.
				KamoBaseList = new ArrayList<KamoBase>();
				break;
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				// Names are taken from the first attribute by position, whatever that attribute is
				// called. A district also takes its zipcode from the second attribute.
				if ("province".equals(tagName)) {
					currentProvince = new KamoProvince();
					currentProvince.setName(new String(parser
							.getAttributeValue(0)));
					KamoCityList = new ArrayList<KamoBase>();
				}
				if ("city".equals(tagName)) {
					currentCity = new KamoCity();
					currentCity
							.setName(new String(parser.getAttributeValue(0)));

					KamoDistrictList = new ArrayList<KamoBase>();
				}
				if ("district".equals(tagName)) {
					currentDistrict = new KamoDistrict();
					currentDistrict.setName(new String(parser.getAttributeValue(0)));
					currentDistrict.setZipcode(new String(parser.getAttributeValue(1)));
				}
				break;
			case XmlPullParser.END_TAG:
				// 把读到的数据,添加到集合里边
				String e_TagName = parser.getName();
				if ("district".equals(e_TagName)) {
					// A closed district joins the list of the city currently open. That list is
					// reset to null when the city closes, so a district must sit inside a city.
					KamoDistrictList.add(currentDistrict);
					currentDistrict = null;
				}
				if ("city".equals(e_TagName)) {
					currentCity.setDistricts(KamoDistrictList);
					KamoCityList.add(currentCity);
					currentCity = null;
					KamoDistrictList = null;
				}
				if ("province".equals(e_TagName)) {
					currentProvince.setCities(KamoCityList);
					KamoBaseList.add(currentProvince);
					currentProvince = null;
					KamoCityList = null;
				}
				break;
			}
			eventType = parser.next();
		}
		// Provinces come back in document order, each holding its cities and each city holding its
		// districts.
		return KamoBaseList;

	}
}
