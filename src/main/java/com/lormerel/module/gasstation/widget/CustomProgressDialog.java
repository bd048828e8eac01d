/*
 * Progress dialog built in code with no layout file. It shows a rounded, translucent black box
 * holding an indeterminate spinner and a white message, in a row. Sizes are given in dp and turned
 * into pixels by multiplying by the display density.
 */
package com.lormerel.module.gasstation.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small spinner dialog shown while a request runs. A touch outside does not close it.
 */
public class CustomProgressDialog extends Dialog {

    // the spinner of a request that submits data
    private static final int TYPE_SUBMIT = 2;

    public CustomProgressDialog(Context context) {
        // The default type 1 is not 2, so this shows "加载中...".
        this(context, 1);
    }

    /**
     * @param type 2 (submitting): "正在提交..."; any other value: "加载中..."
     */
    public CustomProgressDialog(Context context, int type) {
        super(context);
        // Must come before setContentView, because Android rejects a window feature requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, e.g. 48 px at density 3; the message gets half of it as its left gap.
        int padding = (int) (16 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC is about 80% opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        content.setBackgroundDrawable(background);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        content.addView(spinner, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));

        TextView message = new TextView(context);
        message.setText(type == TYPE_SUBMIT ? "正在提交..." : "加载中...");
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setPadding(padding / 2, 0, 0, 0);
        content.addView(message);

        setContentView(content);
        // A transparent window background lets only the rounded box show, without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only outside touches are ignored; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }
}
