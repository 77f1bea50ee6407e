/*
 * Keys for string-set settings, each with a default value.
 */
package com.lanvazo.pbx.constant;

import java.util.HashSet;
import java.util.Set;

public enum STRING_SET {

    MONITOR_INFO;

    private final Set<String> mDefaultValue;

    /**
     * Gives each constant its own empty HashSet.
     */
    STRING_SET() {
        mDefaultValue = new HashSet<>();
    }

    STRING_SET(Set<String> defaultValue) {
        mDefaultValue = defaultValue;
    }

    /**
     * Returns the stored set object itself, so any change a caller makes to it lasts.
     */
    public Set<String> getDefaultValue() {
        return mDefaultValue;
    }

}
