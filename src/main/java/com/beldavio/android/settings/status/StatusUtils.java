package com.beldavio.android.settings.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Build;
import android.provider.Settings;

import com.beldavio.android.logs.MarketLog;
import com.lanvazo.pbx.utils.NetworkUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;

/**
 * Reads this device's status (model, versions, MAC, LAN addresses, NTP servers) for the Status and
 * Network screens, the status upload and the automatic configuration, which looks the device up
 * by its MAC address.
 */
public class StatusUtils {

    private static final String TAG = "[EASIIO]StatusUtils";

    /**
     * A StatusBean filled from the device. Model and versions come from the StatusBean
     * constructor; the LAN fields describe the active network (empty when there is none):
     * lan_port_type "ethernet" or "wifi" (or the network's type name), lan_link_status
     * "connected" or "disconnected", its IPv4 address, subnet mask (e.g. "255.255.255.0"),
     * default gateway and first two DNS servers. Returns null for a null context.
     */
    public static StatusBean getLocalStatus(Context context) {
        if (context == null) {
            return null;
        }
        StatusBean bean = new StatusBean();
        bean.mac_address = NetworkUtils.getMacAddress();
        try {
            fillLan(context, bean);
        } catch (Throwable t) {
            MarketLog.e(TAG, "getLocalStatus: LAN state not readable", t);
        }
        try {
            String ntp = Settings.Global.getString(context.getContentResolver(), "ntp_server");
            if (ntp != null) {
                bean.primary_ntp = ntp;
            }
        } catch (Throwable t) {
            MarketLog.w(TAG, "getLocalStatus: NTP server not readable", t);
        }
        return bean;
    }

    @SuppressWarnings("deprecation")
    private static void fillLan(Context context, StatusBean bean) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            bean.lan_link_status = "disconnected";
            return;
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            bean.lan_port_type = "ethernet";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            bean.lan_port_type = "wifi";
        } else {
            bean.lan_port_type = info.getTypeName() == null ? "" : info.getTypeName().toLowerCase();
        }
        bean.lan_link_status = info.isConnected() ? "connected" : "disconnected";

        if (Build.VERSION.SDK_INT < 23) {
            bean.lan_ip_address = emptyIfNull(NetworkUtils.getLocalIpAddress());
            return;
        }
        Network network = cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        if (properties == null) {
            bean.lan_ip_address = emptyIfNull(NetworkUtils.getLocalIpAddress());
            return;
        }
        for (LinkAddress address : properties.getLinkAddresses()) {
            if (address.getAddress() instanceof Inet4Address) {
                bean.lan_ip_address = address.getAddress().getHostAddress();
                bean.lan_subnet_mask = prefixLengthToMask(address.getPrefixLength());
                break;
            }
        }
        for (RouteInfo route : properties.getRoutes()) {
            InetAddress gateway = route.getGateway();
            if (route.isDefaultRoute() && gateway instanceof Inet4Address && !gateway.isAnyLocalAddress()) {
                bean.lan_gateway = gateway.getHostAddress();
                break;
            }
        }
        List<InetAddress> dnsServers = properties.getDnsServers();
        if (dnsServers.size() > 0) {
            bean.lan_dns1 = dnsServers.get(0).getHostAddress();
        }
        if (dnsServers.size() > 1) {
            bean.lan_dns2 = dnsServers.get(1).getHostAddress();
        }
    }

    /**
     * 24 gives "255.255.255.0", 20 gives "255.255.240.0".
     */
    private static String prefixLengthToMask(int prefixLength) {
        long mask = prefixLength <= 0 ? 0 : (0xffffffffL << (32 - Math.min(prefixLength, 32))) & 0xffffffffL;
        return ((mask >> 24) & 0xff) + "." + ((mask >> 16) & 0xff) + "." + ((mask >> 8) & 0xff) + "." + (mask & 0xff);
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
