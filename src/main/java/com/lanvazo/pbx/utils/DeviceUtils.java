package com.lanvazo.pbx.utils;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.lanvazo.pbx.log.MarketLog;

import java.io.FileInputStream;
import java.util.Locale;

/**
 * Facts about the device the SIP service runs on.
 */
public class DeviceUtils {

    private static final String TAG = "[EASIIO]DeviceUtils";

    /**
     * True on a Rockchip board (hardware or board name such as "rk30board" or "rk3288", or a
     * name containing "rockchip"), which has the hardware video codec (VPU) and its own native
     * library build.
     */
    public static boolean isRkDevice() {
        String[] names = {Build.HARDWARE, Build.BOARD, Build.PRODUCT, Build.MANUFACTURER};
        for (String name : names) {
            if (name == null) {
                continue;
            }
            String lower = name.toLowerCase(Locale.US);
            if (lower.matches("rk\\d.*") || lower.contains("rockchip")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name of this process, e.g. "com.example.app" or "com.example.app:comm"; "" when it
     * cannot be read.
     */
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8").trim();
        } catch (Throwable t) {
            MarketLog.w(TAG, "getCurrentProcessName failed", t);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * A stable hardware id of this device: its MAC address, else the serial number, else
     * "unknown". It needs no context, so it also works before the application has started.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId() {
        String id = NetworkUtils.getMacAddress();
        if (TextUtils.isEmpty(id) && !Build.UNKNOWN.equals(Build.SERIAL)) {
            id = Build.SERIAL;
        }
        return TextUtils.isEmpty(id) ? Build.UNKNOWN : id;
    }
}
