package com.lormerel.module.gasstation.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog showing a layout. The caller's ICustomDialog finds the views and wires them once,
 * before the dialog is first shown (so an OnShowListener it sets hears that first show).
 * A positive width or height ratio sizes the window to that fraction of the screen; zero or
 * less keeps the size the content asks for.
 */
public class CustomDialog extends Dialog {

    private final int layoutRes;
    private final ICustomDialog iCustomDialog;
    private final float widthRatio;
    private final float heightRatio;
    private final int gravity;

    public CustomDialog(Context context, int layoutRes, ICustomDialog iCustomDialog) {
        this(context, layoutRes, iCustomDialog, -1f, -1f);
    }

    public CustomDialog(Context context, int layoutRes, ICustomDialog iCustomDialog,
                        float widthRatio, float heightRatio) {
        this(context, layoutRes, iCustomDialog, widthRatio, heightRatio, Gravity.CENTER);
    }

    public CustomDialog(Context context, int layoutRes, ICustomDialog iCustomDialog,
                        float widthRatio, float heightRatio, int gravity) {
        super(context);
        this.layoutRes = layoutRes;
        this.iCustomDialog = iCustomDialog;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.gravity = gravity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        Window window = getWindow();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (widthRatio > 0) {
            lp.width = (int) (metrics.widthPixels * widthRatio);
        }
        if (heightRatio > 0) {
            lp.height = (int) (metrics.heightPixels * heightRatio);
        }
        lp.gravity = gravity;
        window.setAttributes(lp);
        if (iCustomDialog != null) {
            iCustomDialog.inflateViewAndData(this);
        }
    }
}
