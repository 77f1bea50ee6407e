/*
 * Immutable event carrying only an integer call id set at construction.
 */
package com.beldavio.android.event;

public class HangupCallEvent {

	private final int mCallId;

	public HangupCallEvent(int id) {
		mCallId = id;
	}

	public int getCallId() {
		return mCallId;
	}
}
