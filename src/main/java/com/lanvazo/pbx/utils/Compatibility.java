package com.lanvazo.pbx.utils;

import android.media.AudioManager;
import android.os.Build;

/**
 * Platform and handset facts that the audio routing adapts to.
 */
public class Compatibility {

    /** Manufacturer codes returned by getManufacturerCode(). */
    public static final int MANUFACTURER_OTHER = 0;
    public static final int MANUFACTURER_HTC = 1;
    public static final int MANUFACTURER_LG = 2;
    public static final int MANUFACTURER_SAMSUNG = 3;
    public static final int MANUFACTURER_MOTOROLA = 4;

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The stream a call plays on, used when asking for audio focus during a call.
     */
    public static int getInCallStream() {
        return AudioManager.STREAM_VOICE_CALL;
    }

    /**
     * Maps Build.MANUFACTURER to one of the MANUFACTURER_ codes; unknown makers give
     * MANUFACTURER_OTHER.
     */
    public static int getManufacturerCode() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("htc")) {
            return MANUFACTURER_HTC;
        } else if (manufacturer.contains("lge") || manufacturer.equals("lg")) {
            return MANUFACTURER_LG;
        } else if (manufacturer.contains("samsung")) {
            return MANUFACTURER_SAMSUNG;
        } else if (manufacturer.contains("motorola")) {
            return MANUFACTURER_MOTOROLA;
        }
        return MANUFACTURER_OTHER;
    }

    public static boolean isMotorolaDroidXT907() {
        return getManufacturerCode() == MANUFACTURER_MOTOROLA
                && Build.MODEL != null && Build.MODEL.toUpperCase().contains("XT907");
    }

    public static boolean isHtcOne() {
        return getManufacturerCode() == MANUFACTURER_HTC
                && Build.MODEL != null && Build.MODEL.toLowerCase().startsWith("htc one");
    }
}
