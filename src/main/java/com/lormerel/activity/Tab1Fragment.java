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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initView(getView());
		initAdData();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View mView) {
		autoSkipViewPager = (AutoSkipViewPager) mView.findViewById(R.id.auto_skip_viewpager);
		indicator = (PageIndicator) mView.findViewById(R.id.indicator);
		mView.findViewById(R.id.tab1_consum).setOnClickListener(this);
		mView.findViewById(R.id.tab1_news).setOnClickListener(this);
		mView.findViewById(R.id.tab1_epay_history).setOnClickListener(this);
		mView.findViewById(R.id.tab1_kamo).setOnClickListener(this);
		mView.findViewById(R.id.tab1_huodong).setOnClickListener(this);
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
		if (CommonUtil.isEmpty(json)) {
			return;
		}
		try {
			ArrayList<Banner> banners = Banner.parseBannerDatas(new JSONArray(json), "");
			if (banners.size() > 0) {
				new Playcard(TAG, (BasicActivity) getActivity(), 3, autoSkipViewPager, indicator, banners);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1_consum:
			startActivity(new Intent(context, ConsumHistoryActivity.class));
			break;
		case R.id.tab1_news:
			startActivity(new Intent(context, NewsActivity.class));
			break;
		case R.id.tab1_epay_history:
			startActivity(new Intent(context, EpayHistoryActivity.class));
			break;
		case R.id.tab1_kamo:
			startActivity(new Intent(context, KamoProductListAcitivity.class));
			break;
		case R.id.tab1_huodong:
			startActivity(new Intent(context, HuoDongActivity.class));
			break;
		default:
			break;
		}
	}
}
