/*
 * Event carrying an integer hangup type, 0 until set; the setter returns this for chaining.
 */
package com.beldavio.android.event;

public class RemoteHangupCallEvent {

	private int mHangupType;

	public int getHangupType() {
		return mHangupType;
	}

	public RemoteHangupCallEvent setHangupType(int hangupType) {
		mHangupType = hangupType;
		return this;
	}
}
