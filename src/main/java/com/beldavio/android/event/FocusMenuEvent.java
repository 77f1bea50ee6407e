/*
 * Event carrying a delay in milliseconds, zero by default; setDelayMillis returns this for
 * chaining.
 */
package com.beldavio.android.event;

public class FocusMenuEvent {

	private long mDelayMillis = 0;

	public long getDelayMillis() {
		return mDelayMillis;
	}

	public FocusMenuEvent setDelayMillis(long delayMillis) {
		mDelayMillis = delayMillis;
		return this;
	}
}
