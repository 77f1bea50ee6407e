/*
 * Logs in, places an audio call and waits for the in-call bars. Two clicks on the mute-myself
 * button are checked through the native layer's recorded adjustmiclevel arguments. The
 * call-control page must then list two members, with the callee's number in the second row.
 * Clicking that row's mute icon must reach mute_unmute_multi_party_caller with exactly the
 * expected arguments.
 */
package com.beldavio.android.call;

import static org.junit.Assert.assertArrayEquals;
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
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** During a call: "Mute me" mutes and unmutes the microphone, and Call control mutes a member. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CallControlFragmentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void muteMeAndMutingAMember() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.dial(activity, "7885010002", R.id.button_call_audio);
        // The button exists only once the in-call bars have replaced the idle ones, so its
        // appearance marks the call as up.
        AppStart.await("the in-call bars", () -> activity.findViewById(R.id.mute_myself_image_button) != null);

        activity.findViewById(R.id.mute_myself_image_button).performClick();
        AppStart.run(500);
        // The same button toggles: 0 after the first click, then exactly 10 after the second.
        assertArrayEquals(new Object[]{0}, pjsua_appJNI.getLastArguments("adjustmiclevel"));
        activity.findViewById(R.id.mute_myself_image_button).performClick();
        AppStart.run(500);
        assertArrayEquals(new Object[]{10}, pjsua_appJNI.getLastArguments("adjustmiclevel"));

        // F1 comes before showPage, in the same order the dialpad test uses.
        AppStart.press(activity, KeyEvent.KEYCODE_F1);
        AppStart.showPage(activity, CallControlFragment.class);
        ListView members = (ListView) activity.findViewById(R.id.contacts_listview);
        // Waits for two rows; only row 1 is checked, as the callee.
        AppStart.await("the members", () -> members.getChildCount() == 2);
        assertEquals("7885010002", ((TextView) members.getChildAt(1).findViewById(R.id.number_text_view)).getText().toString());
        members.getChildAt(1).findViewById(R.id.type_icon_mute).performClick();
        AppStart.run(300);
        // The whole argument array is compared, so any change in order, count or value fails.
        assertArrayEquals(new Object[]{0, 0, 1}, pjsua_appJNI.getLastArguments("mute_unmute_multi_party_caller"));
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
