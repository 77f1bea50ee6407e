/*
 * Starts, binds and stops DaemonService and keeps it alive with a heartbeat, with all state held
 * in static fields. startService starts and binds the service once. When the binding connects, the
 * connection stores the remote interface and begins the periodic heartbeat. stopService undoes
 * this in order: it cancels the timer, asks the service to stop, unbinds, stops the service,
 * clears the stored context and resets IS_AUTO_LOGIN to 0.
 */
package com.beldavio.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.constant.IntPreference;
import com.beldavio.android.daemon.DaemonService;
import com.beldavio.android.daemon.IDaemonService;

import java.util.Timer;
import java.util.TimerTask;

public class DaemonUtil {

    private static final String TAG = ConfApp.getTagPrefix() + DaemonUtil.class.getName();

    /* variable from {@link startService}, {@link stopService} */
    private static Context                      sContext                = null;
    private static final DaemonServiceConnection sServiceConnection     = new DaemonServiceConnection();
    private static IDaemonService               sDaemonService          = null;
    private static Timer                        sTimer                  = null;

    public static void startService(@NonNull Context context) {
        // A non-null sContext marks the service as started, so later calls are ignored until
        // stopService clears it.
        if (sContext == null) {
            sContext = context;
            // Starting as well as binding keeps the service running after it is unbound, until
            // stopService is called.
            sContext.startService(new Intent(sContext, DaemonService.class));
            sContext.bindService(
                new Intent(sContext, DaemonService.class),
                sServiceConnection,
                Context.BIND_AUTO_CREATE);
        }
    }

    public static void unbindService() {
        // unbindService throws if the connection is not bound, for example on a second call; here
        // the error is only logged.
        try {
            if (sContext != null) {
                sContext.unbindService(sServiceConnection);
            }
        } catch (Throwable t) {
            LogUtil.d(TAG, "DaemonService unbind error", t);
        }
    }

    public static void stopService() {
        try {
            if (sContext != null) {
                // sDaemonService is null until onServiceConnected has run; stop is then skipped.
                if (sTimer != null) {
                    sTimer.cancel();
                }
                if (sDaemonService != null) {
                    sDaemonService.stop();
                    sDaemonService = null;
                }
                unbindService();
                sContext.stopService(new Intent(sContext, DaemonService.class));
                // Clearing the context lets a later startService start and bind the service again.
                sContext = null;
                AppPreferenceUtil.setInt(IntPreference.IS_AUTO_LOGIN, 0);
            }
        } catch (Throwable t) {
            LogUtil.d(TAG, "DaemonService stop error", t);
        }
    }

    private static class DaemonServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sDaemonService = IDaemonService.Stub.asInterface(service);

            /* send a heartbeat every 3 seconds, on a timer of this connection's own */
            sTimer = new Timer();
            // An initial delay of 0 sends the first heartbeat at once; fixed-rate scheduling then
            // aims at one call per 3000 ms period.
            sTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        // The catch keeps an exception from ending the Timer's thread, which would
                        // stop every later heartbeat.
                        try {
                            sDaemonService.heartbeat();
                        } catch (Throwable t) {
                            LogUtil.d(TAG, "DaemonService heartbeat error", t);
                        }
                    }
                },
                0,
                3000L);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A cancelled Timer cannot schedule again; the next onServiceConnected makes a new one.
            sTimer.cancel();
        }
    }
}
