/*
 * Starts a conference with one member from the conference group page, then feeds two type 11 SIP
 * messages from that member through AppStart.receiveMessage and checks the popup each one raises.
 * notice builds the message JSON, and assertNotice reads the latest popup window. The directory
 * has to hold the member before the notices arrive, because the popup shows the member's directory
 * name and not the number.
 */
package com.beldavio.android.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldavio.android.AppStart;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.call.ConferenceGroupFragment;
import com.beldavio.android.contact.company.CompanyDAO;
import com.lanvazo.pbx.message.MessageJSONBean;
import com.lanvazo.pbx.message.MessageJSONUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** In a conference, a member notice (SIP message type 11) shows the member's directory name as joined or left. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ConferenceMemberActionTest {

    /**
     * The one member's number, used as the conference participant, as the message sender and as
     * the member field of each notice.
     */
    private static final String BO = "7885010002";

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void memberNoticesShowWhoJoinedAndLeft() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        // Waits for the directory sync, so the name lookup for BO can succeed when a notice
        // arrives.
        AppStart.await("directory", () -> CompanyDAO.getCompanyUserByEasiioId(activity, AppVariables.getCurrentEasiioId(), BO) != null);
        AppStart.press(activity, KeyEvent.KEYCODE_F1);
        AppStart.showPage(activity, ConferenceGroupFragment.class);
        activity.findViewById(R.id.new_conf_button).performClick();
        AppStart.run(500);
        ((EditText) activity.findViewById(R.id.create_conf_title)).setText("Weekly review");
        ((EditText) activity.findViewById(R.id.input_number_et)).setText(BO);
        activity.findViewById(R.id.add_number_btn).performClick();
        activity.findViewById(R.id.start_conf_button).performClick();
        // The notices are sent only after ConfApp reports the conference as running.
        AppStart.await("the conference", () -> ConfApp.isInConference);

        AppStart.receiveMessage(BO, notice("add-member"));
        // The expected name is the first and last name with the directory display name in
        // brackets.
        assertNotice(activity, "Bo Chen(bo)", R.string.join_meeting);
        AppStart.receiveMessage(BO, notice("del-member"));
        assertNotice(activity, "Bo Chen(bo)", R.string.leave_meeting);
    }

    /**
     * msg_content is a JSON string of its own, nested in the message, carrying the member number
     * and the action; the message time is the current time in milliseconds.
     */
    private static String notice(String action) {
        MessageJSONBean bean = new MessageJSONBean();
        bean.msg_type = 11;
        bean.msg_content = "{\"member\":\"" + BO + "\",\"action\":\"" + action + "\"}";
        return MessageJSONUtils.createMessageJSON(System.currentTimeMillis(), bean);
    }

    private static void assertNotice(Activity activity, String name, int text) {
        // Only the most recent popup is checked, so each notice is asserted right after it is
        // received and before the next one can replace it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(name, ((TextView) popup.getContentView().findViewById(R.id.popup_notify_from_name_view)).getText().toString());
        assertEquals(activity.getString(text), ((TextView) popup.getContentView().findViewById(R.id.popup_notify_from_content_view)).getText().toString());
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
