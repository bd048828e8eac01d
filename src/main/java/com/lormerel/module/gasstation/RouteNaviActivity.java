/*
 * Runs AMap turn-by-turn navigation in a full-screen navigation view, either with real GPS or as a
 * simulated drive at a fixed speed. The launcher passes the mode as the boolean extra "gps".
 * onCreate wires the view and navigation listeners to the shared AMapNavi instance, turns on voice
 * broadcast, starts navigation and then builds the exit dialog. The view's back button,
 * onBackPressed and the back key all open that confirm dialog, and only its confirm button
 * finishes the activity. onDestroy stops navigation and removes the listener from the shared
 * instance.
 */
package com.lormerel.module.gasstation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.lormerel.R;
import com.lormerel.common.BasicActivity;
import com.lormerel.module.gasstation.widget.amap.AMapNaviListenerWrap;
import com.lormerel.module.gasstation.widget.amap.AMapNaviViewListenerWrap;
import com.lormerel.module.gasstation.widget.dialog.CustomDialog;
import com.lormerel.module.gasstation.widget.dialog.ICustomDialog;

public class RouteNaviActivity extends BasicActivity {

    AMapNaviView mAMapNaviView;
    AMapNavi mAMapNavi;

    private CustomDialog mExitNaviDialog;

    /**
     * Only an initialisation failure is surfaced, as a short toast; navigation text is ignored and
     * the ring callback defers to the wrapper.
     */
    AMapNaviListenerWrap aMapNaviListener = new AMapNaviListenerWrap() {
        @Override
        public void onInitNaviFailure() {
            Toast.makeText(RouteNaviActivity.this, "init navi Failed", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetNavigationText(String s) {

        }

        //播放提示音回调
        @Override
        public void onPlayRing(int i) {
            super.onPlayRing(i);
        }
    };

    /**
     * Returning true after showing the dialog consumes the view's back click, so leaving
     * navigation always needs confirmation.
     */
    AMapNaviViewListenerWrap aMapNaviViewListener = new AMapNaviViewListenerWrap() {
        @Override
        public boolean onNaviBackClick() {
            mExitNaviDialog.show();
            return true;
        }

        @Override
        public void onNaviCancel() {
            super.onNaviCancel();
        }
    };

    /**
     * The mode travels as the "gps" extra; true selects real GPS navigation, false selects
     * simulated navigation.
     */
    public static void actionRouteNavi(Context context, boolean isGpsNavi) {
        Intent intent = new Intent(context, RouteNaviActivity.class);
        intent.putExtra("gps", isGpsNavi);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_basic_navi);
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(aMapNaviViewListener);

        // AMapNavi is obtained with the application context from getInstance; the listener added
        // here is removed again in onDestroy.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(aMapNaviListener);
        mAMapNavi.setUseInnerVoice(true);//AMapNavi设置语音使用语音模块播报 (true：启用语音播报 false：不启用语音播报)
        mAMapNavi.setBroadcastMode(2);//设置语音播报模式

        // A missing extra reads as false, so simulated navigation is the default.
        boolean isGpsNavi = getIntent().getBooleanExtra("gps", false);
        if (isGpsNavi) {
            mAMapNavi.startNavi(AMapNavi.GPSNaviMode);
        } else {
            // The simulated speed is set only for emulator mode and before startNavi.
            mAMapNavi.setEmulatorNaviSpeed(60);
            mAMapNavi.startNavi(AMapNavi.EmulatorNaviMode);
        }

        initData();
    }

    private void initData() {
        // Built once and reused by every back path; cancel only dismisses the dialog, while
        // confirm dismisses it and finishes the activity.
        mExitNaviDialog = new CustomDialog(mContext, R.layout.dialog_alert, new ICustomDialog() {
            @Override
            public void inflateViewAndData(final CustomDialog dialog) {
                TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
                tvContent.setText("确定退出导航？");

                dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        //用户确认
                        finish();
                    }
                });
            }
        }, 0.8F, -1.0F);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    public void onBackPressed() {
        // The system back press opens the confirm dialog instead of closing the screen.
        mExitNaviDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the dialog is already showing, the key falls through to the default handling.
            if (!mExitNaviDialog.isShowing()) {
                mExitNaviDialog.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapNaviView.onDestroy();
        // Navigation is stopped and the listener removed on the shared AMapNavi instance, so no
        // callbacks reach this activity after it is destroyed.
        mAMapNavi.stopNavi();
        mAMapNavi.removeAMapNaviListener(aMapNaviListener);

        if (mExitNaviDialog != null && mExitNaviDialog.isShowing()) {
            mExitNaviDialog.dismiss();
        }
    }
}
