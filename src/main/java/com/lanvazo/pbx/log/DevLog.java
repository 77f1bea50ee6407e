/*
 * Each method forwards its tag and message to the android.util.Log method of the same priority,
 * but only while LogLevel.DEV is true; when it is false the call does nothing.
 */
package com.lanvazo.pbx.log;

import android.util.Log;

import com.lanvazo.pbx.LogLevel;

/**
 * Development logs: written through android.util.Log while LogLevel.DEV is set.
 */
public class DevLog {

    public static void v(String tag, String msg) {
        // The flag is read on every call, but the caller still builds the message string, because
        // arguments are evaluated before the check.
        if (LogLevel.DEV) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LogLevel.DEV) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (LogLevel.DEV) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LogLevel.DEV) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (LogLevel.DEV) Log.e(tag, msg);
    }
}
