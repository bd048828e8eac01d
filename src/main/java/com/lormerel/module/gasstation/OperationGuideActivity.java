/*
 * Shows a full-screen operation guide without open or close animations; it closes through its
 * single button or the back key.
 */
package com.lormerel.module.gasstation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lormerel.R;
import com.lormerel.common.BasicActivity;

public class OperationGuideActivity extends BasicActivity
        implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private Context mContext;

    public static void actionOperationGuide(Context context) {
        Intent intent = new Intent(context, OperationGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Zero animations on entry; finish() repeats this on exit, so the guide appears and
        // disappears without a transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.layout_operation_guide);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_i_known).setOnClickListener(this);

        initData();
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_i_known:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing here covers back presses that are not routed through onKeyDown.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and finishes at once, so the default back handling is not
        // reached through this path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so the exit transition is also suppressed.
        overridePendingTransition(0, 0);
    }
}
