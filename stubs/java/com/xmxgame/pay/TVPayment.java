/*
 * Stand-in for a TV store's payment SDK (com.xmxgame.pay), which no registry here serves. Written
 * from the app's one call only: init(Context) records that the app started it and does nothing
 * else; no payment can be made through it.
 */
package com.xmxgame.pay;

import android.content.Context;
import android.util.Log;

/**
 * Entry point of the payment SDK: set up once by the Application.
 */
public final class TVPayment {
    private static final String TAG = "TVPayment";

    private TVPayment() {
    }

    public static void init(Context context) {
        Log.i(TAG, "init: stand-in, no payment service in this build");
    }
}
