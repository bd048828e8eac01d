/*
 * Shows the one in-progress freight order for the signed-in user and lets the driver confirm
 * loading or delivery. After the host activity exists, initViews binds the views and calls
 * requestCarData, which posts the user's mobile number and fills the detail views through
 * initViewData, or shows the empty view. The loading and delivery buttons open an input dialog,
 * whose text goes to kamoLoading or kamoSign. A successful loading confirmation reloads the order.
 * A successful delivery confirmation clears the view and switches the host pager to its second
 * tab. The fields kamoPInfoDetail, fromAdd and targetAdd hold the last loaded order for these
 * later calls.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.bean.KamoPInfo;
import com.lormerel.bean.KamoPInfoAddress;
import com.lormerel.common.BasicActivity;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.CustomEditDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Needs a host that is both a BasicActivity, for the loading dialog, and a KamoHuoyunListActivity,
 * for setDataFinish.
 */
public class KamoGoingFragement extends BasicTrackFragment implements View.OnClickListener {
	
	private final String TAG ="KamoGoingFragement";
	View mRootView;
	Activity mActivity;
	
	ScrollView kamo_going_data;		//运输中订单的详单信息
	Button btn_kamo_zhuanghuo;		//装货按钮
	Button btn_kamo_songda;			//送达按钮
	ImageView kamo_p_state;  		//装货/送达
	ImageView btn_call_sender;		//拨打发货人电话
	
	ImageView btn_call_reciver;		//拨打收货人电话
	TextView kamo_going_null;
	
	TextView tx_p_order;
	TextView tx_km_p_from;
	TextView tx_km_p_to;
	TextView tx_p_qiangdan_time;
	TextView tx_p_zhuanghuo_time;
	TextView tx_p_sign_time;
	
	//装货信息
	TextView tx_p_o_zaihuo;
	TextView tx_p_o_type;
	TextView tx_p_o_yunfei;
	TextView tx_p_zhuanghuo_fei;

	TextView tx_p_xiehuo_fei;
	TextView tx_p_pay_type;
	TextView tx_p_remark;
	
	//发货人与收货人信息
	TextView tx_km_p_sender_name;
	TextView tx_km_p_sender_address;
	TextView tx_target_name;
	TextView tx_target_address;
	
	/**
	 * Set only by initViewData. kamoLoading and kamoSign read its order number, so those requests
	 * assume an order has already been shown.
	 */
	KamoPInfo kamoPInfoDetail;
	/**
	 * Stay null until an order with addresses is loaded; until then cellSender and cellReciver do
	 * nothing.
	 */
	KamoPInfoAddress fromAdd;
	KamoPInfoAddress targetAdd;
	/**
	 * Guards requestCarData against overlapping requests: cleared when a request is sent, set
	 * again in every success, exception and error path of that request.
	 */
	boolean canRefresh= true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragement_kamo_going, null);
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// Runs here rather than in onCreateView so that getActivity() is available to the request
		// and loading dialog that initViews starts at its end.
		initViews();
		
	}
	
	private void initViews(){
		kamo_going_data = (ScrollView) mRootView.findViewById(R.id.kamo_going_data);
		btn_kamo_zhuanghuo = (Button) mRootView.findViewById(R.id.btn_kamo_zhuanghuo);
		btn_kamo_zhuanghuo.setOnClickListener(this);
		btn_kamo_songda = (Button) mRootView.findViewById(R.id.btn_kamo_songda);
		btn_kamo_songda.setOnClickListener(this);
		kamo_p_state = (ImageView) mRootView.findViewById(R.id.kamo_p_state);
		btn_call_sender= (ImageView) mRootView.findViewById(R.id.btn_call_sender);
		btn_call_sender.setOnClickListener(this);
		btn_call_reciver = (ImageView) mRootView.findViewById(R.id.btn_call_reciver);
		btn_call_reciver.setOnClickListener(this);
		kamo_going_null = (TextView) mRootView.findViewById(R.id.kamo_going_null);
		
		tx_p_o_zaihuo = (TextView) mRootView.findViewById(R.id.tx_p_o_zaihuo);
		tx_p_o_type = (TextView) mRootView.findViewById(R.id.tx_p_o_type);
		tx_p_o_yunfei = (TextView) mRootView.findViewById(R.id.tx_p_o_yunfei);
		tx_p_zhuanghuo_fei = (TextView) mRootView.findViewById(R.id.tx_p_zhuanghuo_fei);

		tx_p_xiehuo_fei   = (TextView) mRootView.findViewById(R.id.tx_p_xiehuo_fei);
		tx_p_pay_type   = (TextView) mRootView.findViewById(R.id.tx_p_pay_type);
		tx_p_remark   = (TextView) mRootView.findViewById(R.id.tx_p_remark);
		
		tx_km_p_sender_address = (TextView) mRootView.findViewById(R.id.tx_km_p_sender_address);
		tx_km_p_sender_name = (TextView) mRootView.findViewById(R.id.tx_km_p_sender_name);
		tx_target_name = (TextView) mRootView.findViewById(R.id.tx_target_name);
		tx_target_address = (TextView) mRootView.findViewById(R.id.tx_target_address);

		tx_p_order = (TextView) mRootView.findViewById(R.id.tx_p_order);
		tx_p_qiangdan_time = (TextView) mRootView.findViewById(R.id.tx_p_qiangdan_time);
		tx_p_zhuanghuo_time = (TextView) mRootView.findViewById(R.id.tx_p_zhuanghuo_time);
		tx_p_sign_time = (TextView) mRootView.findViewById(R.id.tx_p_sign_time);
		
		tx_km_p_from = (TextView) mRootView.findViewById(R.id.tx_km_p_from);
		tx_km_p_to = (TextView) mRootView.findViewById(R.id.tx_km_p_to);
		requestCarData();
		
	}
	
	
	/**
	 * 请求网络 获取数据 更新车辆信息
	 */
	private void requestCarData(){
		// A call made while a previous refresh is still pending is dropped silently rather than
		// queued.
		if(canRefresh){
			canRefresh = false;
			 final String PATH = "http://www.freight-service.example/service/goingOrdersGet";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", Data.getUserData()
					.getMobile());
			JsonObjectPostRequest req = new JsonObjectPostRequest(
					getActivity(), PATH,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							try {
								CommonUtil.log(1, "data", response.toString());

								int errcode = response
										.optInt("code");
								// Code 0 with no "object" means there is no order in progress, so
								// the empty view replaces the details; any non-zero code is shown
								// the same way.
								if (errcode == 0) {
									JSONObject object = response.optJSONObject("object");
									if(object == null){
										kamo_going_data.setVisibility(View.GONE);
										kamo_going_null.setVisibility(View.VISIBLE);
    									  }else{
    										  KamoPInfo  kamoPInfo= KamoPInfo.parseKamoInfo(object);
											// If parsing yields null, the views keep whatever they
											// showed before.
											if(kamoPInfo!=null){
												initViewData(kamoPInfo);
											}
    									  }                              
								} else {
									 kamo_going_data.setVisibility(View.GONE);
									 kamo_going_null.setVisibility(View.VISIBLE);
								}
								hideLoadView();
								canRefresh = true;
							} catch (Exception e) {
								e.printStackTrace();
								hideLoadView();
								canRefresh = true;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							hideLoadView();
							canRefresh = true;
						}
					}, params);

			AppController.getInstance().addToRequestQueue(req,
					TAG +( "requestCarInfo"));
			// The dialog is shown after queuing; every response and error path of this request
			// hides it again.
			showLoadView();
			
		}
	}
	
	private void initViewData(KamoPInfo info){
		kamoPInfoDetail = info;
		tx_p_order.setText(info.getOrderNo());
		tx_p_o_type.setText(info.getGoodsType());
		// Price is per ton and the loading fee is a flat amount, so only the price gets the
		// per-ton unit.
		tx_p_o_yunfei.setText(info.getPrice()+"元/吨");
		tx_p_zhuanghuo_fei.setText(info.getLoadingFee()+"元");
		String unloadingfee = info.getUnLoadingFee();
		// The unit is appended only to numeric values: "50" shows as "50元", while non-numeric text
		// is shown unchanged without a unit.
		if(CommonUtil.isNumber(unloadingfee)){
			tx_p_xiehuo_fei.setText(unloadingfee+"元");
		}else{
			tx_p_xiehuo_fei.setText(unloadingfee);
		}
		
		tx_p_pay_type.setText(info.getPayment());
		tx_p_remark.setText(info.getRemark());
		
		fromAdd = info.getFromAddress();
		if(fromAdd!=null){
			tx_km_p_sender_name.setText(fromAdd.getName());
			tx_km_p_sender_address.setText(fromAdd.getCompleteAddress());
			tx_km_p_from.setText(fromAdd.getProvinceAndCity());
		}
		
		targetAdd = info.getTargetAddress();
		if(targetAdd != null){
			tx_target_name.setText(targetAdd.getName());
			tx_target_address.setText(targetAdd.getCompleteAddress());
			tx_km_p_to.setText(targetAdd.getProvinceAndCity());
		}
		
		int coun = info.getLoad();
		
		// The carried load is an int, so it is always shown as a whole number of tons.
		tx_p_o_zaihuo.setText(coun+"吨");
		
		String pickTime = info.getPickTime();
		tx_p_qiangdan_time.setText(pickTime);
		
		// 0: 已装货且已送达, 1: 待装货, 2: 待送达
		int kamoState = 0;
		String signTime = info.getSignTime();
		if(CommonUtil.isEmpty(signTime)){
			kamoState = 2;
			tx_p_sign_time.setText("暂未送达");
		}else{
			tx_p_sign_time.setText(signTime);
		}
		
		String loadingTime = info.getLoadingTime();
		if(CommonUtil.isEmpty(loadingTime)){
			kamoState = 1;
			tx_p_zhuanghuo_time.setText("暂未装货");
		}else{
			tx_p_zhuanghuo_time.setText(loadingTime);
		}
		
		showButtonView(kamoState);
		kamo_going_data.setVisibility(View.VISIBLE);
		kamo_going_null.setVisibility(View.GONE);
		
	}
	
	private void showButtonView(int kamoState){
		// State 0 matches no case, so the step image and both buttons keep their current settings.
		switch (kamoState) {
		case 1:
			kamo_p_state.setImageResource(R.drawable.ic_km_step1);
			btn_kamo_zhuanghuo.setVisibility(View.VISIBLE);
			btn_kamo_songda.setVisibility(View.GONE);
			break;
		case 2:
			kamo_p_state.setImageResource(R.drawable.ic_km_step2);
			btn_kamo_songda.setVisibility(View.VISIBLE);
			btn_kamo_zhuanghuo.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * 加载提示
	 */
	private void showLoadView() {
		// getActivity() is null once the fragment is detached; the check lets late network
		// callbacks skip the dialog instead of crashing.
		BasicActivity basicActivity = (BasicActivity) getActivity();
		if (basicActivity != null) {
			basicActivity
					.showLoadingDialog();
		}
	}
	
	private void hideLoadView(){
		BasicActivity basicActivity = (BasicActivity) getActivity();
		if (basicActivity != null) {
			basicActivity.hideDialog();
		}
	}
	
	/**
	 * 点击事件监听
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call_sender: //拨打发货人电话
			cellSender();
			break;
		case R.id.btn_call_reciver: //拨打收货人电话
			cellReciver();
			break;
		case R.id.btn_kamo_zhuanghuo:  //装货
			createZaihuoView();
			break;
		case R.id.btn_kamo_songda: //送达
			showSignView();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 弹出装货信息输入框
	 */
	private void createZaihuoView(){
			final CustomEditDialog customDialog = new CustomEditDialog(getActivity());
			customDialog .setTitle(R.string.e_hint_zhuanghuo_title);
			customDialog.setMessagehint(R.string.e_hint_zhuanghuo_msg);
			customDialog.setLeftButton("取消", new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        	customDialog.dismiss();
                        }
                });
			// The dialog is dismissed before the request starts. Empty input is caught in
			// kamoLoading, not here.
			customDialog.setRightButton("确认", new ViewCallBack() {
              
				@Override
				public void viewVallBack(String content) {
					customDialog.dismiss();
					kamoLoading(content);
				}
			});
	}
	
	/**
	 * 弹出收货信息输入框
	 */
	private void showSignView(){
		final CustomEditDialog customDialog = new CustomEditDialog(getActivity());
		customDialog.setTitle(R.string.e_hint_shouhuo_title);
		customDialog.setMessagehint(R.string.e_hint_shouhuo_msg);
		customDialog.setMessageAlone(getString(R.string.e_hint_shouhuo_msg_hint));
		customDialog.setLeftButton("取消", new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	customDialog.dismiss();
            }
    });
		customDialog.setRightButton("确认", new ViewCallBack() {
      
			@Override
			public void viewVallBack(String content) {
				customDialog.dismiss();
				kamoSign(content);
			}
		});
	}
	
	/**
	 * 拨打发货人电话
	 */
	private void cellSender(){
		if(fromAdd!=null){
			String phone = fromAdd.getPhone();
			CommonUtil.takePhone(getActivity(), phone);
		}
	}
	
	/**
	 * 拨打收货人电话
	 */
	private void cellReciver(){
		if(targetAdd !=null){
			String phone = targetAdd.getPhone();
			CommonUtil.takePhone(getActivity(), phone);
		}
	}
	
	
	/**
	 * 订单装货
	 */
	private void kamoLoading(String load){
		 // Blank input shows the dialog's own hint as a toast, and no request is sent.
		 if(CommonUtil.isEmpty(load)){
			 CommonUtil.showToast(getActivity(), getString(R.string.e_hint_zhuanghuo_msg));
		 }else{
			 final String PATH = "http://www.freight-service.example/service/kamoLoading";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phone", Data.getUserData()
						.getMobile());
				// order_no comes from the order last shown by initViewData.
				params.put("order_no", kamoPInfoDetail.getOrderNo());
				params.put("load", load);
				JsonObjectPostRequest req = new JsonObjectPostRequest(
						getActivity(), PATH,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {

								try {
									CommonUtil.log(1, "data", response.toString());

									int errcode = response
											.optInt("code");
									if (errcode == 0) {
										// On success the whole order is fetched again, so the step
										// image, times and buttons move to the next state. The
										// loading dialog shown below stays up until that refresh
										// finishes.
										requestCarData();
									} else {
										// On a non-zero code the server response goes to
										// dealVolleyKamoFailRequest, and the dialog is closed here
										// because no refresh follows.
										dealVolleyKamoFailRequest(response);
									    hideLoadView();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								hideLoadView();
								Activity activity = getActivity();
								if (activity != null) {
									CommonUtil.showToast(activity, activity.getString(R.string.ys_loading_err));
								}
							}
						}, params);

				AppController.getInstance().addToRequestQueue(req,
						TAG +( "kamoLoading"));
				showLoadView();
		 }
	}
	
	/**
	 * 订单签收送达
	 */
	private void kamoSign(String sign){
		 if(CommonUtil.isEmpty(sign)){
			 CommonUtil.showToast(getActivity(), getString(R.string.e_hint_shouhuo_msg));
		 }else{
			 final String PATH = "http://www.freight-service.example/service/kamoSign";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phone", Data.getUserData()
						.getMobile());
				params.put("order_no", kamoPInfoDetail.getOrderNo());
				params.put("sign", sign);
				JsonObjectPostRequest req = new JsonObjectPostRequest(
						getActivity(), PATH,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								try {
									CommonUtil.log(1, "data", response.toString());
									int errcode = response
											.optInt("code");
									if (errcode == 0) {
										// Once signed, the order is no longer in progress, so the
										// view is cleared locally instead of fetching it again.
										setDataFinish();
									} else {
										dealVolleyKamoFailRequest(response);
									}
									hideLoadView();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								hideLoadView();
								Activity activity = getActivity();
								if (activity != null) {
									CommonUtil.showToast(activity, activity.getString(R.string.ys_loading_err));
								}
							}
						}, params);

				AppController.getInstance().addToRequestQueue(req,
						TAG +( "kamoSign"));
				showLoadView();
		 }
	}
	
	private void setDataFinish(){
		kamo_going_data.setVisibility(View.GONE);
		kamo_going_null.setVisibility(View.VISIBLE);
		// The static flag is set before the tab switch, so it is already true when setItem calls
		// onResume on the finished-orders fragment.
		KamoFinishFragement.isneedRefresh = true;
		// The cast assumes this fragment is hosted by KamoHuoyunListActivity; setItem(1) selects
		// the second pager page.
		KamoHuoyunListActivity activity = (KamoHuoyunListActivity) getActivity();
		activity.setItem(1);
		activity.hideKeyboard();
		EditText edittext = new EditText(getActivity());
		activity.hideSoft(edittext);
	}
	
	/**
	 * Callback type passed to CustomEditDialog.setRightButton, which hands back the text typed
	 * into the dialog.
	 */
	public interface ViewCallBack{
		public void viewVallBack(String content);
	}

}
