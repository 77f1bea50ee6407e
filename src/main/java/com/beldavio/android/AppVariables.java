package com.beldavio.android;

import com.lanvazo.pbx.PbxVariables;
import com.lanvazo.pbx.bean.SipInfo;

/**
 * Login state as the app sees it. The PBXService runs in the app process, so this reads the PBX
 * layer's state directly.
 */
public class AppVariables {

    /** Time of the last contacts fetch; null makes the next fetch start over. */
    private static volatile String sContactsUpdateTime = null;

    /**
     * The SIP phone number of the logged-in user, or "" before the first login.
     */
    public static String getCurrentEasiioId() {
        return PbxVariables.getCurrentEasiioId();
    }

    /**
     * The SIP account of the current login, or null when none is set.
     */
    public static SipInfo getSipInfo() {
        return PbxVariables.getSipInfo();
    }

    public static void setContactsUpdateTime(String updateTime) {
        sContactsUpdateTime = updateTime;
    }

    public static String getContactsUpdateTime() {
        return sContactsUpdateTime;
    }
}
