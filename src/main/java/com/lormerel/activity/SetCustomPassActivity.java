/*
 * Sets a numeric safety password tied to a chosen security question. On create it fetches the
 * question list, fills the shared qestions list behind both the spinner and the picker dialog, and
 * shows the first question in qestion_text. Tapping that text toggles a dialog for choosing
 * another question. The complete button validates the answer and password, posts them, and on
 * success stores a flag and the question in preferences and closes. Both requests carry tags that
 * onDestroy cancels.
 */
package com.lormerel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SetCustomPassActivity extends BasicActivity implements
		View.OnClickListener {
	private final String TAG = "SetCustomPassActivity";
	RelativeLayout titleView;
	TextView main_title_name;
	ImageButton view_back;
	Spinner spinner_qestion;
	/**
	 * One adapter serves both the spinner and the dialog list, so a single notify updates both.
	 */
	QestionSpinnerAdapter adapter;
	EditText edit_set_pass;
	EditText edit_set_re_pass;
	TextView qestion_text;
	ArrayList<String> qestions = new ArrayList<String>();
	EditText edit_e_answer;
	Button btn_complete;
	/**
	 * Built lazily on the first tap and then reused for every later toggle.
	 */
	Dialog car_name_dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setcustompass);
		initView();
		// Runs after initView because the response writes into qestion_text and the adapter.
		sendRequest();
	}

	private void sendRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		String PATH = "https://api.service.example/account/safe_questions";
		JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtil.log(1, "SetCustomPassActivity", response.toString());
						try {
							int errcode = response.optInt("errcode");
							if (errcode == 0) {
								Object imageObj = response.optJSONObject("data")
										.opt("safe_qestions");
								// If the value is missing or not an array, nothing changes and
								// qestion_text keeps its layout text.
								if (imageObj instanceof JSONArray) {
									ArrayList<String> arrayList = new ArrayList<String>();
									JSONArray imglist = (JSONArray) imageObj;
									for (int j = 0; j < imglist.length(); j++) {
										String image = imglist.getString(j);
										arrayList.add(image);
									}
									// An empty array makes get(0) throw; the catch below swallows
									// it and no questions are added.
									qestion_text.setText(arrayList.get(0));
									// Appends without clearing, so the questions are added to
									// whatever the list already holds.
									qestions.addAll(arrayList);
									adapter.notifyDataSetChanged();
								}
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
		AppController.getInstance().addToRequestQueue(req, TAG + "sendRequest");
	}

	@Override
	protected void onDestroy() {
		AppController.getInstance().cancelPendingRequests(TAG + "sendRequest");
		AppController.getInstance().cancelPendingRequests(TAG + "commitSetPassRequest");
		super.onDestroy();
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		spinner_qestion = (Spinner) findViewById(R.id.spinner_qestion);
		adapter = new QestionSpinnerAdapter(mContext, qestions);
		spinner_qestion.setAdapter(adapter);

		btn_complete = (Button) findViewById(R.id.btn_complete);
		edit_e_answer = (EditText) findViewById(R.id.edit_e_answer);
		edit_set_pass = (EditText) findViewById(R.id.edit_set_pass);
		edit_set_re_pass = (EditText) findViewById(R.id.edit_set_re_pass);
		qestion_text = (TextView) findViewById(R.id.qestion_text);
		qestion_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initQuestionDialog();
			}
		});
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_set_constmer_pass));
		view_back.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A positive "tag" extra only swaps the title; a missing extra defaults to 0 and
				// keeps the original title.
				int tag = bundle.getInt("tag", 0);
				if (tag > 0) {
					main_title_name.setText(getString(R.string.set_safe_pass));
				}
			}
		}
	}

	// Shows or hides the list of safety questions to choose from
	protected void initQuestionDialog() {
		// The view, adapter and click listener are attached only once, when the dialog is first
		// created.
		if (car_name_dialog == null) {
			car_name_dialog = new Dialog(mContext);
			car_name_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.adapter_epayhistory_popu_list, null);
			final ListView listView = (ListView) contentView
					.findViewById(R.id.epay_history_pop_list);
			listView.setAdapter(adapter);
			car_name_dialog.setContentView(contentView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String content = (String) adapter.getItem(position);
					// Empty items are ignored and leave the dialog open.
					if (!CommonUtil.isEmpty(content)) {
						qestion_text.setText(content);
						car_name_dialog.cancel();
					}
				}
			});
		}
		if (car_name_dialog.isShowing()) {
			car_name_dialog.cancel();
		} else {
			car_name_dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete:
			// The fast double-click guard stops repeated taps from submitting twice.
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
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", AppController.getInstance().getAccess_token());
		params.put("uq_code", AppController.getInstance().getUqcode());
		// Sends the displayed question text, not an index, so it is whatever qestion_text shows,
		// including its layout text if the list never loaded.
		String safe_question = qestion_text.getText().toString();
		params.put("safe_question", safe_question);
		String answer = edit_e_answer.getText().toString();
		// Checks run in order: answer non-empty, password non-empty, password numeric, repeat
		// non-empty, repeat equal. The first failure shows its toast and sends nothing. Example:
		// answer "x" with password "12ab" stops at err_pass_format.
		if (CommonUtil.isEmpty(answer)) {
			CommonUtil.showToast(mContext, R.string.err_answer);
		} else {
			params.put("answer", answer);
			String pass = edit_set_pass.getText().toString();
			if (CommonUtil.isEmpty(pass)) {
				CommonUtil.showToast(mContext, R.string.err_pass);
			} else if (!CommonUtil.isNumeric(pass)) {
				CommonUtil.showToast(mContext, R.string.err_pass_format);
			} else {
				params.put("password", pass);

				String repass = edit_set_re_pass.getText().toString();
				if (CommonUtil.isEmpty(repass)) {
					CommonUtil.showToast(mContext, R.string.err_repass);
				} else if (!pass.equals(repass)) {
					CommonUtil.showToast(mContext, R.string.err_noequals_pass);
				} else {
					params.put("repassword", repass);
					// Reached only after every check has passed, with all five parameters set.
					String PATH = "https://api.service.example/account/set_safe_password";
					JsonObjectPostRequest req = new JsonObjectPostRequest(mContext,
							PATH, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										CommonUtil
												.log(1,"SetCustomPassActivity", response.toString());
										int errcode = response.optInt("errcode");
										if (errcode == 0) {
											CommonUtil.showToast(mContext,"安全密码设置成功!");
											// Records locally that a safety password now exists, and its question,
											// which the change and reset screens show.
											PreferenceUitl.setSharedPreBoolean(mContext,"hascustompass",true);
											// safe_question was read before the request, so the
											// stored value is the one sent even if the text
											// changed meanwhile.
											PreferenceUitl.setSharedPre(mContext, "safe_question", safe_question);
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
					AppController.getInstance().addToRequestQueue(req,
							TAG + "commitSetPassRequest");
					// The loading dialog appears only when a request was actually queued, and both
					// listeners hide it.
					showLoadingDialog();
				}
			}
		}
	}
}
