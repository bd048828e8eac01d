/*
 * The whole pad is built once in the constructor, so getView can hand it to a container at any
 * time. Each digit key calls addDigit and the delete key calls deleteDigit; both keep mPassword
 * and mBoxes in step, so box i shows a dot exactly when more than i digits are typed. Nothing
 * clears the entry after onSurePay, and the listener is called without a null check, so it must
 * not be null.
 */
package com.lormerel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six-digit safety-password pad, built in code: a title bar with a cancel button, six boxes that
 * show one dot per typed digit, and a number pad with a delete key. The sixth digit hands the
 * password to OnPayListener.onSurePay; the cancel button calls onCancelPay.
 */
public class PayPasswordView {

    public interface OnPayListener {
        void onSurePay(String password);

        void onCancelPay();
    }

    private static final int PASSWORD_LENGTH = 6;

    private final Context mContext;
    private final OnPayListener mListener;
    private final StringBuilder mPassword = new StringBuilder();
    private final TextView[] mBoxes = new TextView[PASSWORD_LENGTH];
    private final View mView;

    /**
     * Both factories return a new pad on each call, so each entry starts empty.
     */
    public static PayPasswordView getInstance(String money, Context context, OnPayListener listener) {
        return new PayPasswordView(money, "请输入安全密码", context, listener);
    }

    public static PayPasswordView getInstance(String money, String title, Context context,
                                              OnPayListener listener) {
        return new PayPasswordView(money, title, context, listener);
    }

    private PayPasswordView(String money, String title, Context context, OnPayListener listener) {
        mContext = context;
        mListener = listener;
        // Runs last because buildView uses mContext through text, line and dp.
        mView = buildView(money, title);
    }

    public View getView() {
        return mView;
    }

    private View buildView(String money, String title) {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // title bar: cancel on the left, title in the middle
        LinearLayout titleBar = new LinearLayout(mContext);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text("取消", 16, 0xFF666666);
        cancel.setPadding(dp(16), dp(12), dp(16), dp(12));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancelPay();
            }
        });
        titleBar.addView(cancel, new LinearLayout.LayoutParams(dp(72), LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView tvTitle = text(title, 17, 0xFF333333);
        titleBar.addView(tvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // An empty spacer as wide as the cancel slot, so the weighted title sits in the middle of
        // the bar.
        titleBar.addView(new View(mContext), new LinearLayout.LayoutParams(dp(72), 1));
        root.addView(titleBar);
        root.addView(line(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // An empty or null amount adds no amount row.
        if (!TextUtils.isEmpty(money)) {
            TextView tvMoney = text("¥ " + money, 22, 0xFF333333);
            tvMoney.setPadding(0, dp(12), 0, 0);
            root.addView(tvMoney);
        }

        // six password boxes
        LinearLayout boxes = new LinearLayout(mContext);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        boxes.setGravity(Gravity.CENTER_HORIZONTAL);
        boxes.setPadding(0, dp(20), 0, dp(20));
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView box = text("", 20, 0xFF333333);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            // A 1 px grey border on a white square; each box is 44dp wide and high.
            border.setStroke(1, 0xFFCCCCCC);
            box.setBackgroundDrawable(border);
            // Box i will show the dot for the i-th typed digit, counting from 0.
            mBoxes[i] = box;
            boxes.addView(box, new LinearLayout.LayoutParams(dp(44), dp(44)));
        }
        root.addView(boxes);

        // number pad: 1-9, then an empty key, 0 and delete
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        // Set at i = 0 before first use, because 0 % 3 == 0.
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // Every third key starts a new row under a divider: indexes 0, 3, 6 and 9 give four
            // rows of three.
            if (i % 3 == 0) {
                root.addView(line(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(row);
            }
            final String key = keys[i];
            TextView tvKey = text(key, 22, 0xFF333333);
            tvKey.setPadding(0, dp(14), 0, dp(14));
            // Only labelled keys react; the blank slot stays inert and is shaded grey.
            if (key.length() > 0) {
                tvKey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete key is matched by its label; every other labelled key is a
                        // single digit.
                        if ("删除".equals(key)) {
                            deleteDigit();
                        } else {
                            addDigit(key);
                        }
                    }
                });
            } else {
                tvKey.setBackgroundColor(0xFFF2F2F2);
            }
            row.addView(tvKey, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return root;
    }

    private void addDigit(String digit) {
        // A full entry ignores further digits.
        if (mPassword.length() >= PASSWORD_LENGTH) {
            return;
        }
        mPassword.append(digit);
        // After the append the new digit's index is length - 1: the third digit fills box 2.
        mBoxes[mPassword.length() - 1].setText("●");
        // Fires once on reaching six; deleting one digit and typing another fires it again with
        // the new password.
        if (mPassword.length() == PASSWORD_LENGTH) {
            mListener.onSurePay(mPassword.toString());
        }
    }

    private void deleteDigit() {
        // Delete on an empty entry does nothing.
        if (mPassword.length() == 0) {
            return;
        }
        mPassword.deleteCharAt(mPassword.length() - 1);
        // After removal the length equals the removed digit's index: from four digits, box 3 is
        // cleared.
        mBoxes[mPassword.length()].setText("");
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(mContext);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private View line() {
        View v = new View(mContext);
        v.setBackgroundColor(0xFFDDDDDD);
        return v;
    }

    private int dp(int value) {
        // Rounds dp to the nearest pixel: 44dp at density 1.5 gives (int) 66.5 = 66, and at 2.625
        // gives (int) 116.0 = 116.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
