/*
 * Integer options for echo cancellation.
 */
package com.lanvazo.pbx.call;

/**
 * @ClassName: EchoType
 */

public class EchoType {

    public static final int PJMEDIA_ECHO_DEFAULT = 0;
    public static final int PJMEDIA_ECHO_SPEEX = 1;
    public static final int PJMEDIA_ECHO_SIMPLE = 2;

    /**
     * Values inside this mask pick the algorithm (0, 1 or 2). The values 16, 32 and 64 are
     * separate bits that are OR-ed on top.
     */
    public static final int PJMEDIA_ECHO_ALGO_MASK = 0x0f;
    public static final int PJMEDIA_ECHO_NO_LOCK = 16;
    public static final int PJMEDIA_ECHO_USE_SIMPLE_FIFO = 32;
    public static final int PJMEDIA_ECHO_USE_SW_ECHO = 64;
}
