/*
 * Reads connectivity and interface state through ConnectivityManager and
 * java.net.NetworkInterface, and turns it into a boolean, addresses and readable labels for the
 * log. The methods that query the system catch any Throwable and fall back to a neutral result
 * (false, null, "" or a failure note), so they do not throw. getNetworkStatusAsString puts the
 * type labels and getLocalIpAddress together on one line. getMacAddress relies on formatMac to
 * reject absent or all-zero hardware addresses before it picks one.
 */
package com.lanvazo.pbx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanvazo.pbx.log.MarketLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Network state as the SIP service sees it.
 */
public class NetworkUtils {

    private static final String TAG = "[EASIIO]NetworkUtils";

    /**
     * True when the active network is connected, i.e. SIP and HTTP traffic can go out. A null
     * context or no active network gives false.
     */
    public static boolean isEasiioAvailable(Context context) {
        // Checked before the try, so a null context returns without writing a log line.
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // Only the active network is looked at. A state other than CONNECTED, such as
            // CONNECTING, gives false.
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            MarketLog.e(TAG, "isEasiioAvailable failed", t);
            return false;
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback, e.g.
     * "192.0.2.15"; null when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            // Any failure while listing interfaces or addresses lands in the catch, and the method
            // then returns null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Down and loopback interfaces are skipped first. Loopback addresses are also
                // skipped below, in case an up interface carries one.
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are passed over, so a host that has only IPv6 addresses gives
                    // null. When several addresses qualify, the order of the enumeration decides
                    // which one is returned.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable t) {
            MarketLog.e(TAG, "getLocalIpAddress failed", t);
        }
        return null;
    }

    /**
     * The hardware address of the wired port (eth0), else of the Wi-Fi port (wlan0), else of any
     * other non-loopback interface, as upper-case "AA:BB:CC:DD:EE:FF"; "" when none can be read.
     */
    public static String getMacAddress() {
        try {
            // Listed once, so both passes below walk the same snapshot of interfaces.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            // Names are tried in this order, so eth0 wins over wlan0 even when both have an
            // address. An eth0 whose address formatMac rejects falls through to wlan0.
            String[] preferred = {"eth0", "wlan0"};
            for (String name : preferred) {
                for (NetworkInterface nif : interfaces) {
                    if (name.equals(nif.getName())) {
                        String mac = formatMac(nif.getHardwareAddress());
                        if (mac.length() > 0) {
                            return mac;
                        }
                    }
                }
            }
            // The fallback takes the first non-loopback interface with a usable address, in
            // enumeration order. Unlike getLocalIpAddress, it does not check isUp, so a down
            // interface can be picked.
            for (NetworkInterface nif : interfaces) {
                if (!nif.isLoopback()) {
                    String mac = formatMac(nif.getHardwareAddress());
                    if (mac.length() > 0) {
                        return mac;
                    }
                }
            }
        } catch (Throwable t) {
            MarketLog.e(TAG, "getMacAddress failed", t);
        }
        // DeviceUtils.getDeviceId treats this empty result as its cue to try the serial number
        // instead.
        return "";
    }

    private static String formatMac(byte[] address) {
        if (address == null || address.length == 0) {
            return "";
        }
        // An interface that reports an all-zero address is treated as having none, so
        // getMacAddress moves on to the next one.
        boolean allZero = true;
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            if (b != 0) {
                allZero = false;
            }
            if (sb.length() > 0) {
                sb.append(':');
            }
            // b & 0xff turns the signed byte into 0..255, so (byte) 0xA0, which is -96, prints as
            // A0; %02X pads each byte to two upper-case digits.
            sb.append(String.format("%02X", b & 0xff));
        }
        return allZero ? "" : sb.toString();
    }

    /**
     * Name of a ConnectivityManager.TYPE_ value, e.g. "WIFI"; any other value, such as -1 for no
     * network, gives "UNKNOWN(value)".
     */
    public static String getNetworkTypeLabel(int type) {
        // Values not listed here, including newer ConnectivityManager types, fall to the default
        // label with the raw number, so the log still shows them.
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE_MMS:
                return "MOBILE_MMS";
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return "MOBILE_SUPL";
            case ConnectivityManager.TYPE_MOBILE_DUN:
                return "MOBILE_DUN";
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return "MOBILE_HIPRI";
            case ConnectivityManager.TYPE_WIMAX:
                return "WIMAX";
            case ConnectivityManager.TYPE_BLUETOOTH:
                return "BLUETOOTH";
            case ConnectivityManager.TYPE_DUMMY:
                return "DUMMY";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_VPN:
                return "VPN";
            default:
                return "UNKNOWN(" + type + ")";
        }
    }

    /**
     * Name of a TelephonyManager.NETWORK_TYPE_ value, e.g. "LTE"; any other value gives
     * "UNKNOWN(value)".
     */
    public static String getRadioNetworkTypeLabel(int type) {
        // NETWORK_TYPE_UNKNOWN (0) has no case, so it prints as UNKNOWN(0), like any other value
        // not listed.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NR";
            default:
                return "UNKNOWN(" + type + ")";
        }
    }

    /**
     * One line per known network plus the active one and the local address, for the log, e.g.
     * "Active: WIFI CONNECTED/CONNECTED; WIFI: CONNECTED/CONNECTED; IP: 192.0.2.15".
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkStatusAsString(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            // A null context is handled here rather than thrown, and gives "No connectivity
            // service" followed by the IP part.
            ConnectivityManager cm = context == null ? null
                    : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                sb.append("No connectivity service");
            } else {
                NetworkInfo active = cm.getActiveNetworkInfo();
                sb.append("Active: ");
                if (active == null) {
                    sb.append("none");
                } else {
                    sb.append(getNetworkTypeLabel(active.getType())).append(' ')
                            .append(active.getState()).append('/').append(active.getDetailedState());
                }
                // Each entry returned adds "; TYPE: STATE/DETAILED", with " roaming" appended when
                // that network is roaming. The deprecation suppression is for this call.
                NetworkInfo[] all = cm.getAllNetworkInfo();
                if (all != null) {
                    for (NetworkInfo info : all) {
                        if (info == null) {
                            continue;
                        }
                        sb.append("; ").append(getNetworkTypeLabel(info.getType())).append(": ")
                                .append(info.getState()).append('/').append(info.getDetailedState());
                        if (info.isRoaming()) {
                            sb.append(" roaming");
                        }
                    }
                }
            }
            // Appended in both branches, even when there is no connectivity service. A null from
            // getLocalIpAddress appends the text "null".
            sb.append("; IP: ").append(getLocalIpAddress());
        } catch (Throwable t) {
            // Text built before the failure is kept and the exception's toString is added, so a
            // partial line still reaches the log instead of an exception reaching the caller.
            sb.append(" (failed: ").append(t).append(')');
        }
        return sb.toString();
    }
}
