/*
 * Watches heartbeats from a bound client and restarts BeldaVioActivity when they lapse. The first
 * heartbeat schedules a repeating timer check, each heartbeat refreshes a shared timestamp that
 * the check compares with the clock, and stop() disables the check and drops the timer.
 */
package com.beldavio.android.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.BeldaVioActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Relaunches BeldaVioActivity when heartbeats stop arriving.
 */
public class DaemonService extends Service {

	private final static String TAG = ConfApp.getTagPrefix() + DaemonService.class.getName();

	/**
	 * Negative until the first heartbeat; volatile because the timer thread reads it without
	 * taking the lock.
	 */
	private volatile long mLastHeartbeat = -1;

	private Timer mTimer = null;

	private Timer getTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		return mTimer;
	}

	private void releaseTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			// A cancelled Timer cannot schedule again, so clearing it lets getTimer build a fresh
			// one.
			mTimer = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
		releaseTimer();
		System.exit(0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	private class Binder extends IDaemonService.Stub {

		@Override
		public void heartbeat() throws RemoteException {
			LogUtil.d(TAG, "heartbeat");
			synchronized (DaemonService.this) {
			if (mLastHeartbeat < 0) {
				// Relaunch the activity whenever heartbeats stop arriving in time
				getTimer().scheduleAtFixedRate(new TimerTask() {

					@Override
					public void run() {
						try {
							// Relaunches once more than 4000 ms have passed since the last
							// heartbeat: last at 10000, check at 15000 gives 11000 > 10000.
							if ((System.currentTimeMillis() - 3000L - 1000L) > mLastHeartbeat) {
								Intent intent = new Intent(DaemonService.this, BeldaVioActivity.class);
								// Required to start an activity from a service context.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						} catch (Throwable e) {
							// ignore
						}
					}
				}, 3000L, 3000L);
			}
			mLastHeartbeat = System.currentTimeMillis();
			}
		}

		@Override
		public void stop() throws RemoteException {
			LogUtil.d(TAG, "stop");
			synchronized (DaemonService.this) {
			// MAX_VALUE keeps the check false and, being non-negative, stops later heartbeats from
			// scheduling the timer again.
			mLastHeartbeat = Long.MAX_VALUE;
			releaseTimer();
			}
		}
	}
}
