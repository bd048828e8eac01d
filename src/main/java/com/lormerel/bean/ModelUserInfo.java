/*
 * Copies a ModelUser's fields into shared preferences through PreferenceUitl and rebuilds a
 * ModelUser from the same string keys. The static save and clear methods take a Context per call,
 * while the readers use the Context given to the constructor. saveUserType and clearUserType
 * always change "etype" and "hascomplete" together. Any key renamed on the write side must be
 * renamed in getData too, or the value reads back as a default.
 */
package com.lormerel.bean;

import android.content.Context;

import com.lormerel.tools.PreferenceUitl;

public class ModelUserInfo {
	Context context;
	
	public ModelUserInfo(Context context){
		this.context = context;
	}


	/**
	 * Writes every field under its own key. getData later reads etype and is_verify as ints and
	 * the rest as strings, so the stored kinds and those reads have to agree.
	 */
	public static void savePreferentceUser(Context context, ModelUser basicInfo){
    	PreferenceUitl.setSharedPre(context,"role", basicInfo.getRole());
    	PreferenceUitl.setSharedPre(context,"etype", basicInfo.getEtype());
		PreferenceUitl.setSharedPre(context,"show_max", basicInfo.getShow_max());
    	PreferenceUitl.setSharedPre(context,"mobile", basicInfo.getMobile());
    	PreferenceUitl.setSharedPre(context,"team_balance", basicInfo.getTeam_balance());
    	PreferenceUitl.setSharedPre(context,"my_balance", basicInfo.getMy_balance());
    	PreferenceUitl.setSharedPre(context,"state", basicInfo.getState());
    	PreferenceUitl.setSharedPre(context,"user_id", basicInfo.getUser_id());
    	PreferenceUitl.setSharedPre(context,"access_token", basicInfo.getAccess_token());
    	PreferenceUitl.setSharedPre(context,"name", basicInfo.getName());
    	PreferenceUitl.setSharedPre(context,"score", basicInfo.getScore());
    	PreferenceUitl.setSharedPre(context,"member_id", basicInfo.getMember_id());
    	PreferenceUitl.setSharedPre(context,"reminder", basicInfo.getReminder());

		PreferenceUitl.setSharedPre(context,"driving", basicInfo.getDriving());
		PreferenceUitl.setSharedPre(context,"identity", basicInfo.getIdentity());
		PreferenceUitl.setSharedPre(context,"is_verify", basicInfo.getIs_verify());

		// congzhi and fanxian are stored under total_recharge and total_cash_back, and getData
		// reads those same keys back.
		PreferenceUitl.setSharedPre(context,"total_recharge", basicInfo.getCongzhi());
		PreferenceUitl.setSharedPre(context,"total_cash_back", basicInfo.getFanxian());


    }


	/**
	 * Updates only the user type and marks the profile complete, leaving every other stored field
	 * untouched.
	 */
	public static void saveUserType(Context context, ModelUser basicInfo){
		PreferenceUitl.setSharedPre(context,"etype", basicInfo.getEtype());
		PreferenceUitl.setSharedPreBoolean(context,"hascomplete", true);
	}

	public static void clearUserType(Context context){
		// Resets etype to 0, the same default getData uses when the key is missing, so a cleared
		// type reads back as 0.
		PreferenceUitl.setSharedPre(context,"etype", 0);
		PreferenceUitl.setSharedPreBoolean(context,"hascomplete", false);
	}

    /**
     * Builds a new ModelUser on each call from the stored keys, with 0 as the default for etype
     * and is_verify. The hascomplete flag is not copied into the result.
     */
    public ModelUser getData(){
		ModelUser modelUser = new ModelUser();
    	modelUser.setEtype(PreferenceUitl.getSharedPreInt(context, "etype", 0));
		modelUser.setShow_max(PreferenceUitl.getSharedPre(context, "show_max"));
    	modelUser.setMobile(PreferenceUitl.getSharedPre(context, "mobile"));
    	modelUser.setTeam_balance(PreferenceUitl.getSharedPre(context, "team_balance"));
    	modelUser.setMy_balance(PreferenceUitl.getSharedPre(context, "my_balance"));
    	modelUser.setState(PreferenceUitl.getSharedPre(context, "state"));
    	modelUser.setUser_id(PreferenceUitl.getSharedPre(context, "user_id"));
		modelUser.setMember_id(PreferenceUitl.getSharedPre(context, "member_id"));
    	modelUser.setAccess_token(PreferenceUitl.getSharedPre(context, "access_token"));
    	modelUser.setName(PreferenceUitl.getSharedPre(context, "name"));
    	modelUser.setScore(PreferenceUitl.getSharedPre(context, "score"));
    	modelUser.setRole(PreferenceUitl.getSharedPre(context, "role"));
		modelUser.setReminder(PreferenceUitl.getSharedPre(context, "reminder"));


		modelUser.setIs_verify(PreferenceUitl.getSharedPreInt(context, "is_verify", 0));
		modelUser.setIdentity(PreferenceUitl.getSharedPre(context, "identity"));
		modelUser.setDriving(PreferenceUitl.getSharedPre(context, "driving"));


		modelUser.setDriving(PreferenceUitl.getSharedPre(context, "driving"));

		modelUser.setFanxian(PreferenceUitl.getSharedPre(context, "total_cash_back"));
		modelUser.setCongzhi(PreferenceUitl.getSharedPre(context, "total_recharge"));
    	return modelUser;
    }

    public String getDataFromSharedpre(String key){
    	// Passes an empty string as the default for an absent key.
    	return PreferenceUitl.getSharedPre(context, key,"");
    }

	public int getSharedPreInt(String key){
		return PreferenceUitl.getSharedPreInt(context, key,0);
	}
    
    public Long getAuthTimeFromSharedpre(String key){
    	// Passes 0L as the default and returns it boxed as a Long.
    	return PreferenceUitl.getSharedPre(context, key, (long) 0);
    }

	public boolean getUserIdentitySharedpre(String key){
		// Passes false as the default for an absent key.
		return PreferenceUitl.getSharedPre(context, key, false);
	}

}
