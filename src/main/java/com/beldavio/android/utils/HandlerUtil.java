/*
 * Null-tolerant wrappers for posting Handler messages. Each overload ends in the Message overload:
 * What overloads pass through the int-code overload, which builds the Message. A null handler,
 * What or message gives false instead of throwing.
 */
package com.beldavio.android.utils;

import android.os.Handler;
import android.os.Message;

public class HandlerUtil {
    /**
     * Lets a type such as an enum supply its own message code; sendMessageDelayed reads it through
     * what().
     */
    public interface What {
        int what();
    }

    public static boolean sendMessage(Handler handler, What what) {
        return sendMessageDelayed(handler, what, null, 0L);
    }

    public static boolean sendMessage(Handler handler, What what,
                                      Object obj) {
        return sendMessageDelayed(handler, what, obj, 0L);
    }

    public static boolean sendMessage(Handler handler, int what) {
        return sendMessageDelayed(handler, what, null, 0L);
    }

    public static boolean sendMessage(Handler handler, int what,
                                      Object obj) {
        return sendMessageDelayed(handler, what, obj, 0L);
    }

    public static boolean sendMessage(Handler handler, Message msg) {
        return sendMessageDelayed(handler, msg, 0L);
    }

    public static boolean sendMessageDelayed(Handler handler, What what,
                                             long delayMillis) {
        return sendMessageDelayed(handler, what, null, delayMillis);
    }

    public static boolean sendMessageDelayed(Handler handler, What what,
                                             Object obj, long delayMillis) {
        // A null What is rejected here, before any Message is taken from the handler.
        if (what == null) {
            return false;
        }
        return sendMessageDelayed(handler, what.what(), obj, delayMillis);
    }

    public static boolean sendMessageDelayed(Handler handler, int what,
                                             long delayMillis) {
        return sendMessageDelayed(handler, what, null, delayMillis);
    }

    public static boolean sendMessageDelayed(Handler handler, int what,
                                             Object obj, long delayMillis) {
        if (handler == null) {
            return false;
        }
        // obtainMessage takes a Message from the shared pool and sets this handler as its target,
        // so only what and obj need filling in.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        return sendMessageDelayed(handler, msg, delayMillis);
    }

    public static boolean sendMessageDelayed(Handler handler, Message msg,
                                             long delayMillis) {
        if (handler == null || msg == null) {
            return false;
        }
        // Delays of 0 or below skip the delayed call. For example, -5 or 0 is sent at once, while
        // 1 waits 1 ms. The result is the Handler's own, false when the message could not be
        // queued, such as when its looper is quitting.
        if (delayMillis < 1) {
            return handler.sendMessage(msg);
        }
        return handler.sendMessageDelayed(msg, delayMillis);
    }
}
