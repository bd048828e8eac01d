/*
 * Displays a gas station's name, address, phone and open-state label from the GasstaionInfo passed
 * as the "data" Intent extra, with no service list. onCreate lets initView find every view before
 * initdata fills them. If the extra is absent or reading it throws, the activity finishes. The
 * navigate text launches a geo: URI for the station's coordinates, and the back button closes the
 * screen.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.GasstaionInfo;
import com.lormerel.common.BasicActivity;
import com.lormerel.tools.CommonUtil;

public class GasStaionDetailHasBaiduMapActivity extends BasicActivity implements
        View.OnClickListener {
    RelativeLayout titleView;
    TextView main_title_name;
    ImageButton view_back;
    TextView e_gas_goto;
    TextView e_gas_phone;

    /**
     * Null until initdata copies the Intent extra; gotoGas checks it before building the URI.
     */
    GasstaionInfo gasstaionInfo;

    TextView a_gasstion_is_open;


    TextView a_gasstion_info_name;

    TextView e_gas_address;
    boolean isFirstLoc = true;// 是否首次定位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticty_gassation_hasmap);

        // The order matters because initViewData uses the views assigned in initView.
        initView();
        initdata();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initdata() {

        try {
            Intent intent = getIntent();
            if (intent != null) {
                GasstaionInfo intentInfo = (GasstaionInfo) intent
                        .getSerializableExtra("data");
                if (intentInfo != null) {
                    gasstaionInfo = intentInfo;
                    initViewData();
                } else {
                    back();
                }
            } else {
                back();
            }
        } catch (Exception e) {
            // Any failure while reading or showing the extra closes the screen rather than leaving
            // it half filled.
            back();
            e.printStackTrace();
        }
    }

    private void initViewData() {
        a_gasstion_info_name.setText(gasstaionInfo.getMname());
        e_gas_address.setText(gasstaionInfo.getMaddress());
        e_gas_phone.setText(gasstaionInfo.getMphone());

        // Here the label shows only when is_open is greater than 1; values 0 and 1 hide it.
        if (gasstaionInfo.getIs_open() > 1) {
            a_gasstion_is_open.setVisibility(View.VISIBLE);
        } else {
            a_gasstion_is_open.setVisibility(View.GONE);
        }

    }

    private void initView() {
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (ImageButton) titleView.findViewById(R.id.action_left);
        main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
        main_title_name.setText(getString(R.string.e_text_gassation_info));
        view_back.setOnClickListener(this);

        a_gasstion_is_open = (TextView) findViewById(R.id.a_gasstion_is_open);
        a_gasstion_info_name = (TextView) findViewById(R.id.a_gasstion_info_name);
        e_gas_phone = (TextView) findViewById(R.id.e_gas_phone);
        e_gas_address = (TextView) findViewById(R.id.e_gas_address);
        // The navigate text is found and wired here with the other views, so one initView call
        // sets up both click targets.
        e_gas_goto = (TextView) findViewById(R.id.e_gas_goto);
        e_gas_goto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.e_gas_goto:
                gotoGas();
                break;
            case R.id.action_left:
                back();
                break;
        }
    }

    /**
     * 跳转到具体导航界面
     */
    private void gotoGas() {
        // Exceptions from startActivity, such as when no app handles the geo: URI, are not caught
        // in this method.
        if (gasstaionInfo != null) {
            Double lon = gasstaionInfo.getLon();
            Double lat = gasstaionInfo.getLat();

            // Builds "geo:lat,lon" with latitude first; for example, lat 22.5 and lon 114.1 give
            // "geo:22.5,114.1".
            String gasPostion = "geo:" + lat + "," + lon;

            Uri uri = Uri.parse(gasPostion);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void takePhone() {
        CommonUtil.takePhone(mContext, gasstaionInfo.getMphone());
    }


    private void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
