/*
 * Converts text into T9 keypad digit strings so names can be searched with number keys;
 * CompanyUtils builds the t9_all and t9_first keys with it.
 */
package com.beldavio.android.contact.company;

import android.text.TextUtils;

/**
 * 搜索拼音字母辅助类
 */
public class SearchUtils {
	private static final String TAG = "[EASIIO]SearchUtils";

	/**
	 * Maps each lowercase letter to its keypad digit, with 7 and 9 taking four letters each, and
	 * keeps the digits 2 to 9 as they are. Any other character, including uppercase letters, 0, 1
	 * and spaces, is copied unchanged, so "li ming" becomes "54 6464". Null or empty input returns
	 * "".
	 */
	public static String charToT9(String word) {
		String result = "";

		if (TextUtils.isEmpty(word)) {
			return result;
		}

		String temp = "";
		for (int i = 0, length = word.length(); i < length; i++) {
			char text = word.charAt(i);
			temp = text + "";
			if (temp.equals("a") || temp.equals("b") || temp.equals("c")
					|| temp.equals("2")) {
				result += "2";
			} else if (temp.equals("d") || temp.equals("e") || temp.equals("f")
					|| temp.equals("3")) {
				result += "3";
			} else if (temp.equals("g") || temp.equals("h") || temp.equals("i")
					|| temp.equals("4")) {
				result += "4";
			} else if (temp.equals("j") || temp.equals("k") || temp.equals("l")
					|| temp.equals("5")) {
				result += "5";
			} else if (temp.equals("m") || temp.equals("n") || temp.equals("o")
					|| temp.equals("6")) {
				result += "6";
			} else if (temp.equals("p") || temp.equals("q") || temp.equals("r")
					|| temp.equals("s") || temp.equals("7")) {
				result += "7";
			} else if (temp.equals("t") || temp.equals("u") || temp.equals("v")
					|| temp.equals("8")) {
				result += "8";
			} else if (temp.equals("w") || temp.equals("x") || temp.equals("y")
					|| temp.equals("z") || temp.equals("9")) {
				result += "9";
			} else {
				result += temp;
			}
		}

		return result;
	}

}
