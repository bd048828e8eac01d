/*
 * Shows the user's profile page: name, phone, recharge and cashback totals, score, a coupon badge
 * and labels that depend on the user type, and routes taps on its rows to other screens.
 * sendRequest fetches the profile, copies its fields into the shared ModelUser in Data and into
 * preferences, keeps the coupon counts in fields, and then calls initData to redraw everything
 * from Data. A request is sent on creation, on every onResume, and whenever the tab is shown again
 * once canLoadTab is set. The orders, coupons, car and score-mall entries check the "hascomplete"
 * preference and open CompleteInfoActivity when it is false. logout clears the local session and
 * starts the login screen.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.bean.ModelUser;
import com.lormerel.bean.ModelUserInfo;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.HashMap;

import org.json.JSONObject;

public class Tab4Fragment extends BasicTrackFragment implements View.OnClickListener{

	RelativeLayout me_rela_logout, me_rela_my_car, me_rela_service, me_rela_0, me_rela_0_1;
	RelativeLayout rel_jifen;
    RelativeLayout me_mange_account ,index_type_2_pre,index_type_1_pre;
	
	TextView index_type_1,index_type_2,user_info_name,index_type_1_value,index_type_2_value,index_type_3_value,user_info_phone;
	TextView user_info_type ,index_me_text_bottom;
	Button e_modify;
	private static final String TAG = "Tab4Fragment";
	/**
	 * Static, so it is shared by every instance. It becomes true after the first initView and
	 * gates reloads in onHiddenChanged. Nothing in this class sets it back to false.
	 */
	public static boolean canLoadTab = false;		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView runs before super and uses getView(), which onCreateView has already filled.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	
	   View  index_type_2_pre_line;
	private void initView() {
		
		View view = getView();
		// Order: bind the views, draw the cached user immediately, request fresh data, then allow
		// reloads on show.
		initView(view);
		initData();
		sendRequest();
		canLoadTab = true;
	}
	
	private void sendRequest(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		String PATH = "https://api.shop.example/user/get";
		JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Handle your response JSONObject here
				CommonUtil.log(1,TAG,response.toString());
				try {
					// An absent errcode reads as 0 and is handled as success.
					int errcode = response.optInt("errcode");
					if(errcode==0){
						JSONObject object = response.optJSONObject("data");
						// Unmatched roles leave eType at 0. For example, "CHESIJI" maps to 2 and
						// "CHEZHU" to 3.
						int eType = 0;
						ModelUser modelUser = Data.getUserData();
						
						String name = object.optString("name");
						modelUser.setName(name);
						String role = object.optString("role");
						// map the server role to the local user type
						if(role.equals("UNKNOWN")){
							eType = 0;
						}else if(role.equals("SIJI")){
							eType = 1;
						}else if(role.equals("CHESIJI")){
							eType = 2;
						}else if(role.equals("CHEZHU")){
							eType = 3;
						}
						
						//优惠券数量
						try {
							// This has its own try so that a missing "coupons" object, which
							// throws here, leaves the counts and badge as they were while the rest
							// of the profile is still parsed.
							JSONObject couponsJsObject = object.optJSONObject("coupons");
							unuse = couponsJsObject.optInt("unuse",0);
							// The "used" count is kept in the field unused and is sent back under
							// "used" when the coupon screen opens.
							unused = couponsJsObject.optInt("used",0);
							expired= couponsJsObject.optInt("expired",0);
							// The badge shows only while there is at least one coupon under
							// "unuse". For example, 2 shows it and 0 hides it.
							if(unuse>0){
								un_consume.setVisibility(View.VISIBLE);
							}else {
								un_consume.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						modelUser.setEtype(eType);
						modelUser.setRole(role);
						String mobile = object.optString("mobile");
						modelUser.setMobile(mobile);
						
						// total_recharge and total_cash_back feed the two money labels that
						// initData prefixes with "¥ ".
						String congzhi = object.optString("total_recharge");
						modelUser.setCongzhi(congzhi);
						
						String fanxian = object.optString("total_cash_back");
						modelUser.setFanxian(fanxian);
						
						String my_balance = object.optString("my_balance");
						modelUser.setMy_balance(my_balance);
						String team_balance = object.optString("team_balance");
						modelUser.setTeam_balance(team_balance);
						String score = object.optString("score");
						modelUser.setScore(score);
						String is_safe_set = object.optString("is_safe_set");
						// Only "1" sets the custom-password flag. safe_question is saved only when
						// the key exists.
						if(is_safe_set.equals("1")){
							PreferenceUitl.setSharedPreBoolean(context, "hascustompass", true);
							if(object.has("safe_question")){
								String safeQ = object.optString("safe_question");
								PreferenceUitl.setSharedPre(context, "safe_question", safeQ);
							}
						}else{
							PreferenceUitl.setSharedPreBoolean(context, "hascustompass", false);
						}
						String identity = object.optString("identity");
						modelUser.setIdentity(identity);
						String driving = object.optString("driving");
						modelUser.setDriving(driving);
						
						int is_verify = object.optInt("is_verify");
						modelUser.setIs_verify(is_verify);
						int verify_score = object.optInt("verify_score");
						modelUser.setVerify_score(verify_score);
						// The user is stored in Data and persisted before initData redraws from
						// it, because initData reads Data rather than this response.
						Data.setUserData(modelUser);
						ModelUserInfo.savePreferentceUser(context, modelUser);
						initData();
					}else{
						// A nonzero errcode is handed to the inherited dealVolleyFailRequest.
						dealVolleyFailRequest(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, params);
		AppController.getInstance().addToRequestQueue(req,TAG+"getPhoneVcodeRequest");
	
	}
	@Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // The request is skipped until initView has run at least once, even if the tab is shown.
        if(!hidden && canLoadTab)
        {
        	sendRequest();
        }
    }
	

	
	@Override
	public void onResume() {
		// On first display this follows the request already sent from initView, so two profile
		// requests go out.
		sendRequest();
		super.onResume();
	}

	private void initData() {
		// Redraws only from the cached user. When Data holds no user, the views keep their layout
		// defaults.
		ModelUser user = Data.getUserData();

		if(user!=null){
			int utype = user.getEtype();
			Drawable drawablePersonal = getActivity().getResources()
					.getDrawable(R.drawable.ic_approve001);
			// setCompoundDrawables draws a drawable at its own bounds, so bounds are set to its
			// minimum size first. Without them the icon would not show.
			drawablePersonal.setBounds(0, 0, drawablePersonal.getMinimumWidth(), drawablePersonal.getMinimumHeight());
			

			Drawable drawableTeam = getActivity().getResources()
					.getDrawable(R.drawable.ic_approve003);
			drawableTeam.setBounds(0, 0, drawableTeam.getMinimumWidth(), drawableTeam.getMinimumHeight());
			
			// For example, a congzhi of "100" is shown as "¥ 100". The score is shown without a
			// prefix.
			index_type_1_value.setText("¥ "+user.getCongzhi());
			index_type_2_value.setText("¥ "+user.getFanxian());
			index_type_3_value.setText(user.getScore());
			
			// The phone number goes through CommonUtil.getScriMobile before display.
			user_info_phone.setText(CommonUtil.getScriMobile(user.getMobile()));
			

			// Type 0 shows the complete-info button and hides the type label. Types 1 and 2 hide
			// the button, show the name, the type label with its icon, and type-specific titles.
			// Any other type leaves these views as they were.
			switch (utype) {
			case 0:
				user_info_name.setText(getActivity().getText(R.string.e_hello));
				e_modify.setText(getActivity().getText(R.string.e_text_complete_info));
				
				e_modify.setVisibility(View.VISIBLE);
				user_info_type.setVisibility(View.GONE);
				break;
			case 1:
				e_modify.setVisibility(View.GONE);
				user_info_name.setText(user.getName());
				// The button text is set even though the button was just hidden.
				user_info_type.setCompoundDrawables(drawablePersonal, null, null, null);
				e_modify.setText(getActivity().getText(R.string.e_modify));
				user_info_type.setText(getActivity().getText(R.string.e_text_individual));
				
				index_type_1.setText(getActivity().getText(R.string.e_me_person_0));
				index_type_2.setText(getActivity().getText(R.string.e_me_person_1));

				// Types 1 and 2 both reveal the second row, its divider line and the first row.
				index_type_2_pre_line.setVisibility(View.VISIBLE);
				index_type_2_pre.setVisibility(View.VISIBLE);
				index_type_1_pre.setVisibility(View.VISIBLE);
				
				
				user_info_type.setVisibility(View.VISIBLE);
				break;
			case 2:
				e_modify.setVisibility(View.GONE);
				user_info_name.setText(user.getName());
				e_modify.setText(getActivity().getText(R.string.e_modify));
				user_info_type.setCompoundDrawables(drawableTeam, null, null, null);
				user_info_type.setText(getActivity().getText(R.string.e_text_troops));
				
				index_type_1.setText(getActivity().getText(R.string.e_me_team_0));
				index_type_2.setText(getActivity().getText(R.string.e_me_team_1));

				
				index_type_2_pre_line.setVisibility(View.VISIBLE);
				index_type_2_pre.setVisibility(View.VISIBLE);
				index_type_1_pre.setVisibility(View.VISIBLE);
				
				user_info_type.setVisibility(View.VISIBLE);
				break;
				
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout container

		View mView = inflater.inflate(R.layout.e_personal, container, false);
		
		return mView;
	}

	private void initView(View mView) {
		me_rela_logout = (RelativeLayout) mView.findViewById(R.id.me_rela_logout);
		me_rela_0_1 = (RelativeLayout) mView.findViewById(R.id.me_rela_0_1);
		me_rela_0 = (RelativeLayout) mView.findViewById(R.id.me_rela_0);

		me_rela_my_car = (RelativeLayout) mView.findViewById(R.id.me_rela_my_car);
		me_rela_service = (RelativeLayout) mView.findViewById(R.id.me_rela_service);
		me_mange_account = (RelativeLayout) mView.findViewById(R.id.me_mange_account);
		rel_jifen = (RelativeLayout) mView.findViewById(R.id.rel_jifen);

		index_type_2_pre = (RelativeLayout)mView. findViewById(R.id.index_type_2_pre);
		index_type_1_pre = (RelativeLayout) mView.findViewById(R.id.index_type_1_pre);
		index_type_2_pre_line =  mView.findViewById(R.id.index_type_2_pre_line);

		index_type_1 = (TextView) mView.findViewById(R.id.index_type_1);
		index_type_2 = (TextView) mView.findViewById(R.id.index_type_2);
		
		user_info_type = (TextView) mView.findViewById(R.id.user_info_type);
		user_info_name = (TextView) mView.findViewById(R.id.user_info_name);
		
		index_type_1_value = (TextView) mView.findViewById(R.id.index_type_1_value);
		index_type_2_value = (TextView) mView.findViewById(R.id.index_type_2_value);
		user_info_phone = (TextView) mView.findViewById(R.id.user_info_phone);
		index_type_3_value = (TextView) mView.findViewById(R.id.index_type_3_value);

		e_modify = (Button) mView.findViewById(R.id.e_modify);
		
		un_consume = (ImageView) mView.findViewById(R.id.un_consume);

		// All clickable views route to this fragment's onClick, which dispatches on the view id.
		user_info_name.setOnClickListener(this);
		me_rela_logout.setOnClickListener(this);
		me_rela_my_car.setOnClickListener(this);
		me_rela_service.setOnClickListener(this);
		me_rela_0_1.setOnClickListener(this);
		me_rela_0.setOnClickListener(this);
		rel_jifen.setOnClickListener(this);
		e_modify.setOnClickListener(this);
		me_mange_account.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.me_rela_my_car:

			openmycarActivity();
			break;
		case R.id.e_modify:
			startActivity(new Intent(context, CompleteInfoActivity.class));
			break;
		case R.id.rel_jifen:
			
			openScoreMallPage();
			
			break;
		
		case R.id.me_rela_0_1:
			openmyYouhuiquanActivity();
			break;
		case R.id.me_rela_service:
			openMyserviceActivity();
			break;
		case R.id.me_mange_account:
			mangeAccount();
			break;
		case R.id.me_rela_0:
			openMyorderActivity();
			break;
		case R.id.me_rela_logout:
			logout();
			break;
		default:
			break;
		}
	}
	
	private void openScoreMallPage(){
		// The flag defaults to false when it was never stored, so such users are sent to
		// CompleteInfoActivity.
		boolean hascomplete = PreferenceUitl.getSharedPreBoolean(context,"hascomplete" ,false);
		if(hascomplete){
			((FrameworkActivity)getActivity()).updateEnterView(2);
		}else {
			startActivity(new Intent(context, CompleteInfoActivity.class));
		}
	}
	
	private void mangeAccount(){
		Intent intent = new Intent(context, MangeActivity.class);
		startActivity(intent);
	}

	private void openMyserviceActivity() {
		Intent intent = new Intent(context, AboutMeActivity.class);
		intent.putExtra("data", 11);
		startActivity(intent);
	}

	int unuse = 0,unused=0,expired=0;
	ImageView un_consume;
	private void openmyYouhuiquanActivity() {
		boolean hascomplete = PreferenceUitl.getSharedPreBoolean(context,"hascomplete" ,false);
		if(hascomplete){
			// The counts come from the last successful sendRequest and stay 0 until one arrives.
			Intent intent=new Intent(context, CouponsFragment.class);
			intent.putExtra("unuse", unuse);
			intent.putExtra("used", unused);
			intent.putExtra("expired", expired);
			startActivity(intent);
		}else {
			startActivity(new Intent(context, CompleteInfoActivity.class));
		}
		
	}

	private void openMyorderActivity(){
		boolean hascomplete = PreferenceUitl.getSharedPreBoolean(context,"hascomplete" ,false);
		if(hascomplete){
			Intent intent=new Intent(context, MyProductorderActivity.class);
			startActivity(intent);
			
		}else {
			startActivity(new Intent(context, CompleteInfoActivity.class));
		}
	}
	
	private void openmycarActivity() {
		boolean hascomplete = PreferenceUitl.getSharedPreBoolean(context,"hascomplete" ,false);
		if(hascomplete){
			// Only types 1 and 2 open a car list, personal or team. Types 0 and 3 do nothing after
			// passing the completion check.
			int etype = Data.getUserData().getEtype();
			Intent intentTeam = null;
			Intent intentPeronal = null;
			switch (etype) {
			case 0:
				break;
			case 1:
				intentPeronal = new Intent(context, CarListPeronalActivity.class);
				startActivity(intentPeronal);
				break;
			case 2:
				intentTeam = new Intent(context, CarListActivity.class);
				startActivity(intentTeam);
				break;
			case 3:
				break;
			}
		}else {
			startActivity(new Intent(context, CompleteInfoActivity.class));
		}
	}
	/**
	 * Clears the local session in order: user type, push token and access token (cache and DB
	 * row), stored type, custom-password flag, then
	 * isFirstStart. ISLOGOUT is set before finishAc(), and the login screen is started last.
	 * getActivity() must be non-null throughout.
	 */
	private void logout() {
		Data.getUserData().setEtype(0);
		// The push registration id is replaced with an empty string before the token is cleared,
		// while the session is still valid.
		uploadRegId("");
		AppController.getInstance().setAccess_token("", Data.getUserData().getUser_id());
		ModelUserInfo.clearUserType(getActivity());
		PreferenceUitl.setSharedPreBoolean(context,"hascustompass" ,false);
		FrameworkActivity activity = ((FrameworkActivity) getActivity());
		PreferenceUitl.setSharedPreBoolean(getActivity(),"isFirstStart" ,true);
		activity.ISLOGOUT = true;
		// activity was captured before finishAc, so it can still serve as the Intent's context
		// below.
		activity.finishAc();
		
		Intent intent = new Intent( activity , LogInActivity.class );
		// The login screen is started from this fragment after its host has been told to finish.
		startActivity(intent);
	
	}
}
