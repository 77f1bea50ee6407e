/*
 * Immutable holder of one state code string set at construction.
 */
package com.lanvazo.pbx.event;

public class OnRegisterStateEvent {
    private final String mStateCode;

    public OnRegisterStateEvent(String stateCode) {
        this.mStateCode = stateCode;
    }

    public String getStateCode() {
        return mStateCode;
    }
}
