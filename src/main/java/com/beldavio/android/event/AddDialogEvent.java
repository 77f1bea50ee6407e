/*
 * Immutable event carrying one MenuDialog, fixed at construction and read through a getter.
 */
package com.beldavio.android.event;

import com.beldavio.android.ui.MenuDialog;

public class AddDialogEvent {

	private final MenuDialog mDialog;

	public AddDialogEvent(MenuDialog dialog) {
		mDialog = dialog;
	}

	public MenuDialog getDialog() {
		return mDialog;
	}
}
