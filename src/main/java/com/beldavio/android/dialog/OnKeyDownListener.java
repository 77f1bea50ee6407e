/*
 * Callback interface that takes an Android key code and KeyEvent and returns a boolean.
 */
package com.beldavio.android.dialog;

import android.view.KeyEvent;

public interface OnKeyDownListener {
	public boolean onKeyDown(int keyCode, KeyEvent event);
}
