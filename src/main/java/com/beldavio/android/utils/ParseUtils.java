/*
 * Parses numbers without throwing: null, non-numeric or overflowing text, such as "12a" or
 * "2147483648", yields the caller's default.
 */
package com.beldavio.android.utils;

public class ParseUtils {

	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (Throwable e) {
		}
		return defaultValue;
	}

	public static long parseLong(String value, long defaultValue) {
		try {
			return Long.parseLong(value);
		} catch (Throwable e) {
		}
		return defaultValue;
	}

}
