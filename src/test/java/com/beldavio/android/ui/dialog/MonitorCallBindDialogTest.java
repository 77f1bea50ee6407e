/*
 * Starts on the monitor-call bind page. A bind request with a wrong code must show no prompt,
 * while one with the page's bind code asks to allow the phone. Allow makes it the single item of
 * the bound list. With monitor call switched on, an outgoing video call is placed and left. A call
 * from the phone number's first nine digits must then wait for a manual hang-up with no
 * answercall. A call from the bound phone itself must be answered with its call id, 200 and 1.
 */
package com.beldavio.android.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;
import com.beldavio.android.camera.MonitorCallBindFragment;
import com.lanvazo.pbx.message.MessageJSONUtils;
import com.lanvazo.pbx.message.RemoteControlCommand;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Media → Monitor call: a phone's bind request with the page's bind code asks to allow it; Allow binds the phone.
 * With monitor call on, an outgoing video call is set up as usual, another number rings, and the bound phone is answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MonitorCallBindDialogTest {

    private static final String PHONE = "7885010004";

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void aBindRequestWithThePagesCodeIsAllowed() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.press(activity, KeyEvent.KEYCODE_F3);
        AppStart.showPage(activity, MonitorCallBindFragment.class);

        AppStart.receiveMessage(PHONE, MessageJSONUtils.createRemoteControlMessageJSON(RemoteControlCommand.BIND_CONF, "wrong-code"));
        // With the wrong code no prompt is shown, so its message view does not exist.
        assertNull(activity.findViewById(R.id.message_text_view));

        AppStart.receiveMessage(PHONE, MessageJSONUtils.createRemoteControlMessageJSON(RemoteControlCommand.BIND_CONF, AppStart.bindCode(activity)));
        assertEquals(activity.getString(R.string.bind_content, PHONE),
                ((TextView) activity.findViewById(R.id.message_text_view)).getText().toString());
        activity.findViewById(R.id.accept_button).performClick();
        AppStart.run(500);

        ListView bound = (ListView) activity.findViewById(R.id.bind_listview);
        assertEquals(1, bound.getAdapter().getCount());
        // The bound list's items are the phone numbers themselves.
        assertEquals(PHONE, bound.getAdapter().getItem(0));

        // The switch turns monitor call on before the outgoing call is placed.
        activity.findViewById(R.id.switch_button).performClick();
        AppStart.dial(activity, "7885010002", R.id.button_call_video);
        // The echo-cancellation set-up is taken as the sign that the call is up before it is left.
        AppStart.await("the call's echo set-up", () -> pjsua_appJNI.getLastArguments("set_echo_cancellation_delay") != null);
        activity.findViewById(R.id.leave_button).performClick();
        AppStart.await("the idle bars", () -> activity.findViewById(R.id.leave_button) == null);

        // A prefix of the bound number checks that a near match is not treated as the bound phone.
        AppStart.ring(PHONE.substring(0, 9));
        AppStart.await("the incoming-call dialog", () -> activity.findViewById(R.id.hangup_button) != null);
        activity.findViewById(R.id.hangup_button).performClick();
        AppStart.run(1500);
        // answercall must still have no recorded arguments here, so the first answer recorded
        // below belongs to the bound phone.
        assertNull("only the bound phone is answered by itself", pjsua_appJNI.getLastArguments("answercall"));

        int call = AppStart.ring(PHONE);
        AppStart.await("the answer", () -> pjsua_appJNI.getLastArguments("answercall") != null);
        assertArrayEquals(new Object[]{call, 200, 1}, pjsua_appJNI.getLastArguments("answercall"));
    }


    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
