/*
 * Shows the full detail of one transport order received as a serializable "data" extra, and lets
 * the user phone either party or open the product list. onCreate binds every view and its click
 * handler in initView before initData fills them, so the views must exist before any text is set.
 * The order is kept in kamoInfo so the call buttons can read phone numbers later, and a missing
 * order closes the screen.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.KamoPInfo;
import com.lormerel.bean.KamoPInfoAddress;
import com.lormerel.common.BasicActivity;
import com.lormerel.tools.CommonUtil;

public class KamoProductTransDetailAcitivity extends BasicActivity implements View.OnClickListener{
Button btn_kamo_qiangdan;
	
	RelativeLayout titleView;

	ImageButton view_back;

	TextView main_title_name;
	
	TextView tx_km_p_sender_name,tx_km_p_sender_address,tx_km_p_from;
	
	TextView tx_target_name,tx_target_address,tx_km_p_to;
	
	TextView tx_p_order,tx_p_qiangdan_time,tx_p_zhuanghuo_time,tx_p_sign_time;
	
	TextView tx_p_o_zaihuo,tx_p_o_type,tx_p_o_yunfei,tx_p_zhuanghuo_fei,tx_p_xiehuo_fei,
	tx_p_pay_type,tx_p_remark;
	
	ImageView btn_call_sender,btn_call_reciver;
	
	
	/**
	 * Set once in initData from the intent; the call handlers re-read addresses from it, so while
	 * it is null both call buttons do nothing.
	 */
	KamoPInfo kamoInfo;
	KamoPInfoAddress fromAdd;
	KamoPInfoAddress targetAdd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kamo_p_trans_detail);
		initView();
		initData();
	}
	private void initView(){
		titleView = (RelativeLayout)findViewById(R.id.e_action_bar);
		view_back = (ImageButton)titleView.findViewById(R.id.action_left);
		main_title_name = (TextView)titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.tilte_kamo_p_detail_title));
		view_back.setOnClickListener(this);
		
		btn_kamo_qiangdan = (Button)$(R.id.btn_kamo_qiangdan);
		btn_kamo_qiangdan.setOnClickListener(this);
		
		
		
		btn_call_sender = (ImageView)$(R.id.btn_call_sender);
		btn_call_sender.setOnClickListener(this);
		btn_call_reciver = (ImageView)$(R.id.btn_call_reciver);
		btn_call_reciver.setOnClickListener(this);
		
		tx_p_o_zaihuo  = (TextView)$(R.id.tx_p_o_zaihuo);
		tx_p_o_type  = (TextView)$(R.id.tx_p_o_type);
		tx_p_o_yunfei  = (TextView)$(R.id.tx_p_o_yunfei);
		tx_p_zhuanghuo_fei  = (TextView)$(R.id.tx_p_zhuanghuo_fei);
		tx_p_xiehuo_fei  = (TextView)$(R.id.tx_p_xiehuo_fei);
		tx_p_pay_type  = (TextView)$(R.id.tx_p_pay_type);
		tx_p_remark  = (TextView)$(R.id.tx_p_remark);
		
		tx_km_p_sender_address  = (TextView)$(R.id.tx_km_p_sender_address);
		tx_km_p_sender_name  = (TextView)$(R.id.tx_km_p_sender_name);
		
		tx_target_name  = (TextView)$(R.id.tx_target_name);
		tx_target_address  = (TextView)$(R.id.tx_target_address);
		
		tx_p_order  = (TextView)$(R.id.tx_p_order);
		tx_p_qiangdan_time  = (TextView)$(R.id.tx_p_qiangdan_time);
		tx_p_zhuanghuo_time  = (TextView)$(R.id.tx_p_zhuanghuo_time);
		tx_p_sign_time  = (TextView)$(R.id.tx_p_sign_time);
		
		tx_km_p_from  = (TextView)$(R.id.tx_km_p_from);
		tx_km_p_to  = (TextView)$(R.id.tx_km_p_to);
		
	}
	private void initData(){
		Intent intent = getIntent();
		// With no intent nothing is filled and the screen stays open showing the layout defaults;
		// a missing or null "data" extra instead finishes the activity.
		if(intent!=null){
			KamoPInfo productIno = (KamoPInfo) intent.getSerializableExtra("data");
			if(productIno!=null){
				kamoInfo = productIno;
				initViewData(productIno);
			}else{
				finish();
			}
		}
	}
	private void initViewData(KamoPInfo mKamoInfo){
		//order
		tx_p_order.setText(mKamoInfo.getOrderNo());
		// Load is an int and gets the weight unit appended, so 30 is shown as 30 followed by the
		// unit.
		int coun = mKamoInfo.getLoad();
		tx_p_o_zaihuo.setText(coun+"吨");
		//time
		tx_p_qiangdan_time.setText(mKamoInfo.getPickTime());
		tx_p_zhuanghuo_time.setText(mKamoInfo.getLoadingTime());
		tx_p_sign_time.setText(mKamoInfo.getSignTime());
		//money
		tx_p_o_type.setText(mKamoInfo.getGoodsType());
		tx_p_o_yunfei.setText((mKamoInfo.getPrice()+"元／吨"));
		tx_p_zhuanghuo_fei.setText(mKamoInfo.getLoadingFee()+"元");
		String un_load_fee = mKamoInfo.getUnLoadingFee();
		// The currency suffix is added only when the text passes CommonUtil.isNumber, so "200"
		// becomes "200元" while any non-numeric text is shown exactly as received.
		if(CommonUtil.isNumber(un_load_fee)){
			tx_p_xiehuo_fei.setText((un_load_fee+"元"));
		}else{
			tx_p_xiehuo_fei.setText((un_load_fee));
		}
		
		tx_p_pay_type.setText(mKamoInfo.getPayment());
		tx_p_remark.setText(mKamoInfo.getRemark());
		//address
		fromAdd = mKamoInfo.getFromAddress();
		// A null address skips its whole block, leaving the name, full address and province views
		// with whatever the layout set.
		if(fromAdd!=null){
			tx_km_p_sender_name.setText(fromAdd.getName());
			tx_km_p_sender_address.setText(fromAdd.getCompleteAddress());
			tx_km_p_from.setText(fromAdd.getProvinceAndCity());
		}
		targetAdd = mKamoInfo.getTargetAddress();
		if(targetAdd!=null){
			tx_target_name.setText(targetAdd.getName());
			tx_target_address.setText(targetAdd.getCompleteAddress());
			tx_km_p_to.setText(targetAdd.getProvinceAndCity());
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each view registered in initView maps to one case; any other id is ignored.
		switch (v.getId()) {
		case R.id.btn_call_sender:
			cellSender();
			break;
		case R.id.btn_call_reciver:
			cellReciver();
			break;
		case R.id.btn_kamo_qiangdan:
			createKamoOrder();
			break;
		case R.id.action_left:
			finish();
			break;
		}

	}
	private void cellSender(){//联系发货人
		// The phone number is read from kamoInfo rather than the fromAdd field; both null checks
		// cover order data that lacks a sender address.
		if(kamoInfo!=null){
			KamoPInfoAddress fromAdd = kamoInfo.getFromAddress();
			if(fromAdd!=null){
				CommonUtil.takePhone(mContext, fromAdd.getPhone());
			}
		}
		
	}
	private void cellReciver(){//联系收货人
		if(kamoInfo!=null){
			KamoPInfoAddress targetAdd = kamoInfo.getTargetAddress();
			if(targetAdd!=null){
				CommonUtil.takePhone(mContext, targetAdd.getPhone());
			}
		}
		
	}
	private void createKamoOrder(){
		// Opens the list screen with no extras and leaves this one on the back stack.
		Intent mIntent = new Intent(mContext,KamoProductListAcitivity.class);
		startActivity(mIntent);
	}

}
