package com.lormerel.tools;

/**
 * Text helpers.
 */
public class StringUtil {

	/**
	 * Writes every non-ASCII character as a \\uXXXX escape (4 hex digits, lower case) and keeps
	 * ASCII as it is: "1.2km" stays "1.2km", "未知距离" becomes "\\u672a\\u77e5\\u8ddd\\u79bb".
	 * The station detail page reads its distance parameter in this form.
	 */
	public static String unicode(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < 128) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
