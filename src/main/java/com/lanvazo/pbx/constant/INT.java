package com.lanvazo.pbx.constant;

import com.lanvazo.pbx.EasiioSIP;

public enum INT {

    PROXY_PORT,
    /**
     * Some defaults come from other types' codes, which are read when this enum loads.
     */
    REGISTER_STATUS(EasiioSIP.SipCode.PJSIP_SC_TEMPORARILY_UNAVAILABLE.code()),

    /** 0: audio, 1: video, 2: dual video, 11: screen sharing */
    CALL_MEDIA_TYPE(MediaType.VIDEO.getValue()),

    /**
     * CAMERA_STATE and CAMERA_TYPE store ordinals, so they depend on the declaration order in
     * those enums.
     */
    CAMERA_STATE(CameraState.STOP.ordinal()),
    IS_SHARING_SCREEN(0), // 0: not screen sharing, 1: screen sharing
    IS_AUTO_TEST_ANSWER_ENABLED(0), // 0: disabled, 1: enabled
    IS_AUTO_TEST_CALL_ENABLED(0), // 0: disabled, 1: enabled
    IS_AVC_ENABLED(0), // 0: disabled, 1: enabled

    CAMERA_TYPE(CameraType.LOCAL.ordinal()),
    CAMERA_INDEX(0), // 0: back camera, 1: front camera
    /**
     * The default capture is 1280x720 at 15 fps.
     */
    CAMERA_WIDTH(1280),
    CAMERA_HEIGHT(720),
    VIDEO_FPS(15),

    /** 0: landscape (left-landscape), 1: portrait (top portrait), 2: landscape (right-landscape) */
    VIDEO_ORIENTATION(1),

    AUTO_TEST_CALL_COUNT(10),
    HAS_HDMI_CAMERA(0), // 是否有HDMI相机
    IS_BFCP_ENABLED(0), // BFCP是否开启
    IS_P2P_ENABLED(1), // P2P是否开启
    IS_MCU_ENABLED(1), // MCU是否开启
    MCU_LAYOUT_MODE(0), // 0: audio only, 1: show audio and video
    MONITOR_LAYOUT_MODE(0), // 0: audio only, 1: show audio and video
    IS_MONITOR_CALL_ENABLED(0), // 0: disabled, 1: enabled
    IS_ORIGINAL_ASPECT_RATIO(1), // 0: disabled, 1: enabled
    ;

    /**
     * Entries declared without an argument, such as PROXY_PORT, keep 0.
     */
    private int mDefaultValue = 0;

    INT() {
    }

    INT(int defaultValue) {
        mDefaultValue = defaultValue;
    }

    public int getDefaultValue() {
        return mDefaultValue;
    }
}
