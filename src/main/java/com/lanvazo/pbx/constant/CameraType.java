package com.lanvazo.pbx.constant;

public enum CameraType {

    /**
     * Android mobile phone self-contained camera
     */
    LOCAL,

    /**
     * CCTV camera
     */
    ONVIF;

    /**
     * The value is the declaration position, so reordering the constants changes the stored
     * values.
     */
    public int getValue() {
        return ordinal();
    }
}
