/*
 * Refreshes account and video settings from the server on a background thread, but only when no
 * call is in progress.
 */
package com.beldavio.android.sync;

import android.content.Context;

import com.beldavio.android.ConfApp;
import com.beldavio.android.api.ISettingsResponseListener;
import com.beldavio.android.api.SettingsAPI;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.threadmng.ThreadManager;

public class SyncUtils {

    private static final String TAG = "[BeldaVio]SyncUtils";

    public static void syncSettings(final Context context) {
        // During a call the sync is simply dropped; nothing is queued to retry later.
        if (ConfApp.isCalling()) {
            MarketLog.w(TAG, "syncSettings failed: in a call...");
        } else {
            MarketLog.w(TAG, "syncSettings...");
            ThreadManager.getNewInstance().submitSingleTask(new Runnable() {
                @Override
                public void run() {

                    // Get server account information
                    SettingsAPI.getAccount(context, 1L, new ISettingsResponseListener() {
                        @Override
                        public void onResponse(boolean bSuccess, String msg) {
                        }
                    });

                    SettingsAPI.getVideoSetting(context, 1, null);
                }
            });
        }
    }
}
