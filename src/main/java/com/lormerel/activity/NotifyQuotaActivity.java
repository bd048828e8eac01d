/*
 * Lets the user edit a reminder text and post it to the reminder endpoint. initView wires the
 * title bar and buttons and pre-fills the field from the "data" extra. A complete tap that passes
 * the fast-click check calls commitSetPassRequest, which checks the field, queues a POST carrying
 * access_token, uq_code and the text under a tagged name, and shows a loading dialog. When errcode
 * is 0 the listener stores the text on the user data and closes the screen; otherwise it passes
 * the response to the shared failure handler. onDestroy cancels pending requests by tag.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class NotifyQuotaActivity extends BasicActivity implements
		View.OnClickListener {
	RelativeLayout titleView;

	Button btn_complete;

	EditText edit_e_notify;

	ImageButton view_back;

	TextView main_title_name;

	/**
	 * Prefix for request-queue tags; onDestroy cancels by the same concatenated names, so a tag
	 * change must be made both where the request is queued and here.
	 */
	private final String TAG = "NotifyQuotaActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifyquota);

		initView();
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so requests queued under this screen's tags are cancelled
		// while it is being torn down.
		AppController.getInstance().cancelPendingRequests(TAG + "sendRequest");
		AppController.getInstance().cancelPendingRequests(
				TAG + "commitSetPassRequest");
		super.onDestroy();
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		edit_e_notify = (EditText) findViewById(R.id.edit_e_notify);

		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_balance_notify));

		view_back.setOnClickListener(this);
		btn_complete.setOnClickListener(this);

		// A missing intent, missing extras or an empty "data" value leaves the field blank; any
		// exception while reading extras is only printed.
		try {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String data = bundle.getString("data");
					if (!CommonUtil.isEmpty(data))
						edit_e_notify.setText(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete:
			// A tap that CommonUtil.isFastDoubleClick reports as too quick is ignored, so rapid
			// taps do not queue several saves.
			if (!CommonUtil.isFastDoubleClick()) {
				commitSetPassRequest();
			}
			break;

		case R.id.action_left:
			finish();
			break;
		}
	}

	private void commitSetPassRequest() {
		String PATH = "https://api.appservice.example/user/reminder";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token",AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance()
				.getUqcode());
		String repass = edit_e_notify.getText().toString();
		// An empty field only shows a toast: no request is queued and no loading dialog appears.
		if (CommonUtil.isEmpty(repass)) {
			CommonUtil.showToast(mContext,R.string.err_notify_null);
		} else {
			params.put("reminder", repass);
			JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,
					PATH, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								CommonUtil.log(1, TAG, response.toString());
								// optInt yields 0 when errcode is absent, so a response without
								// that key is treated as success.
								int errcode = response.optInt("errcode");
								if (errcode == 0) {
									// The kept user holds the new value, so the owner tab opens this
									// screen with it next time.
									Data.getUserData().setReminder(repass);
									CommonUtil.showToast(mContext,R.string.succes_notify_null);
									finish();
								} else {
									dealVolleyFailRequest(response);
								}

								// Reached after both branches, including after finish, so the
								// loading dialog is dismissed on success and on a server-reported
								// error alike.
								hideDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							hideDialog();
						}
					}, params);
			AppController.getInstance().addToRequestQueue(req,
					TAG + "commitSetPassRequest");
			// Shown after queueing; the response listener and the error listener both hide it.
			showLoadingDialog();
		}
	}

}
