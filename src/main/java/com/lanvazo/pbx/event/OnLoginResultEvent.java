/*
 * Immutable login outcome: a success flag, an integer result code and a message string, all fixed
 * at construction.
 */
package com.lanvazo.pbx.event;

public class OnLoginResultEvent {
    private final boolean mIsSuccess;
    private final int mResultCode;
    private final String mResultMsg;

    public OnLoginResultEvent(boolean isSuccess, int resultCode, String resultMsg) {
        this.mIsSuccess = isSuccess;
        this.mResultCode = resultCode;
        this.mResultMsg = resultMsg;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }
}
