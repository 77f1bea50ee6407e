package com.lanvazo.pbx.constant;

public enum LONG {

    /** Easi.io ID */
    EASIIO_ID(),

    /** auto test call time interval, unit: ms */
    AUTO_TEST_CALL_PERIOD(1 * 60 * 1000), // 1 min
    LAST_UPLOAD_SHUTDOWN_LOG_TIME()
    ;

    /**
     * Entries declared without an argument keep 0; AUTO_TEST_CALL_PERIOD defaults to 60,000 ms.
     */
    private long mDefaultValue = 0;

    LONG() {
    }

    LONG(long defaultValue) {
        mDefaultValue = defaultValue;
    }

    public long getDefaultValue() {
        return mDefaultValue;
    }
}
