/*
 * Lets the current user reset a six-digit safe password by answering the saved security question
 * and confirming an SMS code. initData shows the question kept in preferences; getVcode posts the
 * user's mobile to the captcha endpoint, and a successful reply stores the captcha token and
 * starts a once-per-second countdown on the resend label. commitChangePassRequest validates
 * answer, password, confirmation and code, then posts them with that token; success returns
 * RESULT_OK and closes, failure clears the code and resets the label. The timer thread only posts
 * empty messages, while the main-thread handler owns recodeLength and the label. onDestroy cancels
 * both tagged requests and stops the timer.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lormerel.adapter.QestionSpinnerAdapter;
import com.lormerel.bean.ModelUser;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FindSafePassActivity extends BasicActivity implements View.OnClickListener {

    private final String TAG = FindSafePassActivity.class.getSimpleName();
    Button btn_complete;
    EditText edit_new_anser, edit_sms_vcode, edit_set_pass, edit_set_re_pass;
    TextView login_getvcode, tx_forgot_pass, qestion_text;
    ArrayList<String> qestions = new ArrayList<String>();
    QestionSpinnerAdapter adapter;

    Timer calculateTimer = new Timer(true);
    /**
     * Created without a looper argument on the UI thread, so it handles messages there and may
     * touch views; each empty message from the timer task is one tick. Example: a captcha reply
     * with timestamp 60 shows 59 on the first immediate tick, counts down to 1, and the next tick
     * finds recodeLength at 1 and calls clearTime.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (recodeLength > 1) {
                recodeLength--;
                String countStr = String.format(mContext.getString(R.string.e_text_send_time),
                        recodeLength);
                login_getvcode.setText(countStr);
                // Keeps the resend label inert while counting down; clearTime makes it clickable
                // again.
                login_getvcode.setClickable(false);
            } else {
                clearTime();
            }
            super.handleMessage(msg);
        }
    };

    TextView main_title_name;
    RelativeLayout titleView;
    ImageButton view_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_safepass);
        initView();
        initData();
    }

    private void initData() {
        try {
            // With no saved question the label stays empty; whatever text it shows is later sent
            // as safe_question.
            String safeQ= PreferenceUitl.getSharedPre(mContext,"safe_question","");
            qestion_text.setText(safeQ);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().cancelPendingRequests(TAG + "getPhoneVcodeRequest");
        AppController.getInstance().cancelPendingRequests(TAG + "commitChangePassRequest");
        clearTimer();
        // Drops ticks the timer thread has already queued but the handler has not yet run, so
        // handleMessage cannot touch views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        btn_complete = (Button) findViewById(R.id.btn_complete);
        edit_new_anser = (EditText) findViewById(R.id.edit_new_anser);
        edit_sms_vcode = (EditText) findViewById(R.id.edit_sms_vcode);
        edit_set_pass = (EditText) findViewById(R.id.edit_set_pass);
        edit_set_re_pass = (EditText) findViewById(R.id.edit_set_re_pass);

        login_getvcode = (TextView) findViewById(R.id.login_getvcode);
        tx_forgot_pass = (TextView) findViewById(R.id.tx_forgot_pass);


        adapter = new QestionSpinnerAdapter(mContext,qestions);

        qestion_text=(TextView)findViewById(R.id.qestion_text);

        view_back = (ImageButton) titleView.findViewById(R.id.action_left);
        main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
        main_title_name.setText("找回安全密码");
        view_back.setOnClickListener(this);
        login_getvcode.setOnClickListener(this);
        btn_complete.setOnClickListener(this);
        tx_forgot_pass.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_getvcode:
                getVcode();
                break;
            case R.id.btn_complete:
                commitChangePassRequest();
                break;
            case R.id.tx_forgot_pass:
                openMyserviceActivity();
                break;
            case R.id.action_left:
                finish();
                break;
        }

    }


    private void openMyserviceActivity() {
        Intent intent = new Intent(mContext, AboutMeActivity.class);
        intent.putExtra("data", 11);
        startActivity(intent);
    }

    private void getVcode() {
        // The mobile number comes from the cached user data, not from any input field, so no phone
        // validation happens here.
        ModelUser user = Data.getUserData();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_code", AppController.getInstance().getClient_code());
        params.put("mobile", user.getMobile());
        params.put("type", "safepass");
        params.put("uq_code", AppController.getInstance().getUqcode());
        getPhoneVcodeRequest(params);
        hideSoft(edit_sms_vcode);
    }


    private void commitChangePassRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppController.getInstance().getAccess_token());
        // The question sent is read back from the label filled by initData, so it is the stored
        // question rather than one the user picks.
        String safe_question = qestion_text.getText().toString();
        params.put("safe_question", safe_question);

        String answer = edit_new_anser.getText().toString();

        // Each check returns on its first failure with a toast, so nothing is sent and the partly
        // filled params map is dropped.
        if (CommonUtil.isEmpty(answer)) {
            CommonUtil.showToast(mContext, R.string.err_answer1);
            return;
        } else {
            params.put("answer", answer);
        }

        String pass = edit_set_pass.getText().toString();
        if (CommonUtil.isEmpty(pass)) {
            CommonUtil.showToast(mContext, "请输入新密码");
            return;
        }
        // The password must satisfy CommonUtil.isNumeric and be six characters long before it is added.
        if (!CommonUtil.isNumeric(pass) || pass.length() != 6) {
            CommonUtil.showToast(mContext, "请输入6位数字新密码");
            return;
        } else {
            params.put("password", pass);
        }

        String repass = edit_set_re_pass.getText().toString();
        // Exact string comparison; a confirmation differing in any character stops the request
        // before repassword is added.
        if (!pass.equals(repass)) {
            CommonUtil.showToast(mContext, "两次密码输入不一致");
            return;
        } else {
            params.put("repassword", repass);
        }

        // 验证码
        String smsCode = edit_sms_vcode.getText().toString();
        if (CommonUtil.isEmpty(smsCode)) {
            CommonUtil.showToast(mContext, R.string.err_change_phone_vcode);
            return;
        } else {
            params.put("code", smsCode);
            // The token is the one the captcha reply stored in AppController, tying this reset to
            // the code that was last requested.
            params.put("captcha_token", AppController.getInstance().getCaptcha_token());
        }
        String PATH = "https://api.service.example/settings/resetpass";
        JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    CommonUtil.log(1, TAG, response.toString());
                    int errcode = response.optInt("errcode");
                    if (errcode == 0) {
                        // On success the server's own errmsg text is shown as the confirmation
                        // toast.
                        String errmsg = response.optString("errmsg");
                        CommonUtil.showToast(mContext, errmsg);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        dealVolleyFailRequest(response);
                        // After a rejected reset the typed code is cleared and the resend label
                        // reset, so a new code can be requested straight away.
                        edit_sms_vcode.setText("");
                        clearTime();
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
        AppController.getInstance().addToRequestQueue(req, TAG + "commitChangePassRequest");
        showLoadingDialog();
    }


    private void getPhoneVcodeRequest(Map<String, String> params) {
        String PATH = "https://api.service.example/service/captcha";
        JsonObjectPostRequest req = new JsonObjectPostRequest(mContext, PATH, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    CommonUtil.log(1, TAG, response.toString());
                    int errcode = response.optInt("errcode");
                    if (errcode == 0) {
                        // The data object carries the captcha token and a timestamp, and the
                        // timestamp is used directly as the countdown length in seconds.
                        JSONObject object = response.optJSONObject("data");
                        String captcha_token = object.optString("captcha_token");
                        int timestamp = object.optInt("timestamp");
                        recodeLength = timestamp;
                        AppController.getInstance().setCaptcha_token(captcha_token);
                        // The token is kept in AppController for commitChangePassRequest and also
                        // persisted in preferences.
                        PreferenceUitl.setSharedPre(mContext, "captcha_token", captcha_token);
                        setClickAgain();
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
        AppController.getInstance().addToRequestQueue(req, TAG + "getPhoneVcodeRequest");
        showLoadingDialog();
    }

    /**
     * recodeLength is the remaining countdown; it starts at 0 until a captcha reply sets it, and
     * any value of 1 or less makes the next tick reset the label.
     */
    int countLength = 0;
    int recodeLength = countLength;
    Timer timer = null;
    TimerTask task;

    /**
     * A fresh Timer is created on every start because a cancelled java.util.Timer cannot schedule
     * again; any earlier task is cancelled first. Ticks start with no delay and repeat every 1000
     * ms on a daemon thread.
     */
    private void startTimer() {
        if (calculateTimer == null) {
            return;
        }
        if (task != null) {
            task.cancel();
        }
        calculateTimer = new Timer(true);
        task = new TimerTask() {
            public void run() {
                Message message = new Message();
                handler.sendMessage(message);
            }
        };
        calculateTimer.schedule(task, 0, 1000);
    }

    /**
     * Does nothing when no countdown was ever started; otherwise stops both task and timer,
     * leaving already-queued messages for onDestroy to remove.
     */
    private void clearTimer() {
        if ((calculateTimer == null) || (task == null)) {
            return;
        }
        task.cancel();
        calculateTimer.cancel();
    }

    private void setClickAgain() {
        startTimer();
    }

    /**
     * Ends a countdown: restores the "get again" text and clickability, then stops the timer. It
     * is reached both when the count runs out and after a failed reset.
     */
    private void clearTime() {
        login_getvcode.setText(getString(R.string.e_text_get_again));
        login_getvcode.setClickable(true);
        clearTimer();
    }

    boolean canSend = false;


}
