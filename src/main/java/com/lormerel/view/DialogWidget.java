package com.lormerel.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog that shows the given view across the bottom of the screen (the password pad). It
 * closes only through the view's own buttons: the callers drop their reference in those
 * callbacks, so a dialog closed any other way would be shown again with its old data.
 */
public class DialogWidget extends Dialog {

    public DialogWidget(Context context, View contentView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
