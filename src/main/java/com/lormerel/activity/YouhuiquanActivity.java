/*
 * Lists the coupons passed in the launch intent under "data" and returns the one the user picks. A
 * row tap marks that coupon and leaves at once. The adapter's select callback toggles a single
 * selection, and back, from the title button or the back key, returns it. back() sets RESULT_OK
 * with the coupon only when modelSelect is non-null.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.adapter.CouponsSelectAdapter;
import com.lormerel.bean.Coupons;
import com.lormerel.common.BasicActivity;
import com.lormerel.listner.SelectCouponsListner;

import java.util.ArrayList;

/**
 * 优惠券的选择
 * 
 */
public class YouhuiquanActivity extends BasicActivity implements
		SelectCouponsListner, OnClickListener {

	private final String TAG = "YouhuiquanActivity";
	private final static int TAG_GET_YOUHUIQUAN = 1;
	RelativeLayout titleView;
	ImageButton view_back;

	TextView main_title_name;
	EditText edit_info_car_number;
	ListView listView;
	ArrayList<Coupons> coupons = new ArrayList<Coupons>();
	CouponsSelectAdapter adapter;
	/**
	 * The coupon handed back by back(); null means no result is set.
	 */
	Coupons modelSelect = null;
	Button addcar_btn_complete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_youhuiquan);
		initView();
		requestData();
	}

	/**
	 * Finishes at once when the intent has no extras. It runs after initView, because it notifies
	 * the adapter created there.
	 */
	private void requestData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				ArrayList<Coupons> canUseCoupons = bundle
						.getParcelableArrayList("data");
				coupons.addAll(canUseCoupons);
				adapter.notifyDataSetChanged();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	private void initView() {
		titleView = (RelativeLayout) this.findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(this.getString(R.string.e_title_coupons));
		view_back.setOnClickListener(this);

		listView = (ListView) this.findViewById(R.id.youhuiquan_list);
		adapter = new CouponsSelectAdapter(mContext, coupons, this);
		listView.setAdapter(adapter);
		// 添加选择事件
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row tap marks only this coupon, without clearing the flags on other rows, and
				// returns it straight away.
				Coupons modelSelected = (Coupons) adapter.getItem(position);
				if (modelSelected != null) {
					modelSelected.setSelect(true);
					modelSelect = modelSelected;
					adapter.notifyDataSetChanged();
					back();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left:
			back();
			break;
		}
	}

	/**
	 * RESULT_OK with the coupon under "data" is set once a coupon is chosen (row click or select
	 * icon). Otherwise the caller gets the default cancelled result.
	 */
	private void back() {
		if (modelSelect != null) {
			Intent intent = new Intent();
			intent.putExtra("data", modelSelect);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void selectCouponsListner(int postion, Coupons couponsdata) {
		if (couponsdata != null) {
			for (int i = 0; i < coupons.size(); i++) {
				Coupons modelData = coupons.get(i);
				if (i == postion) {
					if (modelData.isSelect()) {
						modelData.setSelect(false);
					} else {
						modelData.setSelect(true);
					}
					modelSelect = modelData.isSelect() ? modelData : null;
				} else {
					modelData.setSelect(false);
				}
			}
			adapter.notifyDataSetChanged();
		}

	}
}
