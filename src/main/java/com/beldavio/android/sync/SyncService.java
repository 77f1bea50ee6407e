/*
 * Runs a started service that schedules a repeating wake-up alarm, about every 30 seconds, which
 * delivers to SyncBroadcastReceiver. startSyncService starts it, onStartCommand hands off to
 * onStart where the alarm is set, and onDestroy starts the service again so the alarm gets set
 * once more.
 */
package com.beldavio.android.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;

public class SyncService extends Service {

    private static final String TAG = "[BeldaVio]SyncService";
    private static final long SYNC_TIME = 30L * DateUtils.SECOND_IN_MILLIS;

    @Override
    public void onCreate() {
        super.onCreate();
        MarketLog.w(TAG, "SyncService onCreate");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        try {
            DevLog.d(TAG, "Service bind (" + this.toString() + ")");
        } catch (Exception e) {

        }
        // Binding is not supported; the service works only in started mode.
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            DevLog.w(TAG, "Sync service shutdown (" + this.toString() + ")");
        } catch (Exception e) {

        }

        // Starting this same service before teardown finishes makes onStart run again, which
        // rebuilds the alarm schedule.
        Intent localIntent = new Intent();

        localIntent.setClass(this, SyncService.class);

        startService(localIntent);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        try {
            DevLog.d(TAG, "Service onStart (" + this.toString() + ")");
        } catch (Exception e) {

        }

        AlarmManager aManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(this, SyncBroadcastReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
        // receiver, so repeated starts leave only the newest alarm active instead of stacking
        // schedules.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        // The first delivery is due now; inexact repeating lets the system batch deliveries, so
        // the 30-second spacing is approximate.
        long triggerAtTime = System.currentTimeMillis();
        aManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, SYNC_TIME, sender);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base implementation calls onStart, which schedules the alarm, and returns the start
        // mode.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * start sync service
     */
    public static final void startSyncService(Context context) {
        DevLog.i(TAG, "startSyncService...");
        Intent intent = new Intent(context, SyncService.class);
        context.startService(intent);
    }
}
