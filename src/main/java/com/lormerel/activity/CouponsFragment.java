/*
 * Coupon screen that hosts three list pages, unused, used and expired, in a ViewPager with a
 * sliding tab strip above it. initView builds the fragments and tab titles, appending counts read
 * from the launching intent, and hands both to the inner PagerAdapter. The title bar's back button
 * closes the screen.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.common.BasicActivity;
import com.lormerel.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class CouponsFragment extends BasicActivity implements View.OnClickListener{
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private	ViewPager mViewPager;
	
	// titile view
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sessionframe_layout);
		initView();
	}
	
	private void initView(){
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView
				.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_title_coupons));
		view_back.setOnClickListener(this);
		
		final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		CouponsUnUseFragement fragement1 = new CouponsUnUseFragement();
		CouponsUsedFragement fragement2 = new CouponsUsedFragement();
		CouponsOverdueFragement fragement3 = new CouponsOverdueFragement();
		fragments.add(fragement1);
		fragments.add(fragement2);
		fragments.add(fragement3);
		
		Intent intent = getIntent();
		// Counts default to 0 when the launcher passes no extra, so a title then reads as the
		// label followed by (0).
		int unuse = intent.getIntExtra("unuse", 0);
		int used = intent.getIntExtra("used", 0);
		int expired = intent.getIntExtra("expired", 0);
		// Title order must match the fragment order above, since the adapter pairs them by
		// position.
		String[] TITLES = {getString(R.string.e_coupons_unuse)+"("+unuse+")",
				getString(R.string.e_coupons_used)+"("+used+")",
				getString(R.string.e_coupons_overdue)+"("+expired+")"};
		// Attaches the adapter and tab strip only when the pager has none yet.
		if (mViewPager.getAdapter() == null) {
			mPagerAdapter = new PagerAdapter(
					getSupportFragmentManager(), fragments,TITLES);
			// A limit of 2 keeps both other pages alive beside the current one, so all three
			// fragments are created up front and kept while swiping.
			mViewPager.setOffscreenPageLimit(2);
			mViewPager.setAdapter(mPagerAdapter);
			mPagerSlidingTabStrip.setViewPager(mViewPager);
		}

		mViewPager.setCurrentItem(0);
	}

	private PagerAdapter mPagerAdapter;

	 public class PagerAdapter extends FragmentPagerAdapter {
	        /**
	         * Default titles without counts, used by the two-argument constructor; being an inner
	         * class, it reads them from the outer activity's resources.
	         */
	        private String[] TITLES = {getString(R.string.e_coupons_unuse),
	        		getString(R.string.e_coupons_used),
	        		getString(R.string.e_coupons_overdue)};
	        ArrayList<Fragment> fragments;

	        public PagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
	            super(fm);
	            this.fragments = fragments;

	        }

	        public PagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] TITLES) {
	            super(fm);
	            this.fragments = fragments;
	            this.TITLES = TITLES;

	        }

	        @Override
	        public CharSequence getPageTitle(int position) {
	            return TITLES[position];
	        }

	        @Override
	        public int getCount() {
	            // Page count comes from the titles, so fragments must hold at least TITLES.length
	            // entries for getItem.
	            return TITLES.length;
	        }

	     
	        @Override
	        public Fragment getItem(int position) {
	            return fragments.get(position);
	        }

	      
	    }
	 
	 @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_left:
				back();
				break;
			default:
				;
				break;

			}

		}

		private void back() {
			this.finish();
		}
}
