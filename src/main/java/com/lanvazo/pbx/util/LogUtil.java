/*
 * All five level methods pass their priority to log. log joins the parts into one message and
 * writes it with Log.println.
 */
package com.lanvazo.pbx.util;

import android.util.Log;

/**
 * Logs the parts of a message, joined by spaces, through android.util.Log; a trailing Throwable is printed
 * with its stack trace.
 */
public class LogUtil {

    public static void v(String tag, Object... parts) {
        log(Log.VERBOSE, tag, parts);
    }

    public static void d(String tag, Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        log(Log.INFO, tag, parts);
    }

    public static void w(String tag, Object... parts) {
        log(Log.WARN, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        log(Log.ERROR, tag, parts);
    }

    private static void log(int priority, String tag, Object... parts) {
        StringBuilder msg = new StringBuilder();
        Throwable throwable = null;
        for (int i = 0; parts != null && i < parts.length; i++) {
            // Only the last part is checked for a Throwable. In ("x", e, "y"), e is not last, so
            // it is printed through its toString and no stack trace is added.
            if (i == parts.length - 1 && parts[i] instanceof Throwable) {
                throwable = (Throwable) parts[i];
                break;
            }
            // A null part prints as "null". A null parts array gives an empty message.
            if (msg.length() > 0) {
                msg.append(' ');
            }
            msg.append(parts[i]);
        }
        if (throwable != null) {
            msg.append('\n').append(Log.getStackTraceString(throwable));
        }
        // Log.println takes the priority as a value, so one path serves every level.
        Log.println(priority, tag, msg.toString());
    }
}
