// Stand-in for the zbar library's CaptureActivity (a camera QR scanner): shows a text saying so; no camera.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("扫码（替身）：此处没有相机，不能扫描");
        setContentView(text);
    }
}
