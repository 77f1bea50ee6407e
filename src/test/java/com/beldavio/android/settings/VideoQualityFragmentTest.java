/*
 * Picks values from the video-quality page's custom spinners, leaves with two Back presses and
 * opens the page again to check that the last resolution, frame rate and codec are shown. Each
 * pick goes through choose. It clicks the spinner, finds the list in the latest popup window and
 * clicks an item, then runs the app for a second. Resolution and frame rate are each chosen more
 * than once with a different item in between, so every final pick changes the value shown just
 * before it.
 */
package com.beldavio.android.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;
import com.beldavio.android.utils.widgets.Spinner_layout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** More → Settings → Video quality: the last choices come back when the page is opened again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VideoQualityFragmentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void lastChoicesComeBackOnReopening() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");

        AppStart.openSetting(activity, R.id.setting_videoquality);
        choose(activity, R.id.spinner_settings_resolution, 0);
        choose(activity, R.id.spinner_settings_resolution, 2);
        choose(activity, R.id.spn_frames_per_second, 2);
        // After frame-rate item 2 is chosen, the SIP layer's latest setVideoSkipFrames call must
        // carry 60 as its only argument.
        assertArrayEquals(new Object[]{60}, pjsua_appJNI.getLastArguments("setVideoSkipFrames"));
        choose(activity, R.id.spn_frames_per_second, 0);
        choose(activity, R.id.spn_frames_per_second, 1);
        choose(activity, R.id.spn_video_codec, 1);
        // Two Back presses take the app off the settings page before it is opened again.
        AppStart.press(activity, KeyEvent.KEYCODE_BACK);
        AppStart.press(activity, KeyEvent.KEYCODE_BACK);

        AppStart.openSetting(activity, R.id.setting_videoquality);
        // The final picks were resolution item 2 and frame-rate item 1, so those items are
        // expected to carry the labels WXGA(1280x720) and 30fps.
        assertEquals("WXGA(1280x720)", value(activity, R.id.spinner_settings_resolution));
        assertEquals("30fps", value(activity, R.id.spn_frames_per_second));
        assertEquals(activity.getString(R.string.settings_video_quality_videovp8_priority), value(activity, R.id.spn_video_codec));
    }

    /** Opens the spinner's list and clicks the item at the position. */
    private static void choose(Activity activity, int spinner, int position) throws Exception {
        activity.findViewById(spinner).performClick();
        // Robolectric's shadow of the application records the latest popup window; the spinner's
        // list is found in its content view under popupwindow_lv.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popupwindow_lv);
        // performItemClick needs the item's view, so the adapter builds it for the position; the
        // same position is passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppStart.run(1000);
    }

    private static String value(Activity activity, int spinner) {
        // getmItemValue gives the text the spinner currently shows.
        return ((Spinner_layout) activity.findViewById(spinner)).getmItemValue();
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
