/*
 * Drives the app with remote-control SIP messages from one phone number. After login it opens the
 * monitor-call bind page. A mute command with a wrong bind code must leave the microphone level
 * untouched, while one carrying the page's code must set it to zero. A hand-built type 201 message
 * then asks for a call, and the test waits for both the dialled number and a "remote_result"
 * report on the test server. Every check reads what the SIP JNI layer last recorded, so the steps
 * depend on running in this order.
 */
package com.beldavio.android.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.beldavio.android.AppStart;
import com.beldavio.android.camera.MonitorCallBindFragment;
import com.beldavio.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.lanvazo.pbx.message.MessageJSONUtils;
import com.lanvazo.pbx.message.RemoteControlCommand;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Remote control over SIP messages: a bound phone's mute (type 26) and a box command to call (type 201). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RemoteControlManagerTest {

    /**
     * Sender of every remote message in this test; the bind code only counts when it comes from
     * this number's messages.
     */
    private static final String PHONE = "7885010004";

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void remoteCommandsMuteAndCall() throws Exception {
        StubServer server = StubServer.shared();
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.press(activity, KeyEvent.KEYCODE_F3);
        AppStart.showPage(activity, MonitorCallBindFragment.class);
        // Captured before any message arrives so later reads can be compared by identity: a
        // different array means adjustmiclevel was called again.
        Object[] micLevel = pjsua_appJNI.getLastArguments("adjustmiclevel");

        AppStart.receiveMessage(PHONE, MessageJSONUtils.createRemoteControlMessageJSON(RemoteControlCommand.MUTE, "wrong-code"));
        // The same array object proves the wrong code caused no adjustmiclevel call at all.
        assertSame(micLevel, pjsua_appJNI.getLastArguments("adjustmiclevel"));
        AppStart.receiveMessage(PHONE, MessageJSONUtils.createRemoteControlMessageJSON(RemoteControlCommand.MUTE, AppStart.bindCode(activity)));
        AppStart.await("the mute", () -> pjsua_appJNI.getLastArguments("adjustmiclevel") != micLevel);
        // The first argument of the newest call is the level, and 0 means muted.
        assertEquals(0, pjsua_appJNI.getLastArguments("adjustmiclevel")[0]);

        // The command is a JSON string nested inside the message object rather than a nested
        // object, which is why it is added with toString as msg_content.
        JsonObject command = new JsonObject();
        command.addProperty("uuid", "box-1");
        command.addProperty("handle_type", RemoteControlCommand.MAKE_CALL);
        command.addProperty("to_number", "7885010002");
        JsonObject message = new JsonObject();
        message.addProperty("msg_type", 201);
        message.addProperty("msg_content", command.toString());
        JsonObject body = new JsonObject();
        body.add("message", message);
        AppStart.receiveMessage(PHONE, body.toString());
        // Both conditions are awaited together because the dial and the report to the server can
        // finish in either order.
        AppStart.await("the call and its result",
                () -> pjsua_appJNI.getLastDialledNumber() != null && !server.getReports("remote_result").isEmpty());

        assertTrue(pjsua_appJNI.getLastDialledNumber(), pjsua_appJNI.getLastDialledNumber().contains("7885010002"));
        List<JsonObject> results = server.getReports("remote_result");
        // The newest report is taken because the list can hold more than one.
        JsonObject result = results.get(results.size() - 1).getAsJsonObject("result");
        assertEquals("box-1", result.get("uuid").getAsString());
        assertEquals("ok", result.get("state").getAsString());
    }

    /** The random part of the bind code that the monitor-call page shows in its QR code. */

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
