/*
 * Sends the local monitor broadcast three times and watches the native layer's record of the last
 * dialled number. With no number extra, nothing is dialled. With a number but before the
 * permission is granted, nothing is dialled either. Only after the grant is the number called, and
 * the test checks that it is a video call through an argument of makecallwithheader2. It then
 * waits for the layout style that follows the call.
 */
package com.beldavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The local monitor broadcast (BeldaVioActivity's LocalMonitorReceiver), from a sender that holds the app's
 * permission, video-calls its number in the monitor layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LocalMonitorReceiverTest {

    /**
     * If this action or the permission below differed from the receiver's, the first two checks
     * would still pass and only the final wait would time out.
     */
    private static final String ACTION = "com.beldavio.android.action.ACTION_LOCAL_MONITOR";
    private static final String PERMISSION = "com.beldavio.android.permission.LOCAL_MONITOR";

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void theBroadcastVideoCallsItsNumberInTheMonitorLayout() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ACTION));
        // A fixed run instead of a wait, since the expected outcome here is that nothing happens.
        AppStart.run(1000);
        assertNull("without a number nothing is dialled", pjsua_appJNI.getLastDialledNumber());

        Intent monitor = new Intent(ACTION).putExtra("com.beldavio.android.extra.EXTRA_LOCAL_MONITOR_NUMBER", "7885010003");
        RuntimeEnvironment.getApplication().sendBroadcast(monitor);
        AppStart.run(1000);
        assertNull("a sender without the app's permission is ignored", pjsua_appJNI.getLastDialledNumber());

        // The grant is made on the application, which also sends the broadcast in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        RuntimeEnvironment.getApplication().sendBroadcast(monitor);
        AppStart.await("the monitor call", () -> "7885010003".equals(pjsua_appJNI.getLastDialledNumber()));
        // Index 3 is the fourth argument; the assertion message reads the value 1 as a video call.
        assertEquals("a video call", 1, pjsua_appJNI.getLastArguments("makecallwithheader2")[3]);
        // Waits for layout style 7, the value this test names the monitor layout.
        AppStart.await("the monitor layout", () -> pjsua_appJNI.get_layout_style() == 7);
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
