package com.lormerel.tools;

/**
 * Number parsing that never throws: null, empty or malformed text gives 0.
 */
public class NumberUtil {

	public static double parseDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float parseFloat(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int parseInteger(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
