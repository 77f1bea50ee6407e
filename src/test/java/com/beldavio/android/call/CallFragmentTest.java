/*
 * Drives the running app end to end under Robolectric on a 1280x720 landscape screen. The shared
 * host starts once for the class, the test launches the activity and logs in, and after the test
 * the process is kept. The test places an audio call and ends it, then opens the call page and
 * checks both the recents row and the dialog that row opens.
 */
package com.beldavio.android.call;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Call → the recents list shows a dialled number, and clicking it opens the call dialog for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CallFragmentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void aDialledNumberIsInTheRecentsAndCallsAgain() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.dial(activity, "7885010004", R.id.button_call_audio);
        // The leave button exists only while the in-call bars are shown, so waiting for it to
        // appear and then to vanish marks the call as set up and then ended before the recents are
        // read.
        AppStart.await("the in-call bars", () -> activity.findViewById(R.id.leave_button) != null);
        activity.findViewById(R.id.leave_button).performClick();
        AppStart.await("the idle bars", () -> activity.findViewById(R.id.leave_button) == null);

        AppStart.press(activity, KeyEvent.KEYCODE_F1);
        AppStart.showPage(activity, CallFragment.class);
        ListView recents = (ListView) activity.findViewById(R.id.history_listview);
        // The list fills asynchronously, so the test waits until it holds exactly one child, the
        // call just made.
        AppStart.await("the recents", () -> recents.getChildCount() == 1);
        assertEquals("7885010004", ((TextView) recents.getChildAt(0).findViewById(R.id.name_text_view)).getText().toString());
        recents.performItemClick(recents.getChildAt(0), 0, recents.getItemIdAtPosition(0));
        // The audio answer button serves as the sign that the call dialog has been laid out.
        AppStart.await("the call dialog", () -> activity.findViewById(R.id.answer_audio_button) != null);
        assertEquals(activity.getString(R.string.dialog_call_make_call),
                ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString());
        // The recents row reuses the name_text_view id, so the lookup is scoped to dialog_layout.
        assertEquals("7885010004", ((TextView) activity.findViewById(R.id.dialog_layout).findViewById(R.id.name_text_view)).getText().toString());
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
