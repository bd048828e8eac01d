/*
 * A fragment that lists coupons from the coupon list endpoint, requested with type "2".
 * onCreateView inflates the layout, and onActivityCreated then builds the list and starts the
 * request. The response replaces the contents of the shared coupons list shown by the adapter.
 * refresh() lets the hosting screen replace that content with a list it already holds.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.CouponsAdapter;
import com.lormerel.bean.Coupons;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SelectCouponsActivity extends BasicTrackFragment {
	ListView listView;
	ArrayList<Coupons> coupons = new ArrayList<Coupons>();
	CouponsAdapter adapter;
	View mRootView;
	Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_ attributes are not applied by this
		// call.
		mRootView = inflater.inflate(R.layout.activity_coupons, null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		initViews();
	}

	/**
	 * Does nothing until initViews has created the adapter in onActivityCreated; the given list's
	 * items are added to coupons rather than replacing the instance.
	 */
	public void refresh(ArrayList<Coupons> couponsList) {
		if (adapter != null) {
			coupons.clear();
			coupons.addAll(couponsList);
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		listView = (ListView) mRootView.findViewById(R.id.coupons_list);
		adapter = new CouponsAdapter(mActivity, coupons);
		listView.setAdapter(adapter);
		requestRechargeData();
	}

	private void requestRechargeData() {
		String PATH = "https://api.service.example/coupon/list";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		params.put("type", "2");
		// Uses the application context rather than the activity.
		JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity()
				.getApplicationContext(), PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil.log(1, "data",
									response.toString());
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								Object obj = response.optJSONObject("data")
										.opt("list");
								// Replaces rather than appends, so a reply overwrites rows
								// supplied earlier through refresh().
								coupons.clear();
								ArrayList<Coupons> couponslist = Coupons.parseAllCoupons(obj);
								coupons.addAll(couponslist);
								adapter.notifyDataSetChanged();
							} else {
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
		AppController.getInstance().addToRequestQueue(req, "requestRechargeData");
	}
}
