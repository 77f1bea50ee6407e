/*
 * Event carrying an integer layout mode, 0 until set; the setter returns this for chaining.
 */
package com.beldavio.android.event;

public class NotifyMcuLayoutEvent {

	private int mLayoutMode;

	public int getLayoutMode() {
		return mLayoutMode;
	}

	public NotifyMcuLayoutEvent setLayoutMode(int layoutMode) {
		mLayoutMode = layoutMode;
		return this;
	}
}
