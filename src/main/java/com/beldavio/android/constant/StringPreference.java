/*
 * Defines string preference keys, each carrying a default value taken from the name of a Title or
 * Menu constant, plus a lookup from a key's name back to its constant.
 */
package com.beldavio.android.constant;

public enum StringPreference {

    IDLE_TITLE_LEFT(Title.ACCOUNT.name()),
    IDLE_TITLE_CENTER(Title.CAMERA.name()),
    IDLE_TITLE_RIGHT(Title.DATE.name()),
    OFFHOOK_TITLE_LEFT(Title.CALLING_STATE.name()),
    OFFHOOK_TITLE_CENTER(Title.CALL_CONTROL.name()),
    OFFHOOK_TITLE_RIGHT(Title.LEAVE.name()),

    IDLE_MENU_1(Menu.CALL.name()),
    IDLE_MENU_2(Menu.LAYOUT.name()),
    IDLE_MENU_3(Menu.MEDIA.name()),
    OFFHOOK_MENU_1(Menu.CALL.name()),
    OFFHOOK_MENU_2(Menu.LAYOUT.name()),
    OFFHOOK_MENU_3(Menu.MEDIA.name());

    private final String mDefaultValue;

    private StringPreference() {
        mDefaultValue = "";
    }

    private StringPreference(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Scans every constant in turn and returns null for an unknown or null name, instead of
     * throwing as valueOf does.
     */
    public static StringPreference getByName(String name) {
        for (StringPreference p : values()) {
            if (p.name().equals(name)) {
                return p;
            }
        }
        return null;
    }
}
