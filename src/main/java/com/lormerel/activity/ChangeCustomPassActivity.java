/*
 * Lets the user change a security password by answering a stored safe question, giving the old
 * password and entering a new one twice, then posting it to the account service. The question text
 * comes from shared preferences, and each field is checked in order before any request is sent. A
 * success sets the "hascustompass" preference and closes the screen. A link opens
 * FindSafePassActivity for a result, and this screen also closes when that activity reports
 * RESULT_OK.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.adapter.QestionSpinnerAdapter;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ChangeCustomPassActivity extends BasicActivity implements
		View.OnClickListener {
	/**
	 * Prefix for request-queue tags, so onDestroy can cancel exactly the requests this screen
	 * queued.
	 */
	private final String TAG = "ChangeCustomPassActivity";
	Button btn_complete;
	EditText edit_e_answer, edit_old_pass, edit_set_pass, edit_set_re_pass;
	Spinner spinner_qestion;
	QestionSpinnerAdapter adapter;
	ArrayList<String> qestions = new ArrayList<>();
	ImageButton view_back;
	RelativeLayout titleView;
	TextView main_title_name;
	TextView tx_find_pass;
	TextView qestion_text;
	/**
	 * Request code matched in onActivityResult to recognise the return from FindSafePassActivity.
	 */
	private static final int GOFINDPASS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetcustompass);
		initView();
		initData();

	}

	private void initData() {
		try {
			// The question is read from the "safe_question" preference, not from the spinner. An
			// absent key shows an empty label, and that label text is what gets submitted as
			// safe_question.
			String safeQ = PreferenceUitl.getSharedPre(mContext,
					"safe_question", "");
			qestion_text.setText(safeQ);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels queued requests by tag so their callbacks do not toast or call finish on a
		// destroyed activity; each tag must match the one passed to addToRequestQueue.
		AppController.getInstance().cancelPendingRequests(
				TAG + "sendRequest");
		AppController.getInstance().cancelPendingRequests(
				TAG + "commitChangePassRequest");
		super.onDestroy();
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		spinner_qestion = (Spinner) findViewById(R.id.spinner_qestion);
		adapter = new QestionSpinnerAdapter(mContext, qestions);
		spinner_qestion.setAdapter(adapter);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		edit_e_answer = (EditText) findViewById(R.id.edit_e_answer);
		edit_old_pass = (EditText) findViewById(R.id.edit_old_pass);
		edit_set_pass = (EditText) findViewById(R.id.edit_set_pass);
		edit_set_re_pass = (EditText) findViewById(R.id.edit_set_re_pass);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_reset_constmer_pass));
		qestion_text = (TextView) findViewById(R.id.qestion_text);
		tx_find_pass = (TextView) findViewById(R.id.tx_find_pass);
		tx_find_pass.setOnClickListener(this);
		view_back.setOnClickListener(this);
		btn_complete.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A positive "tag" extra only swaps the title text; 0 or a missing extra keeps the
				// default title.
				int tag = bundle.getInt("tag", 0);
				if (tag > 0) {
					main_title_name.setText(getString(R.string.update_safe_pass));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete:
			commitChangePassRequest();
			break;
		case R.id.tx_find_pass:
			getNewPass();
			break;
		case R.id.action_left:
			finish();
			break;

		default:
			break;
		}

	}

	private void getNewPass() {
		Intent intent = new Intent(mContext, FindSafePassActivity.class);
		startActivityForResult(intent, GOFINDPASS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return closes this screen; a cancelled FindSafePassActivity leaves the
		// user here to try again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GOFINDPASS:
				finish();
				break;

			default:
				break;
			}
		}
	}

	private void commitChangePassRequest() {
		// Fields are checked top to bottom, and the first failure shows its toast and returns,
		// discarding the partly filled map, so no request is sent. For example, an empty answer
		// stops before the old password is even read.
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		
		String safe_question = qestion_text.getText().toString();
		params.put("safe_question",  safe_question);

		String answer = edit_e_answer.getText().toString();
		if (CommonUtil.isEmpty(answer)) {
			CommonUtil.showToast(mContext, R.string.err_answer);
			return;
		}
		params.put("answer", answer);

		String oldPass = edit_old_pass.getText().toString();
		if (CommonUtil.isEmpty(oldPass)) {
			CommonUtil.showToast(mContext, R.string.err_old_pass);
			return;
		}
		params.put("original_password", oldPass);

		String pass = edit_set_pass.getText().toString();
		if (CommonUtil.isEmpty(pass)) {
			CommonUtil.showToast(mContext, R.string.err_pass);
			return;
		}else if(!CommonUtil.isNumeric(pass)){
			CommonUtil.showToast(mContext, R.string.err_pass_format);
			return;
		}
		params.put("password", pass);

		String repass = edit_set_re_pass.getText().toString();
		if (CommonUtil.isEmpty(repass)) {
			CommonUtil.showToast(mContext, R.string.err_repass);
			return;
		}else if(!pass.equals(repass)){
			CommonUtil.showToast(mContext, R.string.err_noequals_pass);
			return;
		}
		params.put("repassword", repass);

		String PATH = "https://api.service.example/account/set_safe_password";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							CommonUtil.log(1, TAG, response.toString());
							// optInt yields 0 when errcode is absent, so such a response takes the
							// success branch.
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								// Records that a custom password now exists; ChangePhoneActivity
								// reads this flag to decide whether to ask for it.
								PreferenceUitl.setSharedPreBoolean(mContext, "hascustompass", true);
								String errmsg = response.optString("errmsg");
								CommonUtil.showToast(mContext, errmsg);
								finish();
							} else {
								dealVolleyFailRequest(response);
							}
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
		AppController.getInstance()
				.addToRequestQueue(req, TAG + "commitChangePassRequest");
		// The dialog is shown after queueing and dismissed by whichever listener runs.
		showLoadingDialog();
	}
}
