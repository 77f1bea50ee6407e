package com.beldavio.android.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.lanvazo.pbx.utils.DeviceUtils;

import java.util.List;

/**
 * Process helpers for the app's processes (UI and daemon).
 */
public class ProcessUtils {

    /**
     * The name of the calling process as the ActivityManager lists it, e.g.
     * "com.beldavio.android" or "com.beldavio.android:daemon"; when it is not listed, the name
     * read from the process itself.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return DeviceUtils.getCurrentProcessName();
    }
}
