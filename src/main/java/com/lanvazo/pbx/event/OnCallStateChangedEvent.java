/*
 * Immutable record of an integer call id with call state, result code and XML message strings, all
 * set once in the constructor.
 */
package com.lanvazo.pbx.event;

public class OnCallStateChangedEvent {
    private final int mCallId;
    private final String mCallState;
    private final String mResultCode;
    private final String mXmlMsg;

    public OnCallStateChangedEvent(int callId, String callState, String resultCode, String xmlMsg) {
        this.mCallId = callId;
        this.mCallState = callState;
        this.mResultCode = resultCode;
        this.mXmlMsg = xmlMsg;
    }

    public int getCallId() {
        return mCallId;
    }

    /**
     * 通道状态
     */
    public String getCallState() {
        return mCallState;
    }

    /**
     * 状态码
     */
    public String getResultCode() {
        return mResultCode;
    }

    /**
     * Returns the XML string exactly as given; this class does not parse or check it.
     */
    public String getXmlMsg() {
        return mXmlMsg;
    }
}
