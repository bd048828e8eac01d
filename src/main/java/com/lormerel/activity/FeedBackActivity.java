/*
 * Collects free-text feedback and posts it, with the stored access token and unique code, to the
 * feedback endpoint. initView wires the title bar's back button and the submit button to onClick,
 * which either closes the screen or runs sendFeedBack. sendFeedBack checks network, emptiness and
 * length in that order before building the request, then shows a loading dialog; a reply with
 * errcode 0 shows a thank-you toast and closes the screen. The request is tagged from TAG so
 * onDestroy can cancel it if the screen goes away before the reply arrives.
 */
package com.lormerel.activity;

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
import com.lormerel.R;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈Activity
 *
 */
public class FeedBackActivity extends BasicActivity implements View.OnClickListener {


    /**
     * TAG is used both for logging and as the prefix of the Volley request tag, so the enqueue in
     * sendFeedBack and the cancel in onDestroy must build exactly the same string.
     */
    private final String TAG = FeedBackActivity.class.getSimpleName();
    EditText edit_info_car_number;
    EditText edit_feedback;
    Button btn_complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    TextView main_title_name;
    RelativeLayout titleView;
    ImageButton view_back;

    private void initView() {

        // The title text and back button are looked up inside the action bar view rather than in
        // the whole content view.
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (ImageButton) titleView.findViewById(R.id.action_left);
        main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
        main_title_name.setText(getString(R.string.e_me_feedback));
        view_back.setOnClickListener(this);

        edit_feedback = (EditText) findViewById(R.id.edit_feedback);
        btn_complete = (Button) findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:
                sendFeedBack();
                break;
            case R.id.action_left:
                back();
                break;
        }

    }

    // 意见反馈
    private void sendFeedBack() {
        // The network check comes first, so with no connection the user gets the network toast
        // even when the text is also empty or too long.
        if (!checkNet()) {
            CommonUtil.showToast(mContext, getString(R.string.inc_err_net_toast));
            return;
        }
        String content = edit_feedback.getText().toString();

        if (CommonUtil.isEmpty(content)) {

            CommonUtil.showToast(mContext, getString(R.string.err_feedback1));
            return;
        }

        // The limit counts Java chars: 200 characters pass, 201 are rejected with err_feedback2
        // and nothing is sent.
        if (content.length() > 200) {

            CommonUtil.showToast(mContext, getString(R.string.err_feedback2));
            return;
        }


        hideSoft(edit_feedback);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppController.getInstance().getAccess_token());
        params.put("uq_code", AppController.getInstance().getUqcode());
        params.put("content", content);
        String PATH = "https://api.service.example/service/feedback";
        JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                CommonUtil.log(1, TAG, response.toString());
                try {
                    // optInt yields 0 when errcode is missing, so a reply without that key is
                    // treated as success.
                    int errcode = response.optInt("errcode");
                    if (errcode == 0) {
                        CommonUtil.showToast(mContext, getString(R.string.succes_feedback));
                        finish();
                    } else {
                        dealVolleyFailRequest(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the loading dialog is dismissed even if handling
                // the reply throws.
                hideDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideDialog();
            }
        }, params);
        // This tag must match the one cancelled in onDestroy.
        AppController.getInstance().addToRequestQueue(req, TAG + "sendFeedBack");
        showLoadingDialog();


    }

    @Override
    protected void onDestroy() {
        // Cancels a feedback request still in flight before the activity is torn down, so its
        // listeners are not run against a finished screen.
        AppController.getInstance().cancelPendingRequests(TAG + "sendFeedBack");
        super.onDestroy();
    }

    private void back() {
        finish();
    }

}
