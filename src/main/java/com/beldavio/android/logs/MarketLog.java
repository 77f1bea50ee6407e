/*
 * Each method writes through the android.util.Log call of the same level only while
 * LogLevel.MARKET is true; otherwise nothing is logged. The overloads that take a Throwable pass
 * it on, so its stack trace is logged with the message.
 */
package com.beldavio.android.logs;

import android.util.Log;

/**
 * Release ("market") logs: written through android.util.Log while LogLevel.MARKET is set.
 */
public class MarketLog {

    public static void d(String tag, String msg) {
        if (LogLevel.MARKET) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (LogLevel.MARKET) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LogLevel.MARKET) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (LogLevel.MARKET) Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (LogLevel.MARKET) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LogLevel.MARKET) Log.e(tag, msg, tr);
    }
}
