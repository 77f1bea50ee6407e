package com.lanvazo.pbx.constant;

import java.util.UUID;

public enum STRING {

    /** Easi.io SIP server domain URL */
    REST_API_URL(),
    PHP_REST_API_URL(),
    /** Easi.io SIP server refresh token */
    REFRESH_TOKEN(),
    /** Easi.io SIP server access token */
    ACCESS_TOKEN(),
    /** Easi.io SIP server call number */
    CALL_NUMBER(),

    /**
     * A random UUID is created once when the enum loads, so each process start gets a different
     * default.
     */
    BIND_MASTER_DEVICE_UUID(UUID.randomUUID().toString()),
    BIND_SUB_DEVICE_UUID(UUID.randomUUID().toString()),
    /** Easi.io SIP server auto test call number */
    AUTO_TEST_CALL_NUMBER(),
    MASTER_DEVICE_ACCOUNT(),
    SUB_DEVICE_ACCOUNT(),

    DEFAULT_BROWSER_URL(),
    MONITOR_INFO_SEQUENCE(),
    DEFAULT_REVORD_ONVIF_URL(),
    ;

    /**
     * Entries declared without an argument default to the empty string.
     */
    private String mDefaultValue = "";

    STRING() {
    }

    STRING(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }
}
