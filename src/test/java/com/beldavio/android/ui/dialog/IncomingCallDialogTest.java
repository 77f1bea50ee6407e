/*
 * Covers two incoming calls. The first is named in the dialog and answered with video, which must
 * call answercall with its call id, 200 and 1. The second arrives during the first and is rejected
 * from its own dialog. That must hang up only the second id and leave one call in PBXProxy's list,
 * the first. The helper ring starts a call and waits for its dialog.
 */
package com.beldavio.android.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;
import com.lanvazo.pbx.PBXProxy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An incoming call: the dialog names the caller, answers with video, and rejects a second call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class IncomingCallDialogTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void answersWithVideoAndRejectsASecondCall() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");

        int first = ring(activity, "7885010002");
        assertEquals("7885010002", ((TextView) activity.findViewById(R.id.name_text_view)).getText().toString());
        activity.findViewById(R.id.answer_video_button).performClick();
        AppStart.await("the answer", () -> pjsua_appJNI.getLastArguments("answercall") != null);
        // The call id returned by ring ties the recorded answer to the first call.
        assertArrayEquals(new Object[]{first, 200, 1}, pjsua_appJNI.getLastArguments("answercall"));
        AppStart.await("the in-call bars", () -> activity.findViewById(R.id.leave_button) != null);

        int second = ring(activity, "7885010004");
        activity.findViewById(R.id.hangup_button).performClick();
        // Waiting for the list to shrink to one call keeps the hangup checks from running before
        // the second call is removed.
        AppStart.await("the second call's end", () -> PBXProxy.getInstance().getCallInfoList().size() == 1);
        assertArrayEquals(new Object[]{second}, pjsua_appJNI.getLastArguments("hangcall"));
        // The remaining entry must be the first call, so rejecting the second did not end the
        // answered one.
        assertEquals(first, PBXProxy.getInstance().getCallInfoList().get(0).getCallId());
    }

    /** A call from the number rings in the incoming-call dialog; returns its call id. */
    private static int ring(Activity activity, String number) throws Exception {
        int callId = AppStart.ring(number);
        // The hangup button appearing is taken as the sign that the incoming-call dialog is up.
        AppStart.await("the incoming-call dialog", () -> activity.findViewById(R.id.hangup_button) != null);
        return callId;
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
