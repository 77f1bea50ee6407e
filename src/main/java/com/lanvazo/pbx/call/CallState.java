/*
 * Integer codes for the stages of a call, from early to disconnected.
 */
package com.lanvazo.pbx.call;

/**
 * @ClassName: CallState
 */

public class CallState {
    public static final int EARLY = 0;
    public static final int CONNECTING = 1;

    public static final int CONFIRMED = 2;

    public static final int DISCONNECTED = 3;
}
