package com.lormerel;

import android.content.Intent;
import android.os.Bundle;

import com.lormerel.activity.FrameworkOwnerActivity;
import com.lormerel.activity.LogInActivity;
import com.lormerel.activity.NewNavigtionActivity;
import com.lormerel.common.BasicActivity;
import com.lormerel.mipushdemo.ShowNotification;
import com.lormerel.tools.CommonUtil;

/**
 * The launcher. Without a stored token it opens the login screen; an owner (etype 3) gets the
 * owner frame, every other user the navigation page. A clicked push message (extras "type" and
 * "url") opens the screen ShowNotification maps, above that page.
 */
public class LoadingActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = AppController.getInstance().getAccess_token();
		Data.getUserData().setAccess_token(token);
		Intent main;
		if (CommonUtil.isEmpty(token)) {
			main = new Intent(this, LogInActivity.class);
		} else if (Data.getUserData().getEtype() == 3) {
			main = new Intent(this, FrameworkOwnerActivity.class);
		} else {
			main = new Intent(this, NewNavigtionActivity.class);
		}
		String type = getIntent().getStringExtra("type");
		Intent push = null;
		if (!CommonUtil.isEmpty(type) && !CommonUtil.isEmpty(token)) {
			push = ShowNotification.BackgoundEnterDispach(this, type, getIntent().getStringExtra("url"));
		}
		startActivity(main);
		if (push != null) {
			startActivity(push);
		}
		finish();
	}
}
