package com.beldavio.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.beldavio.android.logs.MarketLog;
import com.lanvazo.pbx.PBXApplication;

/**
 * The app's version and the device facts shown on the About and Status screens.
 */
public class DeviceUtils {

    private static final String TAG = "[EASIIO]DeviceUtils";

    /**
     * Results of compareAppVersionName. Versions are compared part by part ("major.minor.build");
     * which part of the server's version is higher tells how urgent the update is: a new major
     * version must be installed (the main screen says so), a new minor version is offered on the
     * main screen, and a new build is only offered when the user checks on the About screen.
     */
    public static final int VERSION_OLDER = -1;
    public static final int VERSION_SAME = 0;
    public static final int VERSION_NEWER_BUILD = 1;
    public static final int VERSION_NEWER_MAJOR = 2;
    public static final int VERSION_NEWER_MINOR = 3;

    /**
     * The installed app's versionName, e.g. "2.1.3"; "" when it cannot be read.
     */
    public static String getAppVersionName() {
        PackageInfo info = getAppPackageInfo();
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    /**
     * The installed app's versionCode; 0 when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersion() {
        PackageInfo info = getAppPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Compares the server's version name with the installed one (see the VERSION_ constants).
     * Parts are compared as numbers ("1.10" is newer than "1.9"), a missing part counts as 0
     * ("1.2" equals "1.2.0") and only the leading digits of a part count ("3-beta" is 3). For an
     * installed "2.1.3": "3.0.0" gives VERSION_NEWER_MAJOR, "2.2.0" VERSION_NEWER_MINOR,
     * "2.1.4" VERSION_NEWER_BUILD, "2.1.3" VERSION_SAME and "2.0.9" VERSION_OLDER. An empty
     * server version gives VERSION_OLDER; when the installed version cannot be read the result
     * is VERSION_SAME, so no update is offered.
     */
    public static int compareAppVersionName(String serverVersionName) {
        if (TextUtils.isEmpty(serverVersionName)) {
            return VERSION_OLDER;
        }
        String localVersionName = getAppVersionName();
        if (TextUtils.isEmpty(localVersionName)) {
            MarketLog.w(TAG, "compareAppVersionName: installed version unknown");
            return VERSION_SAME;
        }
        String[] local = localVersionName.trim().split("\\.");
        String[] server = serverVersionName.trim().split("\\.");
        int count = Math.max(local.length, server.length);
        for (int i = 0; i < count; i++) {
            long l = i < local.length ? leadingNumber(local[i]) : 0;
            long s = i < server.length ? leadingNumber(server[i]) : 0;
            if (s > l) {
                return i == 0 ? VERSION_NEWER_MAJOR : (i == 1 ? VERSION_NEWER_MINOR : VERSION_NEWER_BUILD);
            } else if (s < l) {
                return VERSION_OLDER;
            }
        }
        return VERSION_SAME;
    }

    /**
     * True when the package is installed on this device.
     */
    public static boolean isSoftwareInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The firmware (system build) version, e.g. the build id shown in the system settings.
     */
    public static String getSoftVersion() {
        return Build.DISPLAY;
    }

    /**
     * The hardware (board) name of the device.
     */
    public static String getHardVersion() {
        return Build.HARDWARE;
    }

    private static PackageInfo getAppPackageInfo() {
        Context context = PBXApplication.getContextEasiio();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            MarketLog.e(TAG, "getAppPackageInfo failed", e);
            return null;
        }
    }

    private static long leadingNumber(String part) {
        String s = part.trim();
        int end = 0;
        while (end < s.length() && end < 18 && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(s.substring(0, end));
    }
}
