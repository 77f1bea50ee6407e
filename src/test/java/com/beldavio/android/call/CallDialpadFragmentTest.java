/*
 * Opens the dialpad page after logging in. Audio call on an empty number must dial nothing. Ten
 * keyed digits must then be dialled exactly once the in-call bars show Leave. Leave must bring
 * back the idle bars and leave a recorded hangcall.
 */
package com.beldavio.android.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.KeyEvent;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Call → Dialpad: a keyed-in number is called with Audio call, and Leave hangs the call up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CallDialpadFragmentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void audioCallDialsTheKeyedInNumberAndLeaveHangsUp() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.press(activity, KeyEvent.KEYCODE_F1);
        AppStart.showPage(activity, CallDialpadFragment.class);

        activity.findViewById(R.id.button_call_audio).performClick();
        AppStart.run(1500);
        // A fixed run, since nothing should happen and there is no event to wait for.
        assertNull("the empty number dials nothing", pjsua_appJNI.getLastDialledNumber());

        // The ten presses spell 7885010002, the number asserted below; repeated ids are clicked
        // once per place in the array.
        for (int button : new int[]{R.id.button_7, R.id.button_8, R.id.button_8, R.id.button_5, R.id.button_0, R.id.button_1,
                R.id.button_0, R.id.button_0, R.id.button_0, R.id.button_2}) {
            activity.findViewById(button).performClick();
        }
        // Gives the key presses time to reach the number before Audio call is clicked.
        AppStart.run(300);
        activity.findViewById(R.id.button_call_audio).performClick();
        // The Leave button appearing is the sign that the call has started.
        AppStart.await("the in-call bars", () -> activity.findViewById(R.id.leave_button) != null);
        assertEquals("7885010002", pjsua_appJNI.getLastDialledNumber());

        activity.findViewById(R.id.leave_button).performClick();
        AppStart.await("the idle bars", () -> activity.findViewById(R.id.leave_button) == null);
        // Checks only that hangcall was called, not what it was called with.
        assertNotNull(pjsua_appJNI.getLastArguments("hangcall"));
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
