/*
 * A single-method callback that reports a progress dialog being cancelled.
 */
package com.beldavio.android.utils;

public interface OnProgressDialogCancelListener
{
    public void onProgressDialogCancel();
}
