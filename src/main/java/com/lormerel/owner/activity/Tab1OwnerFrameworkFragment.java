/*
 * Owner version of the first tab: it gives Tab1Fragment its own layout and a table with one row
 * per entry, pairing a view id with an activity class.
 */
package com.lormerel.owner.activity;

import com.lormerel.R;
import com.lormerel.activity.NewDriverActivity;
import com.lormerel.activity.Tab1Fragment;

/**
 * 车主首页：广告（登录时缓存的 ad_info）、司机申请和违章代缴入口
 */
public class Tab1OwnerFrameworkFragment extends Tab1Fragment {

	@Override
	protected int layoutId() {
		return R.layout.fragment_tab1_owner;
	}

	@Override
	protected Object[][] entries() {
		return new Object[][] { { R.id.tab1_new_driver, NewDriverActivity.class },
				{ R.id.tab1_violation, ViolationActivity.class } };
	}
}
