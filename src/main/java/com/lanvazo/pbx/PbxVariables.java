package com.lanvazo.pbx;

import com.lanvazo.pbx.bean.SipInfo;

/**
 * Login state of this process: the current Easiio id (the SIP phone number set at login) and the
 * SIP account from provisioning. PBXService writes it; the PBX layer and the app read it.
 */
public class PbxVariables {

    private static volatile String sCurrentEasiioId = "";

    private static volatile SipInfo sSipInfo = null;

    /**
     * The id of the logged-in user, or "" before the first login.
     */
    public static String getCurrentEasiioId() {
        return sCurrentEasiioId;
    }

    public static void setCurrentEasiioId(String easiioId) {
        sCurrentEasiioId = easiioId == null ? "" : easiioId;
    }

    /**
     * The SIP account of the current login, or null when none is set (before login, or after
     * clearSipInfo).
     */
    public static SipInfo getSipInfo() {
        return sSipInfo;
    }

    /**
     * Stores the account with one proxy (the first of the provisioning list).
     */
    public static void setSipInfo(String phone, String realm, String authId, String password,
                                  String proxyHost, String proxyTransport, int proxyPort) {
        SipInfo info = new SipInfo();
        info.sip_phone = phone;
        info.sip_realm = realm;
        info.sip_authid = authId;
        info.sip_password = password;
        info.sip_proxies_host1 = proxyHost;
        info.sip_proxies_transport1 = proxyTransport;
        info.sip_proxies_port1 = String.valueOf(proxyPort);
        sSipInfo = info;
    }

    public static void clearSipInfo() {
        sSipInfo = null;
    }

    /**
     * The SIP domain (realm) used in SIP URIs, or "" when no account is set.
     */
    public static String getSipDomain() {
        SipInfo info = sSipInfo;
        return info == null || info.sip_realm == null ? "" : info.sip_realm;
    }
}
