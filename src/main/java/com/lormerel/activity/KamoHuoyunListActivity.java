/*
 * Hosts two tabs in a ViewPager with a tab strip: the in-progress order fragment at index 0 and
 * the finished orders fragment at index 1. The in-progress fragment calls setItem(1) after a
 * delivery is confirmed, which switches tabs and calls onResume on the finished fragment.
 */
package com.lormerel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.common.BasicActivity;
import com.lormerel.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class KamoHuoyunListActivity extends BasicActivity implements
		View.OnClickListener {
	
	private final String TAG = "KamoHuoyunListActivity";

	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	ImageButton view_back;
	RelativeLayout titleView;
	TextView main_title_name;
	Button addcar_btn_complete;
	EditText edit_info_car_number;
	Fragment goingFragment;
	Fragment finishFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kamo_huoyunorder_layout);
		initView();
	}

	private void initView() {
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_text_kamo_trans_order_title));
		view_back.setOnClickListener(this);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		goingFragment = new KamoGoingFragement();
		finishFragment = new KamoFinishFragement();
		fragments.add(goingFragment);
		fragments.add(finishFragment);

		// The adapter is created and attached to the pager and tab strip only once.
		if (mViewPager.getAdapter() == null) {
			mPagerAdapter = new PagerAdapter(getSupportFragmentManager(),
					fragments);
			// ViewPager raises a limit below 1 to 1, so with only two pages both fragments stay
			// alive side by side.
			mViewPager.setOffscreenPageLimit(0);
			mViewPager.setAdapter(mPagerAdapter);
			mPagerSlidingTabStrip.setViewPager(mViewPager);
		}
		setItem(0);
	}
	
	/**
	 * Besides switching the page, it calls onResume on the finished fragment directly on every
	 * call, including the initial setItem(0).
	 */
	public void setItem(int index) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(index);
		}
		if(finishFragment!=null){
			finishFragment.onResume();
		}
	}

	/**
	 * 点击事件监听
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left:
			back();
			break;
		default:
			break;
		}

	}

	private void back() {
		finish();
	}

	public class PagerAdapter extends FragmentPagerAdapter {
		/**
		 * The order of titles must match the order of the fragments list, since the same position
		 * indexes both.
		 */
		private final String[] TITLES = {
				KamoHuoyunListActivity.this.getString(R.string.e_text_kamo_transing),
				KamoHuoyunListActivity.this.getString(R.string.e_text_kamo_finish) };
		ArrayList<Fragment> fragments;

		public PagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			// The page count comes from the titles, so the fragments list must have at least as
			// many entries, or getItem will fail on a missing index.
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

}
