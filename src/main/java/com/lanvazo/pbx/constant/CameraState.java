/*
 * Camera states whose integer value is their declaration order: STOP 0, START 1, PAUSE 2.
 */
package com.lanvazo.pbx.constant;

public enum CameraState {

    STOP, START, PAUSE;

    public int getValue() {
        return ordinal();
    }
}
