package com.lormerel.module.gasstation.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

/**
 * Display helpers for gas stations.
 */
public class StationUtil {

	/**
	 * Price line of a station: "¥" + price + "/" + unit, e.g. "¥3.95/m³", with the number drawn
	 * 1.3 times larger; without a unit just "¥3.95". An empty price gives "暂无报价".
	 */
	public static CharSequence getPrice(String price, String priceUnit) {
		if (TextUtils.isEmpty(price)) {
			return "暂无报价";
		}
		SpannableStringBuilder sb = new SpannableStringBuilder("¥");
		int start = sb.length();
		sb.append(price);
		sb.setSpan(new RelativeSizeSpan(1.3f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (!TextUtils.isEmpty(priceUnit)) {
			sb.append("/").append(priceUnit);
		}
		return sb;
	}
}
