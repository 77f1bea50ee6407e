/*
 * Checks that a string is a China number in +86 form, mobile, fixed-line or either, by
 * whole-string regex match. Empty or null input gives false.
 */
package com.beldavio.android.utils;

import android.text.TextUtils;

public class PhoneNumberUtils {

	private static final String TAG = "[EASIIO_CONF]PhoneNumberUtils";

	/**
	 * Mobile: "+861" followed by exactly ten digits, 14 characters in all.
	 */
	private static final String REGEX_CHINA_TELEPHONE_NUMBER = "^\\+861\\d{10}$";
	/**
	 * Fixed line: "+86", then an area code (10, 2 plus one digit, or three digits starting 3 to
	 * 9), then 6 to 8 digits.
	 */
	private static final String REGEX_CHINA_FIXED_PHONE_NUMBER = "^\\+86(10|2\\d|[3-9]\\d{2})\\d{6,8}$";

	/**
	 * The union of the two patterns above.
	 */
	private static final String REGEX_CHINA_PHONE_NUMBER = "(^\\+86(10|2\\d|[3-9]\\d{2})\\d{6,8}$)|(^\\+861\\d{10}$)";

	public static boolean isChinaPhoneNumber(String phone_number){
		if (TextUtils.isEmpty(phone_number)) {
			return false;
		}
		return phone_number.matches(REGEX_CHINA_PHONE_NUMBER);
	}

	public static boolean isChinaFixedPhoneNumber(String phone_number){
		if (TextUtils.isEmpty(phone_number)) {
			return false;
		}
		return phone_number.matches(REGEX_CHINA_FIXED_PHONE_NUMBER);
	}

	public static boolean isChinaTelephoneNumber(String phone_number){
		if (TextUtils.isEmpty(phone_number)) {
			return false;
		}
		return phone_number.matches(REGEX_CHINA_TELEPHONE_NUMBER);
	}

}
