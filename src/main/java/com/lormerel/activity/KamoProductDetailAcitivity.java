/*
 * Shows one KamoInfo handed over in the launching Intent under "data" and lets the user grab it as
 * an order. onCreate looks up the views first, then reads the extra and copies its fields into
 * them; a missing extra closes the screen. The grab button checks ModelUser.isVerify(): state 0
 * routes to CompleteInfoActivity or VervifyActivity by the "hascomplete" preference, 1 only shows
 * a toast, and 2 posts the user's phone to the going-orders service. A reply with code 0 and no
 * "object" opens KamoPayActivity with the same KamoInfo, a present "object" shows a toast, and any
 * other code does nothing visible.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.bean.KamoInfo;
import com.lormerel.bean.ModelUser;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 卡货产品详情
 * 
 */
public class KamoProductDetailAcitivity extends BasicActivity implements View.OnClickListener {
	private final String TAG = "KamoProductDetailAcitivity";
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	Button btn_kamo_qiangdan;

	TextView tx_need_count;//共需
	
	TextView tx_need_number;//还需
	TextView tx_km_p_type;
	

	TextView tx_km_p_to;  // 发往
	TextView tx_km_p_from; // 发自
	TextView tx_zhuanghuo;//装货费
	TextView tx_xiehuo;//卸货费
	TextView tx_yunshu;//运输费
	TextView tx_pay_type;

	TextView tx_beizhu;
	
	/**
	 * Kept so goKamoPayPage can forward the same item; it is set only when the "data" extra is
	 * present.
	 */
	KamoInfo kamoInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kamo_product_detail);
		// initView must run first because initViewData writes into the views it looks up.
		initView();
		initData();
	}
	
	private void initView(){
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.tilte_kamo_p_detail));
		view_back.setOnClickListener(this);
		
		tx_need_count = (TextView) findViewById(R.id.tx_need_count);
		tx_need_number = (TextView) findViewById(R.id.tx_need_number);
		tx_km_p_type = (TextView) findViewById(R.id.tx_km_p_type);
		btn_kamo_qiangdan = (Button) $(R.id.btn_kamo_qiangdan);
		btn_kamo_qiangdan.setOnClickListener(this);
				
		tx_xiehuo = (TextView) $(R.id.tx_xiehuo);

		tx_km_p_to = (TextView) $(R.id.tx_km_p_to);
		tx_km_p_from = (TextView) $(R.id.tx_km_p_from);
		tx_zhuanghuo =   (TextView) $(R.id.tx_zhuanghuo);
		tx_yunshu = (TextView) $(R.id.tx_yunshu);
		tx_pay_type = (TextView) $(R.id.tx_pay_type);
		tx_beizhu = (TextView) $(R.id.tx_beizhu);
	}
	
	private void initData(){
		Intent intent = getIntent();
		// A null intent leaves every view unfilled and the screen open, while a present intent
		// without the extra closes it.
		if(intent != null){
			KamoInfo info = (KamoInfo) intent.getSerializableExtra("data");
			if(info != null){
				this.kamoInfo = info;
				initViewData(info);
			}else{
				finish();
			}
		}
	}

    /**
     * 修改界面数据
     */
	private void initViewData(KamoInfo info){
		//货源类型
		tx_km_p_type.setText(info.getGoodsType());


		// With a remaining count of 3 and a total of 5 these read "还需3辆" and "共需5辆".
		tx_need_number.setText("还需"+info.getRemaindNumbers() +"辆");
		tx_need_count.setText("共需"+ info.getNumbers() +"辆");
		tx_km_p_from.setText(info.getFrom());
		tx_km_p_to.setText(info.getTarget());
		// Prefixing "" makes each value a String, so setText never gets a bare int, which TextView
		// would treat as a resource id.
		tx_xiehuo.setText(""+ info.getUnLoadingFee());
		tx_zhuanghuo.setText(""+info.getLoadingFee());
		tx_yunshu.setText("" + info.getPrice());
		tx_pay_type.setText(""+info.getPayment());
		tx_beizhu.setText(info.getRemark());
	}

    /**
     * 事件监听
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.btn_kamo_qiangdan:
				//抢单
				createKamoOrder();
				break;
			case R.id.action_left:
				finish();
				break;
			default:
				break;
		}
	}

    /**
     * 创建卡货订单
     */
	private void createKamoOrder(){
        /**
         * 判断是否已经实名认证
         * 1 - 待审核 ，0-认证未通过，可以认证， 2-已认证
         */
        int verifyState = ModelUser.isVerify();

        // Any state other than 0, 1 or 2 reaches default and does nothing.
        switch (verifyState){
            case 0://认证失败
                CommonUtil.showToast(mContext, "请先进行实名认证");
                //判断是否完善个人信息
                boolean hascomplete = PreferenceUitl.getSharedPreBoolean(mContext, "hascomplete", false);
                if(hascomplete){
                    //完善个人信息之后的提交认证
                    Intent intent = new Intent(mContext, VervifyActivity.class);
                    startActivity(intent);
                }else{
                    Intent comIntent = new Intent(mContext, CompleteInfoActivity.class);
                    startActivity(comIntent);
                }
                break;
            case 1:
                CommonUtil.showToast(mContext, "实名认证正在审核中，不可以抢单");
                break;
            case 2: //已经认证通过
                getGoingOrder();
                break;
            default:break;
        }
    }


    /**
     * 跳转到支付界面
     */
    private void goKamoPayPage(){
        Intent intents = new Intent();
        intents.setClass(this, KamoPayActivity.class);
        intents.putExtra("data", kamoInfo);
        startActivity(intents);
    }

    /**
     * 验证当前状态
     */
	private  void getGoingOrder(){
        String PATH = "http://api.freight-service.example/service/goingOrdersGet";
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("phone",Data.getUserData().getMobile());
        JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            CommonUtil.log(1,"data",response.toString());
                            int errcode = response.optInt("code");
                            // Hiding the dialog before inspecting the reply closes it on every
                            // path, including a non-zero code, which otherwise shows nothing.
                            hideDialog();
                            if (errcode == 0){
                                JSONObject object = response.optJSONObject("object");
                                // No "object" means no order is under way, so payment may start;
                                // any object blocks it with a toast.
                                if (object == null){
                                    goKamoPayPage();
                                }else{
                                    CommonUtil.showToast(mContext,getString(R.string.kamo_has_going));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideDialog();
            }
        },params);
        // The request is queued before the loading dialog is shown; the success, exception and
        // error paths each hide it.
        AppController.getInstance().addToRequestQueue(req,
                TAG + "requestCarInfo");
        showLoadingDialog();
    }
}
