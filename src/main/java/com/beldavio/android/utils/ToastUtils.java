/*
 * Shows toasts through one shared Toast, so new text replaces the current toast rather than
 * queuing behind it.
 */
package com.beldavio.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.beldavio.android.ConfApp;

public class ToastUtils {

    /**
     * Set when the class loads. initShowToast can replace it, and the resource-id overloads
     * resolve their strings through it.
     */
    private static Context mContext = ConfApp.getContext();
    private static Toast mToast;

    public static void initShowToast(Context context) {
        mContext = context;
    }

    public static void showToast(int msgId, int duration) {
        showToast(mContext.getString(msgId), duration);
    }

    public static void showToast(int msgId) {
        showToast(mContext.getString(msgId), Toast.LENGTH_SHORT);
    }

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text, int duration) {
        // Only the first call builds the Toast with the context current then. Later calls just
        // update text and duration, so a later initShowToast leaves the existing Toast unchanged.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        // Below API level 14 the toast is cancelled before show() is called again.
        if (Compatibility.getApiLevel() < 14) {
            mToast.cancel();
        }
        mToast.show();
    }
}
