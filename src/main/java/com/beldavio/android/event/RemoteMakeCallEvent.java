/*
 * Event carrying a target number and an integer call type; both setters return this for chaining.
 */
package com.beldavio.android.event;

import com.lanvazo.pbx.constant.MediaType;

public class RemoteMakeCallEvent {
	private String mToNumber;
	/**
	 * Defaults to the integer value of MediaType.VIDEO, so an unset call type means video.
	 */
	private int mCallType = MediaType.VIDEO.getValue();

	public String getToNumber() {
		return mToNumber;
	}

	public int getCallType() {
		return mCallType;
	}

	public RemoteMakeCallEvent setCallType(int callType) {
		mCallType = callType;
		return this;
	}

	public RemoteMakeCallEvent setToNumber(String toNumber) {
		mToNumber = toNumber;
		return this;
	}
}
