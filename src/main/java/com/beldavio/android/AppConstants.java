package com.beldavio.android;

import com.beldavio.android.constant.Menu;
import com.beldavio.android.constant.Title;
import com.lanvazo.pbx.PbxConstants;

/**
 * Fixed values of the app: log tag prefix, preference file, device type, the choices of the title
 * and menu bar settings, and the VIP products.
 */
public class AppConstants {

    private static final String TAG_PREFIX = "[ExampleVideo]";

    /** 1 = landscape box (TV), 2 = portrait device. */
    private static final int DEVICE_TYPE = 1;

    /** Side in pixels of the square avatars that ImageLoader loads. */
    public static final int AVATAR_WIDTH_HEIGHT = 120;

    /**
     * Choices of the idle title bar slots; the defaults are ACCOUNT, CAMERA and DATE. NULL leaves a
     * slot empty. The order is the order of the settings spinners.
     */
    public static final Title[] IDLE_TITLES = {
            Title.NULL, Title.ACCOUNT, Title.CAMERA, Title.DATE
    };

    /**
     * Choices of the title bar slots during a call; the defaults are CALLING_STATE, CALL_CONTROL and
     * LEAVE (the right slot is fixed to LEAVE).
     */
    public static final Title[] OFFHOOK_TITLES = {
            Title.NULL, Title.ACCOUNT, Title.CAMERA, Title.DATE, Title.CALL_DURATION, Title.LOSS_TOLERANCE,
            Title.CALLING_STATE, Title.MICOR_SPEAK, Title.CALL_CONTROL, Title.LEAVE
    };

    /** Choices of the menu bar slots 1-3 while idle (defaults CALL, LAYOUT, MEDIA); slot 4 is always MORE. */
    public static final Menu[] IDLE_MENUS = {
            Menu.CALL, Menu.LAYOUT, Menu.MEDIA
    };

    /** Choices of the menu bar slots 1-3 during a call (defaults CALL, LAYOUT, MEDIA). */
    public static final Menu[] OFFHOOK_MENUS = {
            Menu.CALL, Menu.LAYOUT, Menu.MEDIA
    };

    private static final String TEST_PRODUCT_PID = "vip_test";
    private static final String MONTHLY_VIP_PID = "vip_monthly";
    private static final String ANNUAL_VIP_PID = "vip_annual";

    /**
     * State of the current multi-party (MCU) call, reset when the last call ends.
     */
    public static class MulCall {
        /** Call id of the first call confirmed in this session, -1 before any. */
        public static int firstCallId = -1;
        /** The MCU switches the main screen to the active speaker by itself. */
        public static boolean isMcuAutoSwitch = true;
        public static int mulCallModeIndex = 0;
        public static boolean isMute = false;
    }

    public static String getTagPrefix() {
        return TAG_PREFIX;
    }

    /**
     * The same file as PbxConstants.getSharedPreferencesName(): values written here by the settings
     * screens (TURN, VPU, recording, audio mode) are read by PBXService.
     */
    public static String getSharedPreferencesName() {
        return PbxConstants.getSharedPreferencesName();
    }

    /**
     * A test build skips the update check and hides the VIP button.
     */
    public static boolean isTestVersion() {
        return false;
    }

    public static int getDeviceType() {
        return DEVICE_TYPE;
    }

    public static String getTestProductPid() {
        return TEST_PRODUCT_PID;
    }

    public static String getMonthlyVipPid() {
        return MONTHLY_VIP_PID;
    }

    public static String getAnnualVipPid() {
        return ANNUAL_VIP_PID;
    }
}
