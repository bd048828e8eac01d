/*
 * Driver home page: a banner carousel built from the ad list cached under "ad_info", plus entry
 * views that each open one screen. entries() is the single table of view ids and target classes.
 * initView registers this fragment as the click listener for every id in it, and onClick looks up
 * the clicked id in the same table, so adding an entry needs only one new row.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormerel.R;
import com.lormerel.bean.Banner;
import com.lormerel.bean.Playcard;
import com.lormerel.common.BasicActivity;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.AutoSkipViewPager;
import com.viewpagerindicator.dailyyoga.widget.PageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 司机首页：广告（登录时缓存的 ad_info）和各入口
 */
public class Tab1Fragment extends BasicTrackFragment implements View.OnClickListener {

	private static final String TAG = "Tab1Fragment";
	AutoSkipViewPager autoSkipViewPager;
	PageIndicator indicator;

	/** The page's layout. */
	protected int layoutId() {
		return R.layout.fragment_tab1;
	}

	/** Each entry: the view id and the screen it opens. */
	protected Object[][] entries() {
		// Each row pairs a view id with the activity class that onClick starts.
		return new Object[][] { { R.id.tab1_consum, ConsumHistoryActivity.class },
				{ R.id.tab1_news, NewsActivity.class }, { R.id.tab1_epay_history, EpayHistoryActivity.class },
				{ R.id.tab1_kamo, KamoProductListAcitivity.class }, { R.id.tab1_huodong, HuoDongActivity.class } };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(layoutId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView returns the layout from onCreateView, so the views are bound before the banners
		// load.
		initView(getView());
		initAdData();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View mView) {
		autoSkipViewPager = (AutoSkipViewPager) mView.findViewById(R.id.auto_skip_viewpager);
		indicator = (PageIndicator) mView.findViewById(R.id.indicator);
		for (Object[] entry : entries()) {
			mView.findViewById((Integer) entry[0]).setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 完善资料后重新加载广告
		if (canLoadADTab1) {
			canLoadADTab1 = false;
			initAdData();
		}
	}

	/**
	 * 广告来自登录时保存的 ad_info
	 */
	private void initAdData() {
		String json = PreferenceUitl.getSharedPre(context, "ad_info");
		// No cached list means no banners; a list that fails to parse is printed and skipped.
		if (CommonUtil.isEmpty(json)) {
			return;
		}
		try {
			ArrayList<Banner> banners = Banner.parseBannerDatas(new JSONArray(json), "");
			// An empty list leaves the pager untouched instead of building a carousel with no
			// pages.
			if (banners.size() > 0) {
				new Playcard(TAG, (BasicActivity) getActivity(), 3, autoSkipViewPager, indicator, banners);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		for (Object[] entry : entries()) {
			// Ids are compared against every row, and each match starts its screen.
			if ((Integer) entry[0] == v.getId()) {
				startActivity(new Intent(context, (Class<?>) entry[1]));
			}
		}
	}
}
