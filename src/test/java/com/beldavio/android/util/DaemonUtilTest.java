/*
 * Checks, on a landscape 1280x720 configuration, that after a login the app's connection to
 * DaemonService carries heartbeats. It then checks that losing that connection stops them and
 * BeldaVioActivity is started again, and that reconnecting to a newly set-up DaemonService brings
 * them back. Heartbeats are counted from Robolectric's captured log under the daemon's tag.
 * AppStart drives the host, lets time pass and polls the waits.
 */
package com.beldavio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.beldavio.android.AppStart;
import com.beldavio.android.BeldaVioActivity;
import com.beldavio.android.ConfApp;
import com.beldavio.android.daemon.DaemonService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The daemon hears the app's heartbeats and starts the main screen again when they stop; the app keeps
 * feeding it after the daemon restarted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DaemonUtilTest {

    /**
     * Log tag for the heartbeat count: the ConfApp tag prefix followed by the daemon service's
     * full class name.
     */
    private static final String DAEMON = ConfApp.getTagPrefix() + DaemonService.class.getName();

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void aLostAppIsStartedAgainAndAReconnectionIsFedAgain() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        ServiceConnection connection = null;
        // Finds the connection DaemonUtil bound: among all the application's bound connections,
        // the one whose class is nested in DaemonUtil. If several match, the last one wins; if
        // none does, connection stays null and the disconnect call below throws
        // NullPointerException.
        for (ServiceConnection bound : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            if (bound.getClass().getEnclosingClass() == DaemonUtil.class) {
                connection = bound;
            }
        }
        ComponentName daemon = new ComponentName(activity, DaemonService.class);

        assertTrue("the daemon hears the app's heartbeats", heartbeats() > 0);

        // Android loses the connection when the daemon's process dies, and connects again to the restarted daemon.
        connection.onServiceDisconnected(daemon);
        AppStart.run(500);
        // The count taken right after the disconnect; the wait below must leave it unchanged.
        int beats = heartbeats();
        AppStart.await("the daemon starting the main screen again", () -> {
            // getNextStartedActivity takes one started intent off the queue per call, so each poll
            // sees the next start; the wait ends at the first one aimed at BeldaVioActivity.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && BeldaVioActivity.class.getName().equals(started.getComponent().getClassName());
        });
        assertEquals("no heartbeat while the connection is lost", beats, heartbeats());
        // Gives the old connection the binder of a freshly set-up DaemonService, as Android would
        // on reaching the restarted daemon.
        connection.onServiceConnected(daemon,
                Robolectric.setupService(DaemonService.class).onBind(new Intent(activity, DaemonService.class)));
        // The longer run gives the app time to send at least one heartbeat over the new
        // connection.
        AppStart.run(3500);
        assertTrue("heartbeats after the reconnection", heartbeats() > beats);
    }

    /**
     * Counts every captured entry under DAEMON whose message is exactly "heartbeat"; other
     * messages under that tag add nothing.
     */
    private static int heartbeats() {
        int beats = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DAEMON)) {
            beats += "heartbeat".equals(item.msg) ? 1 : 0;
        }
        return beats;
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
