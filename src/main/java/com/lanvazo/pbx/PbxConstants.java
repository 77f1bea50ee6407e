package com.lanvazo.pbx;

import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fixed values of the PBX layer: log tag prefix, preference file, broadcast receivers, server
 * addresses and the HTTP authorization headers.
 */
public class PbxConstants {

    private static final String TAG_PREFIX = "[PBX]";

    /**
     * Shared with the app: the settings screens write their values through
     * AppConstants.getSharedPreferencesName() and PBXService reads them through this name.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.beldavio.android.SHARED_PREFERENCES";

    /**
     * BroadcastUtils sends every PBX callback to each of these packages. The app's own package
     * must be listed, or no callback (incoming call included) reaches ConfApp or the activity.
     */
    private static final String[] BROADCAST_PACKAGE_NAMES = {"com.beldavio.android"};

    /** Java system property that points every fixed server address at another server. */
    public static final String SERVER_PROPERTY = "beldavio.server";

    /** Scheme, host and port at the start of an absolute URL. */
    private static final Pattern ORIGIN = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*");

    /** The central API; registration runs before any domain is known. */
    private static final String API_URL = "https://dc.voip-provider.example:7443/api/";

    private static final String AD_URL = "http://www.vendor.example/";

    private static final String EASIIO_UA_VERSION = "BeldaVio-Android/1.0";

    /** Client credentials sent as Basic authorization to the token and registration endpoints. */
    private static final String API_CLIENT_CREDENTIALS = "APP_USER:APP_PASSWORD";

    /**
     * Motion detection or timed switching of the monitoring cameras, as stored in the
     * PREFERENCE_MONITORING_AUTO_STYLE preference (default 0 = NONE) and passed to the native layer.
     */
    public enum MonitoringAutoStyle {
        NONE(0),
        MOTION(1),
        TIME(2);

        private final int mValue;

        MonitoringAutoStyle(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public static String getTagPrefix() {
        return TAG_PREFIX;
    }

    public static String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    public static String[] getBroadcastPackageNames() {
        return BROADCAST_PACKAGE_NAMES.clone();
    }

    /**
     * Returns the fixed URL with its scheme, host and port replaced by those of the system property
     * beldavio.server (e.g. "http://127.0.0.1:8666"); path and query are kept. Without the property,
     * or for a URL that is not absolute, the URL is returned unchanged.
     */
    public static String getServerUrl(String fixedUrl) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (fixedUrl == null || server == null) {
            return fixedUrl;
        }
        Matcher serverOrigin = ORIGIN.matcher(server.trim());
        Matcher fixedOrigin = ORIGIN.matcher(fixedUrl);
        if (!serverOrigin.find() || !fixedOrigin.find()) {
            return fixedUrl;
        }
        return serverOrigin.group() + fixedUrl.substring(fixedOrigin.end());
    }

    /**
     * Root of the central REST API, ending with "/". Every phone number is served by the same
     * API.
     */
    public static String getApiUrl(String phone) {
        return getServerUrl(API_URL);
    }

    /** Start page of the browser when the user info names no ad URL. */
    public static String getAdUrl() {
        return getServerUrl(AD_URL);
    }

    /** Default SIP User-Agent, used until another one is stored. */
    public static String getEasiioUaVersion() {
        return EASIIO_UA_VERSION;
    }

    public static String getBasicAuthorization() {
        return "Basic " + Base64.encodeToString(API_CLIENT_CREDENTIALS.getBytes(), Base64.NO_WRAP);
    }

    public static String getBearerAuthorization(String accessToken) {
        return "Bearer " + accessToken;
    }
}
