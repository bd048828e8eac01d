/*
 * Shows the car management screen as two swipeable tabs, team cars first and personal cars second,
 * in a ViewPager linked to a PagerSlidingTabStrip. The back button in the title bar finishes the
 * activity.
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

/**
 * 车辆管理界面
 */
public class CarListActivity extends BasicActivity implements
		View.OnClickListener{
	private final String TAG = "CarListActivity";
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	EditText edit_info_car_number;
	Button addcar_btn_complete;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sessionframe_layout);
		initView();
	}
	private void initView() {
		mPagerSlidingTabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		mViewPager = (ViewPager)findViewById(R.id.pager);

		titleView = (RelativeLayout)findViewById(R.id.e_action_bar);
		view_back = (ImageButton)titleView.findViewById(R.id.action_left);
		main_title_name = (TextView)titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_text_car_info));
		view_back.setOnClickListener(this);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		CarTeamFragement couponFragement = new CarTeamFragement();
		CarPersonalFragement personalFragement = new CarPersonalFragement();

		fragments.add(couponFragement);
		fragments.add(personalFragement);

		// The adapter is attached only when the pager has none yet, so a repeated initView does
		// not replace the pages.
		if(mViewPager.getAdapter()== null){
			mPagerAdapter = new PagerAdapter(getSupportFragmentManager(),fragments);
			// With two pages, an offscreen limit of 1 keeps both fragments alive while the user
			// switches between them.
			mViewPager.setOffscreenPageLimit(1);
			mViewPager.setAdapter(mPagerAdapter);
			mPagerSlidingTabStrip.setViewPager(mViewPager);
		}
		// Opens on the team tab.
		mViewPager.setCurrentItem(0);
	}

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


	/**
	 * 按返回
	 */
	private void back() {
		finish();
	}
	/**
	 * getCount returns the number of titles, so the fragment list must hold at least that many
	 * entries, in the same order as TITLES.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		/**
		 * Titles are read through the enclosing activity's getString when the adapter is
		 * constructed, so the adapter must be created after the activity exists.
		 */
		private final String[] TITLES = { getString(R.string.e_text_team_car_info),getString(R.string.e_text_personal_car_info) };
		ArrayList<Fragment> fragments;

		public PagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
}
