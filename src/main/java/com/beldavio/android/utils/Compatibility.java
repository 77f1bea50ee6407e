package com.beldavio.android.utils;

/**
 * Platform facts the UI adapts to; the SIP layer's com.lanvazo.pbx.utils.Compatibility holds
 * the rest.
 */
public class Compatibility {

    public static int getApiLevel() {
        return com.lanvazo.pbx.utils.Compatibility.getApiLevel();
    }
}
