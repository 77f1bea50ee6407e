/*
 * True only for non-empty SIP URIs starting with a fixed prefix.
 */
package com.lanvazo.pbx;

import android.text.TextUtils;

public class PBXUtils {

    public static boolean hasAccountSupportP2P(String aSipUri) {
        return TextUtils.isEmpty(aSipUri) ? false : aSipUri.startsWith("788503");
    }
}
