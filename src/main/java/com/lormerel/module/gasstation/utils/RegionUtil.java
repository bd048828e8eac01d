package com.lormerel.module.gasstation.utils;

import android.content.Context;

import com.lormerel.bean.KamoBase;
import com.lormerel.bean.KamoCity;
import com.lormerel.bean.KamoDistrict;
import com.lormerel.bean.KamoProvince;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PullProvinceService;
import com.solrelin.regionpicker.domain.RegionDomain;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provinces, cities and districts of the region picker, read from the asset
 * province_datas.txt (the file the freight region dialog uses, parsed by PullProvinceService).
 * Region ids, as sent in the gas-station API's "district" array:
 * <ul>
 * <li>province id = position of the province in the file, counting from 1;</li>
 * <li>city id = province id * 100 + position of the city in its province, counting from 1 (the
 * 2nd city of the 1st province is 102);</li>
 * <li>district id = the district's zip code as a number (second attribute, e.g. 710003).</li>
 * </ul>
 * Each call returns a new mutable list; an unknown parent id gives an empty list.
 */
public class RegionUtil {

	private static final String ASSET = "province_datas.txt";

	public static List<RegionDomain> getProvince(Context context) {
		List<RegionDomain> list = new ArrayList<RegionDomain>();
		ArrayList<KamoBase> provinces = readProvinces(context);
		for (int i = 0; i < provinces.size(); i++) {
			list.add(region(i + 1, provinces.get(i).getName()));
		}
		return list;
	}

	public static List<RegionDomain> getCity(Context context, int provinceId) {
		List<RegionDomain> list = new ArrayList<RegionDomain>();
		ArrayList<KamoBase> provinces = readProvinces(context);
		if (provinceId >= 1 && provinceId <= provinces.size()) {
			ArrayList<KamoBase> cities = ((KamoProvince) provinces.get(provinceId - 1)).getCities();
			for (int i = 0; i < cities.size(); i++) {
				list.add(region(provinceId * 100 + i + 1, cities.get(i).getName()));
			}
		}
		return list;
	}

	public static List<RegionDomain> getDistrict(Context context, int cityId) {
		List<RegionDomain> list = new ArrayList<RegionDomain>();
		ArrayList<KamoBase> provinces = readProvinces(context);
		int provinceIndex = cityId / 100 - 1;
		int cityIndex = cityId % 100 - 1;
		if (provinceIndex >= 0 && provinceIndex < provinces.size() && cityIndex >= 0) {
			ArrayList<KamoBase> cities = ((KamoProvince) provinces.get(provinceIndex)).getCities();
			if (cityIndex < cities.size()) {
				for (KamoBase district : ((KamoCity) cities.get(cityIndex)).getDistricts()) {
					list.add(region(NumberUtil.parseInteger(((KamoDistrict) district).getZipcode()),
							district.getName()));
				}
			}
		}
		return list;
	}

	private static RegionDomain region(int id, String name) {
		RegionDomain region = new RegionDomain();
		region.setRegionId(id);
		region.setRegionName(name);
		return region;
	}

	/** The parsed asset; empty if it cannot be read. */
	private static ArrayList<KamoBase> readProvinces(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(ASSET);
			return PullProvinceService.getKamoProvince(in);
		} catch (Throwable e) {
			e.printStackTrace();
			return new ArrayList<KamoBase>();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
