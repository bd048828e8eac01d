/*
 * Describes one coupon that is parsed from JSON and passed between Android components as a
 * Parcelable. parseAllCoupons maps an array or a single object to a list through parseJsonInfo.
 * parseJsonInfo reads id, money, title, state, limit, limit_gas, invalid_time and subtitle.
 * writeToParcel and CREATOR must keep the same field order, and equality rests on cid alone.
 */
package com.lormerel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupons implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * ctype defaults to 2 here, but parseJsonInfo overwrites it with state, which gives 0 when
	 * that key is missing.
	 */
	public Coupons(){
		super();
		cid = "";
		ctype = 2;
		price = 0;
		content = "";
		desc = "";
		validate = "";
		subtitle = "";
		limit = "";
		limit_gas = "";
		isSelect = false;
		
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	private String cid ;
	private int ctype;
	private double price;
	private String content;
	private String desc ;
	private String validate;
	
	private String subtitle ;
	
	private String limit ;
	private String limit_gas ;

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getLimit_gas() {
		return limit_gas;
	}

	public void setLimit_gas(String limit_gas) {
		this.limit_gas = limit_gas;
	}

	/**
	 * This flag is not written to the parcel, so a coupon read back through CREATOR always has it
	 * false.
	 */
	private boolean isSelect;// 已被选中

	/***
	 * Parcelable 实现 代码
	 */
	@Override
	    public void writeToParcel(Parcel dest, int flags) {
	      
	        // Parcel order is cid, ctype, price, content, desc, validate, limit, limit_gas,
	        // subtitle, and createFromParcel reads in exactly this order. Adding or reordering a
	        // field here needs the same change there, or later values shift into the wrong fields.
	        dest.writeString(cid);
	        dest.writeInt(ctype);
	        dest.writeDouble(price);
	        dest.writeString(content);
	        dest.writeString(desc);
	        dest.writeString(validate);
	        dest.writeString(limit);
	        dest.writeString(limit_gas);
	        dest.writeString(subtitle);
	        
	    }

	    /**
	     * Each coupon starts from the no-arg constructor, so isSelect keeps its default before the
	     * setters apply the parcel values.
	     */
	    public static final Parcelable.Creator<Coupons> CREATOR = new Parcelable.Creator<Coupons>() {
	        @Override
	        public Coupons createFromParcel(Parcel p) {
	        	Coupons list = new Coupons();
	            list.setCid(p.readString());
	            list.setCtype(p.readInt());
	            list.setPrice(p.readDouble());
	            list.setContent(p.readString());
	            list.setDesc(p.readString());
	            list.setValidate(p.readString());
	            list.setLimit(p.readString());
	            list.setLimit_gas(p.readString());
	            list.setSubtitle(p.readString());
	            return list;
	        }

	        @Override
	        public Coupons[] newArray(int size) {
	            return new Coupons[size];
	        }
	    };

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	/**
	 * An array element that is not an object makes getJSONObject throw, and other input types give
	 * an empty list. parseJsonInfo never returns null for a JSONObject, so the null checks drop
	 * nothing here.
	 */
	public static ArrayList<Coupons> parseAllCoupons(Object obj) throws JSONException {
		ArrayList<Coupons> datas = new ArrayList<Coupons>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				JSONObject value = msgList.getJSONObject(i);
				Coupons bean = parseJsonInfo(value);
				if (bean != null) {
					datas.add(bean);
				}
			}
		} else if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			Coupons bean = parseJsonInfo(json);
			if (bean != null) {
				datas.add(bean);
			}
		}
		return datas;
	}

	/**
	 * Takes Object so callers can pass opt results directly. Anything that is not a JSONObject,
	 * including null, returns null. desc is not read from JSON and stays empty after parsing.
	 */
	public static Coupons parseJsonInfo(Object obj) throws JSONException {
		Coupons coupons ;
		if (obj instanceof JSONObject) {
			JSONObject value = (JSONObject) obj;
			coupons = new Coupons();
			String id = value.optString("id");
			coupons.setCid(id);

			// A missing or non-numeric money gives the default 0 instead of NaN.
			double price = value.optDouble("money", 0);
			coupons.setPrice(price);

			String content = value.optString("title");
			coupons.setContent(content);

			int ctype = value.optInt("state");
			coupons.setCtype(ctype);

			String limit = value.optString("limit");
			coupons.setLimit(limit);
			
			String limit_gas = value.optString("limit_gas");
			coupons.setLimit_gas(limit_gas);
			

			String validate = value.optString("invalid_time");
			coupons.setValidate(validate);
			
			String subtitle = value.optString("subtitle");
			coupons.setSubtitle(subtitle);
		}else{
			coupons = null;
		}
	
		return coupons;
	}
	/**
	 * Compares cid only, so two coupons with the same id but a different price or selection state
	 * are equal. This affects List.contains and remove.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equal = false; 
		if(o instanceof Coupons){
			Coupons entity = (Coupons)o; 
			equal = this.getCid() == null ? entity.getCid() == null : this.getCid().equals(entity.getCid());
		}else{
			equal = super.equals(o);
		}
		return equal;
	}
}
