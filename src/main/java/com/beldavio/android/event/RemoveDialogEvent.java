/*
 * Immutable event carrying one uuid string set at construction.
 */
package com.beldavio.android.event;

public class RemoveDialogEvent {

	private final String mUuid;

	public RemoveDialogEvent(String uuid) {
		mUuid = uuid;
	}

	public String getUuid() {
		return mUuid;
	}
}
