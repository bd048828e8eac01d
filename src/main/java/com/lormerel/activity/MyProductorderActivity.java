/*
 * Shows an order menu in which each of four rows opens a separate order or history activity. The
 * back button in the title bar finishes the screen.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.common.BasicActivity;

public class MyProductorderActivity extends BasicActivity implements
		View.OnClickListener {

	ImageButton view_back;
	TextView main_title_name;
	RelativeLayout titleView;
	RelativeLayout order_huoyun,order_jifen,order_chongzhi,order_jiaqi;
	
	private final static String TAG = "Tab4Fragment";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_order);

		initView();
	}

	private void initView() {

		// The back button and the title are looked up inside the included action bar view rather
		// than the whole layout.
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView
				.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);

		main_title_name.setText(getString(R.string.e_me_order));
		view_back.setOnClickListener(this);

		// The four rows are looked up and each one gets this screen as its click listener.
		order_huoyun = (RelativeLayout)findViewById(R.id.order_huoyun);
		order_jifen = (RelativeLayout)findViewById(R.id.order_jifen);
		order_jiaqi = (RelativeLayout)findViewById(R.id.order_jiaqi);
		order_chongzhi = (RelativeLayout)findViewById(R.id.order_chongzhi);

		order_chongzhi.setOnClickListener(this);
		order_huoyun.setOnClickListener(this);
		order_jiaqi.setOnClickListener(this);
		order_jifen.setOnClickListener(this);


	}


	@Override
	public void onClick(View v) {

		// Each row id maps to one launcher method, and any other id does nothing.
		switch (v.getId()) {

		case R.id.order_jiaqi://加气订单
			consumHistoryPgae();
			break;

		case R.id.order_huoyun://货运订单
			openTransPage();
			break;

		case R.id.order_jifen://积分兑换
			jifenduihuan();
			break;

		case R.id.order_chongzhi://充值记录
			epayHisPage();
			break;

		case R.id.action_left://返回
			back();
			break;

		default:
			break;
		}
	}

	private void openTransPage(){
		// mContext comes from BasicActivity and serves as the launch context for all four screens.
		Intent intent = new Intent(mContext,KamoHuoyunListActivity.class);
		startActivity(intent);
	}
	/**
	 * 消费记录页面
	 */
	private void consumHistoryPgae() {

		Intent intent = new Intent();
		intent.setClass(mContext, ConsumHistoryActivity.class);
		startActivity(intent);
	}

	private void jifenduihuan() {

		Intent intent = new Intent(mContext, MyorderActivity.class);
		startActivity(intent);
	}


	private void epayHisPage() {

		Intent intent = new Intent();
		intent.setClass(mContext, EpayHistoryActivity.class);
		startActivity(intent);

	}

	/**
	 * Finishing the activity returns to the previous screen on the back stack.
	 */
	private void back() {

		finish();
	}

}
