/*
 * Shows the signed-in user's account page and keeps it in step with the server. After the view
 * exists, initView binds the widgets and click handlers, initData draws whatever user model Data
 * already holds, and sendRequest posts the access token and uq_code. A successful reply is copied
 * into that shared ModelUser, saved to preferences, and drawn again through initData. The request
 * is also sent each time the fragment is shown again. Taps open other screens, and several of them
 * are gated on the "hascomplete" preference. The coupon counts from the last reply are kept in
 * fields so they can be handed to the coupon screen.
 */
package com.lormerel.owner.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.activity.AboutMeActivity;
import com.lormerel.activity.CompleteInfoActivity;
import com.lormerel.activity.CouponsFragment;
import com.lormerel.activity.LogInActivity;
import com.lormerel.activity.MangeActivity;
import com.lormerel.activity.NotifyQuotaActivity;
import com.lormerel.bean.ModelUser;
import com.lormerel.bean.ModelUserInfo;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.net.JsonObjectPostRequest;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.ConstServer;
import com.lormerel.tools.PreferenceUitl;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tappable row, so onClick has to tell the taps
 * apart by view id.
 */
public class Tab4OwnerFrameworkFragment extends BasicTrackFragment implements View.OnClickListener {
    private static final String TAG = "Tab4OwnerFrameworkFragment";
    RelativeLayout me_rela_logout;
    RelativeLayout onwer_me_rela_1;
    Button e_modify;
    TextView user_info_type;
    TextView user_info_name;
    TextView user_info_phone;
    TextView index_type_1_value;
    TextView index_type_3_value;
    RelativeLayout me_rela_0_1;
    /**
     * Coupon counts from the latest reply, all 0 until one arrives. unused holds the server's
     * "used" value and is passed on under the "used" key.
     */
    int unuse = 0;
    int unused = 0;
    int expired = 0;
    RelativeLayout me_mange_account;
    RelativeLayout me_rela_service;
    ImageView un_consume;
    View me_rela_refund_splite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View mView = inflater.inflate(R.layout.activity_owner_tab4, container, false);
        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getView() already returns the view from onCreateView at this point, so initView can look
        // up widgets before the super call.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        View view = getView();
        initView(view);
        initData();
        // Cached data is drawn first, so the page is filled before the network reply arrives; the
        // reply then redraws it.
        sendRequest();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a reload. Hiding the fragment sends nothing.
        if (!hidden) {
            sendRequest();
        }


    }

    private void sendRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppController.getInstance().getAccess_token());
        params.put("uq_code", AppController.getInstance().getUqcode());
        String PATH = "https://api.fuelcard.example/user/get";
        JsonObjectPostRequest req = new JsonObjectPostRequest(getActivity(), PATH, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                CommonUtil.log(1, TAG, response.toString());
                try {
                    // optInt yields 0 when "errcode" is absent, so a reply without that key takes
                    // the success branch.
                    int errcode = response.optInt("errcode");
                    if (errcode == 0) {
                        // optJSONObject returns null when "data" is missing. The optString on the
                        // next read then throws, the outer catch swallows it, and no field of the
                        // model has been changed yet.
                        JSONObject object = response.optJSONObject("data");
                        ModelUser modelUser = Data.getUserData();
                        String name = object.optString("name");
                        modelUser.setName(name);
                        String congzhi = object.optString("total_recharge");
                        modelUser.setCongzhi(congzhi);
                        String fanxian = object.optString("total_cash_back");
                        modelUser.setFanxian(fanxian);

                        String reminder = object.optString("reminder");
                        modelUser.setReminder(reminder);

                        // Map the server role to the user type
                        String role = object.optString("role");
                        // Role strings outside the four listed, including the empty string
                        // optString gives for a missing key, keep type 0. For example, "CHEZHU"
                        // gives 3 and "SIJI" gives 1.
                        int eType = 0;
                        if (role.equals("UNKNOWN")) {
                            eType = 0;
                        } else if (role.equals("SIJI")) {
                            eType = 1;
                        } else if (role.equals("CHESIJI")) {
                            eType = 2;
                        } else if (role.equals("CHEZHU")) {
                            eType = 3;
                        }


                        // This try is separate so a missing "coupons" object only skips this
                        // block. The null object throws before any count is assigned, so the
                        // counts and the badge keep their previous state while parsing goes on
                        // below.
                        try {
                            JSONObject couponsJsObject = object.optJSONObject("coupons");
                            unuse = couponsJsObject.optInt("unuse", 0);
                            unused = couponsJsObject.optInt("used", 0);
                            expired = couponsJsObject.optInt("expired", 0);
                            // The badge shows only when at least one coupon is unused. For
                            // example, unuse 2 makes it visible and unuse 0 hides it.
                            if (unuse > 0) {
                                un_consume.setVisibility(View.VISIBLE);
                            } else {
                                un_consume.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        modelUser.setEtype(eType);
                        modelUser.setRole(role);
                        String mobile = object.optString("mobile");
                        modelUser.setMobile(mobile);

                        String my_balance = object.optString("my_balance");
                        modelUser.setMy_balance(my_balance);
                        String team_balance = object.optString("team_balance");
                        modelUser.setTeam_balance(team_balance);


                        String score = object.optString("score");
                        modelUser.setScore(score);

                        String is_safe_set = object.optString("is_safe_set");
                        // Only the exact string "1" sets the flag; any other value or a missing
                        // key clears it. safe_question is written only when the key exists, so an
                        // older stored question otherwise stays.
                        if (is_safe_set.equals("1")) {
                            PreferenceUitl.setSharedPreBoolean(context, "hascustompass", true);
                            if (object.has("safe_question")) {
                                String safeQ = object.optString("safe_question");
                                PreferenceUitl.setSharedPre(context, "safe_question", safeQ);
                            }
                        } else {
                            PreferenceUitl.setSharedPreBoolean(context, "hascustompass", false);
                        }


                        String identity = object.optString("identity");
                        modelUser.setIdentity(identity);

                        String driving = object.optString("driving");
                        modelUser.setDriving(driving);

                        int is_verify = object.optInt("is_verify");
                        modelUser.setIs_verify(is_verify);

                        int verify_score = object.optInt("verify_score");
                        modelUser.setVerify_score(verify_score);


                        // The model is stored back, saved to preferences, and only then redrawn,
                        // so initData reads the values just parsed.
                        Data.setUserData(modelUser);
                        ModelUserInfo.savePreferentceUser(context, modelUser);
                        initData();
                    } else {
                        // A non-zero errcode is passed to the inherited dealVolleyFailRequest, and
                        // the model is left as it was.
                        dealVolleyFailRequest(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {

            // Network failures are ignored, so the page keeps showing the cached values.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, params);
        AppController.getInstance().addToRequestQueue(req, TAG
                + "getPhoneVcodeRequest");
    }

    /**
     * Does nothing when no user model is held yet. Otherwise it fills the amounts and the masked
     * phone, then picks the header texts from the type.
     */
    private void initData() {
        ModelUser user = Data.getUserData();
        if (user != null) {
            int utype = user.getEtype();
            Drawable drawableOwner = getResources().getDrawable(R.drawable.ic_approve002);
            /// 这一步必须要做,否则不会显示.
            drawableOwner.setBounds(0, 0, drawableOwner.getMinimumWidth(), drawableOwner.getMinimumHeight());
            index_type_1_value.setText("¥ " + user.getCongzhi());
            index_type_3_value.setText("¥ " + user.getFanxian());
            user_info_phone.setText(CommonUtil.getScriMobile(user.getMobile()));
            // Only types 0 and 3 are handled. For types 1 and 2 the name, button text and type
            // label keep whatever they showed before.
            switch (utype) {
                case 0:
                    user_info_name.setText(getActivity().getText(R.string.e_hello));
                    e_modify.setText(getActivity().getText(R.string.e_text_complete_info));
                    user_info_type.setVisibility(View.GONE);
                    break;
                case 3:
                    user_info_name.setText(user.getName());
                    e_modify.setText(getActivity().getText(R.string.e_modify));
                    user_info_type.setCompoundDrawables(drawableOwner, null, null, null);
                    user_info_type.setText(getActivity().getText(R.string.e_text_owner));
                    user_info_type.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Must run before initData, because initData and the reply handler write into these fields
     * without null checks.
     */
    private void initView(View mView) {
        me_rela_logout = (RelativeLayout) mView.findViewById(R.id.onwer_me_rela_logout);
        e_modify = (Button) mView.findViewById(R.id.e_modify);
        user_info_type = (TextView) mView.findViewById(R.id.user_info_type);
        user_info_name = (TextView) mView.findViewById(R.id.user_info_name);
        index_type_1_value = (TextView) mView.findViewById(R.id.index_type_1_value);
        index_type_3_value = (TextView) mView.findViewById(R.id.index_type_3_value);
        user_info_phone = (TextView) mView.findViewById(R.id.user_info_phone);
        e_modify = (Button) mView.findViewById(R.id.e_modify);
        me_rela_logout.setOnClickListener(this);
        onwer_me_rela_1 = (RelativeLayout) mView.findViewById(R.id.onwer_me_rela_1);
        onwer_me_rela_1.setOnClickListener(this);
        e_modify.setOnClickListener(this);
        me_rela_0_1 = (RelativeLayout) mView.findViewById(R.id.me_rela_0_1);
        me_rela_0_1.setOnClickListener(this);
        me_rela_service = (RelativeLayout) mView.findViewById(R.id.me_rela_service);
        me_rela_service.setOnClickListener(this);
        me_rela_refund_splite = mView.findViewById(R.id.me_rela_refund_splite);
        un_consume = (ImageView) mView.findViewById(R.id.un_consume);
        user_info_name.setOnClickListener(this);
        me_mange_account = (RelativeLayout) mView.findViewById(R.id.me_mange_account);
        me_mange_account.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Ids that have no case here, such as the name text, reach this method and do nothing.
        switch (v.getId()) {
            case R.id.e_modify:
                startActivity(new Intent(context, CompleteInfoActivity.class));
                break;
            case R.id.onwer_me_rela_1:// 车主专属通知
                // 检查是否完善信息了
                openNitifyActivity();
                break;
            case R.id.me_rela_0_1:
                // 优惠券
                openmyYouhuiquanActivity();
                break;
            case R.id.me_rela_service:
                openMyserviceActivity();
                break;
            case R.id.me_mange_account:
                mangeAccount();
                break;
            case R.id.onwer_me_rela_logout: // 注销
                logout();
                break;
        }
    }

    /**
     * 帐户管理.
     */
    private void mangeAccount() {
        Intent intent = new Intent(context, MangeActivity.class);
        startActivity(intent);
    }

    private void openmyYouhuiquanActivity() {
        // The flag defaults to false, so until it is set the user is sent to CompleteInfoActivity
        // instead. The counts passed along are those of the last reply, or 0 if none has arrived.
        boolean hascomplete = PreferenceUitl.getSharedPreBoolean(context, "hascomplete", false);
        if (hascomplete) {
            Intent intent = new Intent(context, CouponsFragment.class);
            intent.putExtra("unuse", unuse);
            intent.putExtra("used", unused);
            intent.putExtra("expired", expired);
            startActivity(intent);
        } else {
            startActivity(new Intent(context, CompleteInfoActivity.class));
        }
    }

    /**
     * 我的服务, 关于我们
     */
    private void openMyserviceActivity() {
        Intent intent = new Intent(context, AboutMeActivity.class);
        intent.putExtra("data", 11);
        startActivity(intent);
    }

    private void openNitifyActivity() {
        // The catch covers a null user model. In that case getReminder throws and no screen is
        // opened.
        try {
            boolean hascomplete = PreferenceUitl.getSharedPreBoolean(context, "hascomplete", false);
            if (hascomplete) {
                // The reminder comes from the last successful reply, so it may be empty if the
                // server sent none.
                String reminder = Data.getUserData().getReminder();
                Intent intent = new Intent(context, NotifyQuotaActivity.class);
                intent.putExtra("data", reminder);
                startActivity(intent);
            } else {
                startActivity(new Intent(context, CompleteInfoActivity.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logout() {
        // Logout runs in this order: the stored user type is cleared first, then the reg id, the
        // access token, the password flag and the debug flag. Only after that is the first-start
        // flag set and the screen replaced.
        ModelUserInfo.clearUserType(getActivity());
        // 0.注销帐户
        uploadRegId("");
        // This needs a non-null user model. If it is null, the exception comes after the user type
        // and reg id were already cleared, and the steps below never run.
        AppController.getInstance().setAccess_token("", Data.getUserData().getUser_id());
        // 1.清空密码相关.
        PreferenceUitl.setSharedPreBoolean(context, "hascustompass", false);
        // Sets a static flag that is shared across the app, not a per-screen value.
        ConstServer.ISDEBUG_LOGOUT = true;
        // 2.跳到登录界面.
        PreferenceUitl.setSharedPreBoolean(getActivity(), "isFirstStart", true);
        // The hosting activity is finished, so the back button cannot return to the account page
        // once LogInActivity is shown.
        getActivity().finish();
        Intent intent = new Intent(getActivity(), LogInActivity.class);
        startActivity(intent);

    }


}
