/*
 * Media kinds of a call, each with an explicit integer code.
 */
package com.lanvazo.pbx.constant;

public enum MediaType {

    AUDIO(0), VIDEO(1), DUAL_VIDEO(2), SHARE(11);

    private int mValue = 0;

    MediaType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Linear search over the codes. A code not in the list, such as 5, returns null.
     */
    public static MediaType getByValue(int value) {
        for (MediaType type : MediaType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
