/*
 * Account-management screen: a list of rows that open other screens, plus labels for safe-password
 * and verification status. The labels come from the "hascustompass" preference and
 * ModelUser.isVerify(). Several rows are gated on the "hascomplete" preference, which login sets
 * from the user's role; without it they open CompleteInfoActivity. A version row posts to the
 * get_version service and compares the result with the installed version code.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.R;
import com.lormerel.bean.ModelUser;
import com.lormerel.bean.UpdateInfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.CustomDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class MangeActivity extends BasicActivity implements View.OnClickListener {

    private static final String TAG = "MangeActivity";
    RelativeLayout me_rela_1, me_rela_2, me_rela_3, pre_inv, check_version_pre,
            pre_change_phone, me_feedback_pre, me_rela_refund;
    ImageButton view_back;
    RelativeLayout titleView;
    TextView main_title_name;
    TextView tx_safe_pass_unset, tx_renzheng_isset;
    TextView versionCodeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mange);
        initView();

    }

    private void initView() {
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (ImageButton) titleView.findViewById(R.id.action_left);

        main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
        main_title_name.setText(getString(R.string.e_mange_acount));

        view_back.setOnClickListener(this);
        me_rela_2 = (RelativeLayout) findViewById(R.id.me_rela_2);
        me_rela_1 = (RelativeLayout) findViewById(R.id.me_rela_1);
        me_rela_3 = (RelativeLayout) findViewById(R.id.me_rela_3);
        pre_inv = (RelativeLayout) findViewById(R.id.pre_inv);
        me_rela_refund = (RelativeLayout) findViewById(R.id.me_rela_refund);
        me_feedback_pre = (RelativeLayout) findViewById(R.id.me_feedback_pre);
        pre_change_phone = (RelativeLayout) findViewById(R.id.pre_change_phone);
        check_version_pre = (RelativeLayout) findViewById(R.id.check_version_pre);

        tx_safe_pass_unset = (TextView) findViewById(R.id.tx_safe_pass_unset);
        tx_renzheng_isset = (TextView) findViewById(R.id.tx_renzheng_isset);

        // Shows the installed version code, e.g. 42 as "build(42)".
        versionCodeTextView = (TextView) findViewById(R.id.tv_version_code);
        int version = CommonUtil.getVersionCode();
        versionCodeTextView.setText("build(" + version + ")");

        check_version_pre.setOnClickListener(this);
        pre_change_phone.setOnClickListener(this);
        me_rela_2.setOnClickListener(this);
        pre_inv.setOnClickListener(this);
        me_rela_3.setOnClickListener(this);
        me_rela_1.setOnClickListener(this);
        me_feedback_pre.setOnClickListener(this);
        me_rela_refund.setOnClickListener(this);

        // hascustompass is written at login from is_safe_set; true hides the "unset" marker.
        boolean hasCustompass = PreferenceUitl.getSharedPreBoolean(mContext,
                "hascustompass", false);
        if (hasCustompass) {
            tx_safe_pass_unset.setVisibility(View.GONE);
        } else {
            tx_safe_pass_unset.setVisibility(View.VISIBLE);
        }

        // States 0, 1 and 2 pick the unset, in-review and verified texts; any other value leaves
        // the layout's text.
        int verifyState = ModelUser.isVerify();
        switch (verifyState) {
            case 0:
                tx_renzheng_isset.setText(R.string.e_renzheng_unset);
                break;
            case 1:
                tx_renzheng_isset.setText(R.string.e_renzheng_ing);
                break;
            case 2:
                tx_renzheng_isset.setText(R.string.e_renzheng_hasset);
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_inv:
                validateUser();
                break;
            case R.id.me_rela_2:
                setCustomPass();
                break;
            case R.id.me_rela_1:
                openReceiptAddressActivity();
                break;
            case R.id.pre_change_phone:
                goChangePhone();
                break;
            case R.id.me_rela_refund:
                openMyReFundActivity();
                break;
            case R.id.me_rela_3:
                openAboutMeActivity();
                break;
            case R.id.me_feedback_pre:
                openFeedBackActivity();
                break;
            case R.id.check_version_pre:
                checkNewVersion();
                break;
            case R.id.me_rela_service:
                openMyserviceActivity();
                break;
            case R.id.action_left:
                back();
                break;
            default:
                break;
        }
    }

    /**
     * While verification is in review (state 1) it only shows a toast; otherwise it opens the
     * verification screen for a result with request code 1.
     */
    private void validateUser() {
        int verifyState = ModelUser.isVerify();
        if (verifyState == 1) {
            CommonUtil.showToast(mContext, "实名认证正在审核中");
        } else {
            Intent intent = new Intent(mContext, VervifyActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Only result code 2 is handled, whatever the request code, and it switches the label to "in
     * review" without re-reading ModelUser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 2) {
            tx_renzheng_isset.setText(R.string.e_renzheng_ing);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void back() {
        finish();
    }

    /**
     * Posts access token, device type and unique code to get_version. Success parses "data" into
     * UpdateInfo and passes it on; a service error goes to dealVolleyFailRequest, and a network
     * error shows a toast. Every path closes the loading dialog.
     */
    private void checkNewVersion() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppController.getInstance().getAccess_token());
        params.put("device_type", "ANDROID");
        params.put("uq_code", AppController.getInstance().getUqcode());
        String PATH = "https://api.sample-service.example/service/get_version";
        JsonObjectPostRequest req = new JsonObjectPostRequest(this, PATH,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CommonUtil.log(1, TAG, response.toString());
                        try {
                            int errcode = response.optInt("errcode");
                            if (errcode == 0) {
                                JSONObject object = response.optJSONObject("data");
                                UpdateInfo updateInfo = UpdateInfo.parseUpdateInfo(object);
                                // The dialog is closed before dealRequestUpdateSuccess, so the
                                // update prompt or toast is not covered by it.
                                hideDialog();
                                dealRequestUpdateSuccess(updateInfo);
                            } else {
                                dealVolleyFailRequest(response);
                                hideDialog();
                            }
                        } catch (Exception e) {
                            hideDialog();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                CommonUtil.showToast(mContext, R.string.inc_err_net_toast);
            }
        }, params);
        AppController.getInstance().addToRequestQueue(req, "MangeActivitysendRequestUpdate");
        showLoadingDialog();
    }

    /**
     * A null UpdateInfo does nothing. A server number above the installed code builds a prompt
     * with the description, e.g. 43 vs 42; an equal or lower number (42 vs 42) gives the "no new
     * version" toast.
     */
    private void dealRequestUpdateSuccess(final UpdateInfo updateInfo) {
        if (updateInfo != null) {
            int versionCode = CommonUtil.getVersionCode();
            if (updateInfo.getNumber() > versionCode) {
                final CustomDialog customDialog = new CustomDialog(this);
                customDialog.setMessage(updateInfo.getDescription());
                customDialog.setLeftButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                // The right button closes the prompt and sends the update URL to an ACTION_VIEW
                // intent, leaving it to whatever app handles that URI.
                customDialog.setRightButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        Intent intent = new Intent();
                        //执行动作
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(updateInfo.getUrl());
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
            } else {
                CommonUtil.showToast(mContext, "没有检测到新版本");
            }
        }
    }

    private void goChangePhone() {
        Intent intent = new Intent(mContext,
                ChangePhoneActivity.class);
        startActivity(intent);
    }

    /**
     * The refund, service and about rows all open AboutMeActivity and differ only in the int extra
     * "data" (13, 11 and 1).
     */
    private void openMyReFundActivity() {
        Intent intent = new Intent(mContext,
                AboutMeActivity.class);
        intent.putExtra("data", 13);
        startActivity(intent);
    }

    private void openMyserviceActivity() {
        Intent intent = new Intent(mContext,
                AboutMeActivity.class);
        intent.putExtra("data", 11);
        startActivity(intent);
    }

    private void openAboutMeActivity() {
        Intent intent = new Intent(mContext,
                AboutMeActivity.class);
        intent.putExtra("data", 1);
        startActivity(intent);
    }

    /**
     * Feedback opens only once "hascomplete" is true (set at login for a known role); otherwise
     * the user is sent to complete their info first.
     */
    private void openFeedBackActivity() {
        boolean hascomplete = PreferenceUitl.getSharedPreBoolean(mContext,
                "hascomplete", false);
        if (hascomplete) {
            Intent intent = new Intent(mContext,
                    FeedBackActivity.class);
            startActivity(intent);
        } else
            startActivity(new Intent(mContext, CompleteInfoActivity.class));
    }

    private void openReceiptAddressActivity() {
        boolean hascomplete = PreferenceUitl.getSharedPreBoolean(mContext,
                "hascomplete", false);
        if (hascomplete) {
            Intent intent = new Intent(mContext,
                    ReceiptAddressListActivity.class);
            startActivity(intent);
        } else
            startActivity(new Intent(mContext, CompleteInfoActivity.class));
    }

    /**
     * After the same "hascomplete" gate, "hascustompass" picks the screen: change an existing safe
     * password, or set a new one.
     */
    private void setCustomPass() {
        boolean hascomplete = PreferenceUitl.getSharedPreBoolean(mContext,
                "hascomplete", false);
        if (hascomplete) {
            boolean hasCustompass = PreferenceUitl.getSharedPreBoolean(
                    mContext, "hascustompass", false);
            if (hasCustompass) {
                Intent intent = new Intent(mContext,
                        ChangeCustomPassActivity.class);
                // Both screens read an int "tag", not this extra; the title they show by default is the
                // same text (update_custom_pass, set_custom_pass).
                intent.putExtra("title", getString(R.string.update_custom_pass));
                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext,
                        SetCustomPassActivity.class);
                intent.putExtra("title", getString(R.string.set_custom_pass));
                startActivity(intent);
            }
        } else {
            startActivity(new Intent(mContext, CompleteInfoActivity.class));
        }
    }

}
