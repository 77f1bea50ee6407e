package com.beldavio.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.settings.IpStaticConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Network checks for the screens, and the static-IP / DHCP switch of the current Wi-Fi network.
 * The Wi-Fi IP settings are hidden platform fields, reached by reflection: before API 21 they sit
 * on WifiConfiguration itself (ipAssignment, linkProperties), from API 21 on in its
 * mIpConfiguration (ipAssignment, staticIpConfiguration).
 */
public class NetworkUtils {

    private static final String TAG = "[EASIIO]NetworkUtils";

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /** Prefix length used when no valid subnet mask is given (255.255.255.0). */
    private static final int DEFAULT_PREFIX_LENGTH = 24;

    /**
     * True when the active network is connected; see the SIP layer's NetworkUtils.
     */
    public static boolean isEasiioAvailable(Context context) {
        return com.lanvazo.pbx.utils.NetworkUtils.isEasiioAvailable(context);
    }

    /**
     * True when the active network is the wired (Ethernet) port.
     */
    public static boolean checkEthernet(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET;
        } catch (Throwable t) {
            MarketLog.e(TAG, "checkEthernet failed", t);
            return false;
        }
    }

    /**
     * True for a dotted IPv4 address of four numbers 0-255 without leading zeros, e.g.
     * "192.0.2.1"; false for null, "", "256.1.1.1", "1.2.3" or "01.2.3.4".
     */
    public static boolean isIpv4(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    /**
     * Sets the network's IP assignment by name ("DHCP", "STATIC"); the caller then saves the
     * network with WifiManager.updateNetwork.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void setIpAssignment(String assign, WifiConfiguration wifiConf)
            throws NoSuchFieldException, IllegalAccessException {
        Object owner = getIpSettingsOwner(wifiConf, "ipAssignment");
        Field field = findField(owner.getClass(), "ipAssignment");
        field.set(owner, Enum.valueOf((Class<Enum>) field.getType(), assign));
    }

    /**
     * The name of an enum field of obj, such as "STATIC" or "DHCP" for a WifiConfiguration's
     * "ipAssignment"; a field missing on a WifiConfiguration is looked up in its
     * mIpConfiguration. A non-enum value gives its text, a null value null.
     */
    public static String getEnumField(Object obj, String name) throws NoSuchFieldException, IllegalAccessException {
        Object owner = getIpSettingsOwner(obj, name);
        Object value = findField(owner.getClass(), name).get(owner);
        if (value == null) {
            return null;
        }
        return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
    }

    /**
     * Switches the Wi-Fi network to a static address (ip, mask, gateway, dns1, dns2 of config;
     * an empty mask means 255.255.255.0, empty gateway and DNS entries are left out), saves it
     * and reconnects so that the address takes effect.
     *
     * @throws Exception when the platform refuses the settings or the network cannot be saved
     */
    public static void updateNetwork(WifiManager wifiManager, WifiConfiguration wifiConf, IpStaticConfig config)
            throws Exception {
        InetAddress ip = InetAddress.getByName(requireIpv4(config.ip));
        int prefixLength = toPrefixLength(config.mask);
        InetAddress gateway = isIpv4(config.gateway) ? InetAddress.getByName(config.gateway) : null;
        InetAddress dns1 = isIpv4(config.dns1) ? InetAddress.getByName(config.dns1) : null;
        InetAddress dns2 = isIpv4(config.dns2) ? InetAddress.getByName(config.dns2) : null;

        setIpAssignment("STATIC", wifiConf);

        Class<?> linkAddressClass = Class.forName("android.net.LinkAddress");
        Constructor<?> linkAddressCtor = linkAddressClass.getConstructor(InetAddress.class, int.class);
        Object linkAddress = linkAddressCtor.newInstance(ip, prefixLength);

        Field linkPropertiesField = findFieldOrNull(wifiConf.getClass(), "linkProperties");
        if (linkPropertiesField != null) {
            // Before API 21: the addresses live in the network's LinkProperties.
            Object linkProperties = linkPropertiesField.get(wifiConf);
            Class<?> lpClass = linkProperties.getClass();
            lpClass.getMethod("clear").invoke(linkProperties);
            lpClass.getMethod("addLinkAddress", linkAddressClass).invoke(linkProperties, linkAddress);
            if (gateway != null) {
                Class<?> routeInfoClass = Class.forName("android.net.RouteInfo");
                Object route = routeInfoClass.getConstructor(InetAddress.class).newInstance(gateway);
                lpClass.getMethod("addRoute", routeInfoClass).invoke(linkProperties, route);
            }
            Method addDns = lpClass.getMethod("addDns", InetAddress.class);
            if (dns1 != null) {
                addDns.invoke(linkProperties, dns1);
            }
            if (dns2 != null) {
                addDns.invoke(linkProperties, dns2);
            }
        } else {
            // API 21 and later: a StaticIpConfiguration inside the IpConfiguration.
            Object ipConfiguration = findField(wifiConf.getClass(), "mIpConfiguration").get(wifiConf);
            Class<?> staticClass = Class.forName("android.net.StaticIpConfiguration");
            Object staticConfig = staticClass.getConstructor().newInstance();
            findField(staticClass, "ipAddress").set(staticConfig, linkAddress);
            findField(staticClass, "gateway").set(staticConfig, gateway);
            @SuppressWarnings("unchecked")
            List<InetAddress> dnsServers = (List<InetAddress>) findField(staticClass, "dnsServers").get(staticConfig);
            if (dns1 != null) {
                dnsServers.add(dns1);
            }
            if (dns2 != null) {
                dnsServers.add(dns2);
            }
            findField(ipConfiguration.getClass(), "staticIpConfiguration").set(ipConfiguration, staticConfig);
        }

        if (wifiManager.updateNetwork(wifiConf) == -1) {
            throw new Exception("updateNetwork refused network " + wifiConf.networkId);
        }
        wifiManager.saveConfiguration();
        wifiManager.disconnect();
        wifiManager.reconnect();
    }

    private static String requireIpv4(String address) throws Exception {
        if (!isIpv4(address)) {
            throw new Exception("not an IPv4 address: " + address);
        }
        return address;
    }

    /**
     * "255.255.255.0" gives 24; an empty or non-contiguous mask gives DEFAULT_PREFIX_LENGTH.
     */
    private static int toPrefixLength(String mask) {
        if (!isIpv4(mask)) {
            return DEFAULT_PREFIX_LENGTH;
        }
        long bits = 0;
        for (String part : mask.split("\\.")) {
            bits = (bits << 8) | Integer.parseInt(part);
        }
        int prefix = Long.bitCount(bits);
        long expected = prefix == 0 ? 0 : (0xffffffffL << (32 - prefix)) & 0xffffffffL;
        return bits == expected ? prefix : DEFAULT_PREFIX_LENGTH;
    }

    /**
     * obj itself when it has the field, else its mIpConfiguration (API 21 and later).
     */
    private static Object getIpSettingsOwner(Object obj, String name) throws NoSuchFieldException, IllegalAccessException {
        if (obj == null) {
            throw new NoSuchFieldException(name + " of null");
        }
        if (findFieldOrNull(obj.getClass(), name) != null) {
            return obj;
        }
        Field ipConfiguration = findFieldOrNull(obj.getClass(), "mIpConfiguration");
        Object owner = ipConfiguration == null ? null : ipConfiguration.get(obj);
        if (owner == null || findFieldOrNull(owner.getClass(), name) == null) {
            throw new NoSuchFieldException(name);
        }
        return owner;
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        Field field = findFieldOrNull(clazz, name);
        if (field == null) {
            throw new NoSuchFieldException(name);
        }
        return field;
    }

    private static Field findFieldOrNull(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            } catch (SecurityException e) {
                MarketLog.w(TAG, "field " + name + " not accessible", e);
                return null;
            }
        }
        return null;
    }
}
