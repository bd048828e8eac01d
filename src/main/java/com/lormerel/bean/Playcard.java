/*
 * Turns a list of banners into an auto-scrolling image carousel, all within the constructor. It
 * collects one image URL per banner into a FakeCirculatePagerAdapter and starts the pager's
 * automatic skipping. It also registers a tap handler that opens a banner's link in
 * AboutMeActivity, then binds the page indicator. The pager and indicator must already exist when
 * the constructor runs.
 */
package com.lormerel.bean;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lormerel.activity.AboutMeActivity;
import com.lormerel.common.BasicActivity;
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.AutoSkipViewPager;
import com.lormerel.view.ChildViewPager;
import com.lormerel.view.FakeCirculatePagerAdapter;
import com.viewpagerindicator.dailyyoga.widget.PageIndicator;

import java.util.List;

public class Playcard {
	BasicActivity mActivity;
	AutoSkipViewPager mViewPager;
	PageIndicator mIndicator;
	int mType;
	String mKey;
	List<Banner> bannersList;
	
	
	public Playcard(String placardKey, BasicActivity activity, int type, AutoSkipViewPager autoSkipViewPager,PageIndicator indicator, List<Banner> bannersList) {
		mKey = placardKey;
		mActivity = activity;
		mViewPager = autoSkipViewPager;
		mType = type;
		this.bannersList = bannersList;
		mIndicator = indicator;
		updateBanner();
	}

	/**
	 * Returns one image URL per banner in list order, so three banners give an array of length
	 * three. A null list throws inside the try and yields an empty array instead.
	 */
	private String[] getImages() {
		int size = 0;
		String[] ss;
		try {
			size = bannersList.size();
			ss = new String[size];
			for (int i = 0; i < bannersList.size(); i++) {
				Banner banner = bannersList.get(i);
				String bImage = banner.getAd_info_img();
				ss[i] = bImage;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ss = new String[0];
		}

		return ss;
	}

	private void updateBanner() {
		mViewPager.setAdapter(createAdapter());
		mViewPager.startSkip();
		mViewPager.setOffscreenPageLimit(mViewPager.getChildCount());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
			
		});
		// a tap on a banner with a link opens it in the web page screen
		mViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch(int i) {
				Banner banner = bannersList.get(i);
				if (banner != null) {
					if(mActivity == null){
						return;
					}
					String url = banner.getAd_info_url();
					if (!CommonUtil.isEmpty(url)) {
						try {
							mActivity.onEnent(mActivity.getApplicationContext(), "bannerclick");
						} catch (Throwable e) {
							e.printStackTrace();
						}						
						Intent intent = new Intent(mActivity, AboutMeActivity.class);
						intent.putExtra("data", 10);
						intent.putExtra("url", url);
						intent.putExtra("title", banner.getAd_title());
						mActivity.startActivity(intent);
					}
				}

			}
		});
		setIndicator();
	}

	
	private FakeCirculatePagerAdapter createAdapter() {
		return new FakeCirculatePagerAdapter(mActivity,getImages());
	}

	private void setIndicator() {
		// Binds the indicator at page 0 after the adapter is set, so it reads the final page set.
		mIndicator.setViewPager(mViewPager, 0);
	}
}
