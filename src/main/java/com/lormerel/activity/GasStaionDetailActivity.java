/*
 * Shows one gas station's details, taken from the launching Intent, and can hand its coordinates
 * to a map app. onCreate finds the views first, then wires the navigate text, then reads the
 * GasstaionInfo extra. A missing extra, or any exception while filling the views, finishes the
 * screen. The station's service list is copied into serviceDatas, which feeds a grid adapter that
 * picks an icon for each service name. Tapping the navigate text opens a geo: URI, and the title
 * bar back button finishes the activity.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.GasstaionInfo;
import com.lormerel.bean.ServiceData;
import com.lormerel.common.BasicActivity;
import com.lormerel.commonadapter.CommonAdapter;
import com.lormerel.commonadapter.ViewHolder;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class GasStaionDetailActivity extends BasicActivity implements View.OnClickListener {
    RelativeLayout titleView;
    TextView main_title_name;
    ImageButton view_back;
    TextView e_gas_goto;
    TextView e_gas_phone;

    /**
     * Stays null unless initdata finds the Intent extra, which is why gotoGas checks it before
     * use.
     */
    GasstaionInfo gasstaionInfo;

    TextView a_gasstion_is_open;


    TextView a_gasstion_info_name;

    TextView e_gas_address;
    LinearLayout service_line;
    MyGridView gridView;
    CommonAdapter<ServiceData> adapter;
    /**
     * The list handed to the grid adapter in initView. initViewData refills it with clear and
     * addAll, so the field keeps pointing at that same list object instead of being replaced.
     */
    List<ServiceData> serviceDatas = new ArrayList<ServiceData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticty_gassation);

        // initView must run before initdata because initViewData writes to the views it finds. A
        // null view would throw inside initdata's try block and finish the activity.
        initView();
        initmapdata();
        initdata();

    }

    private void initmapdata() {
        e_gas_goto = (TextView) findViewById(R.id.e_gas_goto);
        e_gas_goto.setOnClickListener(this);
    }

    private void initdata() {

        try {
            Intent intent = getIntent();
            if (intent != null) {
                // The extra is read under key "data" and cast to GasstaionInfo. An extra of
                // another type throws ClassCastException, which the catch below turns into
                // finish().
                GasstaionInfo intentInfo = (GasstaionInfo) intent.getSerializableExtra("data");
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
            back();
            e.printStackTrace();
        }
    }

    private void initViewData() {
        a_gasstion_info_name.setText(gasstaionInfo.getMname());
        e_gas_address.setText(gasstaionInfo.getMaddress());
        e_gas_phone.setText(gasstaionInfo.getMphone());

        // An is_open value below 1, such as 0, shows the a_gasstion_is_open label; 1 or more hides
        // it.
        if (gasstaionInfo.getIs_open() < 1) {
            a_gasstion_is_open.setVisibility(View.VISIBLE);
        } else {
            a_gasstion_is_open.setVisibility(View.GONE);
        }

        List<ServiceData> data = gasstaionInfo.getServiceDatas();
        // A null or empty service list hides the whole service_line block. Otherwise the earlier
        // entries are cleared first, so a repeat call does not append to them.
        if (data != null && data.size() > 0) {
            serviceDatas.clear();
            serviceDatas.addAll(data);
            service_line.setVisibility(View.VISIBLE);
        } else {
            service_line.setVisibility(View.GONE);
        }
    }

    private void initView() {
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (ImageButton) titleView.findViewById(R.id.action_left);
        main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
        main_title_name.setText(getString(R.string.e_text_gassation_info));
        view_back.setOnClickListener(this);

        service_line = (LinearLayout) findViewById(R.id.service_line);
        a_gasstion_is_open = (TextView) findViewById(R.id.a_gasstion_is_open);
        a_gasstion_info_name = (TextView) findViewById(R.id.a_gasstion_info_name);
        e_gas_phone = (TextView) findViewById(R.id.e_gas_phone);
        e_gas_address = (TextView) findViewById(R.id.e_gas_address);

        gridView = $(R.id.my_grid_view);
        adapter = new CommonAdapter<ServiceData>(mContext, serviceDatas, R.layout.adapter_gassation_services_item) {
            @Override
            public void convert(ViewHolder helper, ServiceData item) {
                String serveices = item.getServiceName();

                helper.setText(R.id.item_gastion_name, item.getServiceName());
                // ic_service_1 is the default, so a name matching none of the eight known service
                // names below still gets that icon.
                int resourceID = R.drawable.ic_service_1;

                if (serveices.equals("洗手间")) {
                    resourceID = R.drawable.ic_service_1;
                } else if (serveices.equals("洗浴")) {
                    resourceID = R.drawable.ic_service_2;
                } else if (serveices.equals("便利店")) {
                    resourceID = R.drawable.ic_service_3;
                } else if (serveices.equals("餐饮")) {
                    resourceID = R.drawable.ic_service_4;
                } else if (serveices.equals("住宿")) {
                    resourceID = R.drawable.ic_service_5;
                } else if (serveices.equals("免费WIFI")) {
                    resourceID = R.drawable.ic_service_6;
                } else if (serveices.equals("停车场")) {
                    resourceID = R.drawable.ic_service_7;
                } else if (serveices.equals("汽车维修")) {
                    resourceID = R.drawable.ic_service_8;
                }
                helper.setImageResource(R.id.item_gastion_icon, resourceID);

            }
        };
        gridView.setAdapter(adapter);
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
        // Exceptions are caught and only printed, for example the ActivityNotFoundException thrown
        // when no installed app handles a geo: URI.
        try {
            if (gasstaionInfo != null) {
                Double lon = gasstaionInfo.getLon();
                Double lat = gasstaionInfo.getLat();

                // A geo: URI puts latitude before longitude; for example, lat 31.2 and lon 121.5
                // build "geo:31.2,121.5".
                String gasPostion = "geo:" + lat + "," + lon;
                Uri uri = Uri.parse(gasPostion);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePhone() {
        CommonUtil.takePhone(mContext, gasstaionInfo.getMphone());
    }


    private void back() {
        finish();
    }
}
