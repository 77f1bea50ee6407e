/*
 * Case-insensitive match of search in name, retried without spaces; search must already be
 * lowercase, empty names never match.
 */
package com.beldavio.android.utils;

import android.text.TextUtils;

public class CharUtils {

    public static boolean alphaMatch(String name, String search) {
        return !TextUtils.isEmpty(name)
                && (name.toLowerCase().contains(search)
                        || (name.toLowerCase().replaceAll(" ", "").contains(search)));
    }
}
