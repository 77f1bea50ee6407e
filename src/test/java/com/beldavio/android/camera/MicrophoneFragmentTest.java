/*
 * Opens the microphone page through F3 and the page list, presses DPAD_LEFT once on the focused
 * SeekBar, and checks that the new level reaches the SIP stack's JNI layer. The test reads that
 * layer's last recorded arguments for the adjustmiclevel call.
 */
package com.beldavio.android.camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Media → Microphone: moving the microphone bar down lowers the SIP stack's microphone level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MicrophoneFragmentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void theMicrophoneBarLowersTheMicrophoneLevel() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.press(activity, KeyEvent.KEYCODE_F3);
        AppStart.showPage(activity, MicrophoneFragment.class);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.mic_seekbar);
        // The starting progress is kept so the expectation is relative: from a level of 5, one
        // left press must give 4, both on the bar and as the first adjustmiclevel argument.
        int shown = bar.getProgress();

        // A key event goes to the focused view, so the bar needs focus to receive the DPAD_LEFT
        // press.
        bar.requestFocus();
        AppStart.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);

        // Arguments for adjustmiclevel are recorded only once the bar's change has been passed to
        // the stack, so the test waits for them to exist.
        AppStart.await("the lower level", () -> pjsua_appJNI.getLastArguments("adjustmiclevel") != null);
        assertEquals(shown - 1, pjsua_appJNI.getLastArguments("adjustmiclevel")[0]);
        assertEquals(shown - 1, bar.getProgress());
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
