/*
 * Logs any uncaught exception with this class's tag, then kills the current process; ConfApp
 * installs it as the default handler in every process.
 */
package com.beldavio.android;

import android.os.Process;

import com.lanvazo.pbx.util.LogUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final static String TAG = ConfApp.getTagPrefix() + CrashHandler.class.getSimpleName();
    private final static String NAME = CrashHandler.class.getName();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e(TAG, NAME, "uncaughtException", ex);
        Process.killProcess(Process.myPid());
    }
}
