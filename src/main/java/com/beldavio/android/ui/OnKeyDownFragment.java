/*
 * Lets a pager page handle key presses forwarded by MenuAdapter.onKeyDown; returning true means
 * the press was consumed.
 */
package com.beldavio.android.ui;

import android.view.KeyEvent;

public interface OnKeyDownFragment {

    boolean onKeyDown(int keyCode, KeyEvent event);
}
