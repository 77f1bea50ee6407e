/*
 * Event carrying an integer layout mode, 0 until set; the setter returns this for chaining.
 */
package com.beldavio.android.event;

public class NotifyMonitorLayoutEvent {

	private int mLayoutMode;

	public int getLayoutMode() {
		return mLayoutMode;
	}

	public NotifyMonitorLayoutEvent setLayoutMode(int layoutMode) {
		mLayoutMode = layoutMode;
		return this;
	}
}
