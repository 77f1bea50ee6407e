/*
 * Dialling 11111 with the video-call button must open the auto-test dialog instead of placing a
 * call. The test fills in a count of 2, a period of 8 and a number, then clicks Call
 * automatically. It counts distinct argument arrays from makecallwithheader2 to see two calls
 * placed to that number. It then waits for the second call's in-call bars to appear and go away.
 * Opening the dialog again must show the button not selected and no third call.
 */
package com.beldavio.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;

/** Dialling 11111 opens the auto-test dialog, whose "Call automatically" places the given number of calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AutoTestDialogTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void dialling11111CallsAutomaticallyTwice() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.dial(activity, "11111", R.id.button_call_video);
        AppStart.run(2200);
        assertNotNull("the auto-test dialog", activity.findViewById(R.id.auto_call_button));
        // A null dialled number shows that 11111 was caught before reaching the SIP layer.
        assertNull("11111 is not called", pjsua_appJNI.getLastDialledNumber());

        type(activity, R.id.call_count_edit_text, "2");
        type(activity, R.id.call_period_edit_text, "8");
        type(activity, R.id.call_number_edit_text, "7885010003");
        // Focus is moved to the button before the click, as the remote would do after the last
        // field.
        activity.findViewById(R.id.auto_call_button).requestFocus();
        activity.findViewById(R.id.auto_call_button).performClick();
        // The stand-in keeps the arguments of the last call only, a new array for each call placed.
        Set<Object[]> calls = Collections.newSetFromMap(new IdentityHashMap<>());
        // Each poll adds the newest array, if any; for example the set holds one array after the
        // first call and two after the second.
        Callable<Integer> placed = () -> {
            Object[] call = pjsua_appJNI.getLastArguments("makecallwithheader2");
            if (call != null) {
                calls.add(call);
            }
            return calls.size();
        };
        AppStart.await("the first call", () -> placed.call() == 1);
        AppStart.await("the second call", () -> placed.call() == 2);
        assertEquals("7885010003", pjsua_appJNI.getLastDialledNumber());
        // The bars appearing and then vanishing marks the end of the second call.
        AppStart.await("the second call's bars", () -> activity.findViewById(R.id.leave_button) != null);
        AppStart.await("the end of the test calls", () -> activity.findViewById(R.id.leave_button) == null);
        AppStart.dial(activity, "11111", R.id.button_call_video);
        AppStart.run(2200);
        assertFalse("the test calls are over", activity.findViewById(R.id.auto_call_button).isSelected());
        // A third call would add a third array, so 2 here shows the run stopped at the count typed
        // in.
        assertEquals(2, (int) placed.call());
    }


    /** Moves the focus to the field, types the text and moves on, as the remote's arrows do. */
    private static void type(Activity activity, int field, String text) {
        // The helper clears focus after setting the text, which is how leaving a field with the
        // remote's arrows ends the edit.
        EditText edit = (EditText) activity.findViewById(field);
        edit.requestFocus();
        edit.setText(text);
        edit.clearFocus();
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
