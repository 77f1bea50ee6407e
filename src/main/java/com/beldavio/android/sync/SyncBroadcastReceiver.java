/*
 * Counts repeating alarm deliveries in the shared ConfApp.updateCount. After enough of them, and
 * only when no conference or call is active, it resets the counter and broadcasts the
 * update-version action.
 */
package com.beldavio.android.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvazo.pbx.utils.BroadcastUtils;
import com.beldavio.android.ConfApp;
import com.beldavio.android.logs.MarketLog;

public class SyncBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "[BeldaVio]SyncBroadcastReceiver";

    @Override public void onReceive(Context context, Intent intent) {
        MarketLog.w(TAG, "onReceive...");
        // Below 40 a receipt only increments the counter; starting from 0, the 41st receipt is the
        // first to get past this check.
        if (ConfApp.updateCount < 40) {
            System.out.println("--:" + ConfApp.updateCount);
            ConfApp.updateCount++;
            return;
        }
        // The counter is left at 40 or more here, so the first receipt after the conference or
        // call ends sends the update.
        if (ConfApp.isInConference || ConfApp.isCalling()) {
            return;
        }
        ConfApp.updateCount = 0;
        Intent intentUpdate = new Intent("com.beldavio.android.action.ACTION_ON_UPDATE_VERSION");
        BroadcastUtils.sendBroadcast(intentUpdate);
    }
}
