/*
 * Confirms a payment by showing the amount passed in the "payCount" extra, prefixed with ¥.
 * onCreate binds the views before initData fills them. The check-order button returns RESULT_OK to
 * the caller and closes the screen, while the title bar's back button closes it without setting a
 * result.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.common.BasicActivity;

public class KamoFreePayActivity extends BasicActivity implements View.OnClickListener {
  TextView       kamo_free_pay;
  Button         btn_check_order;
  RelativeLayout titleView;
  ImageButton    view_back;
  TextView       main_title_name;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_kamo_free_pay);
    initView();
    initData();
  }

  private void initData() {
    // Any failure while reading the extra or filling the text closes the screen.
    try {
      Intent intent = getIntent();
      if (intent != null) {
        String paycount = intent.getStringExtra("payCount");
        initViewData(paycount);
      }
    } catch (Exception e) {
      e.printStackTrace();
      finish();
    }

  }

  private void initViewData(String paycount) {
    kamo_free_pay.setText(" ¥" + paycount + " ");
  }

  private void initView() {
    kamo_free_pay = (TextView) findViewById(R.id.kamo_free_pay);
    btn_check_order = (Button) findViewById(R.id.btn_check_order);

    titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
    // The back button and title sit inside the action bar layout, so they are looked up from it
    // rather than from the whole window.
    view_back = (ImageButton) titleView.findViewById(R.id.action_left);
    main_title_name = ((TextView) titleView.findViewById(R.id.main_title_name));
    main_title_name.setText(getString(R.string.kamo_free_pay_title));

    btn_check_order.setOnClickListener(this);
    view_back.setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_check_order:
        checkOrder();
        break;
      case R.id.action_left:
        finish();
    }

  }

  private void checkOrder() {
    // A caller that started this screen for a result can tell a confirmed check from a back press,
    // which leaves the default cancelled result.
    setResult(RESULT_OK);
   
    finish();
  }

}
