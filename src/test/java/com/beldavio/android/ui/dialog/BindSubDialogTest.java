/*
 * A bind-sub request built with MessagesUtils arrives as a SIP message from another number. The
 * dialog text must name that number, and Accept is then clicked. The last message the app sent
 * through the SIP layer must go to that number and be of type 313. It must also carry a successful
 * response echoing the request id "bind-1". Finally, the F1 menu's master/sub page must show the
 * sender as the master.
 */
package com.beldavio.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;
import com.beldavio.android.call.MasterSubDeviceFragment;
import com.lanvazo.pbx.message.MessageJSONBean;
import com.lanvazo.pbx.message.MessageJSONUtils;
import com.lanvazo.pbx.message.MessagesUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Another device asks to bind this one as its sub device (SIP message type 312); Accept makes it the master. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BindSubDialogTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void acceptingABindSubRequestAnswersAndShowsTheMaster() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");

        // The id bind-1 given here is what the response must echo back.
        AppStart.receiveMessage("7885010003", MessagesUtils.createBindSubJsonStr("bind-1", "7885010003", "7885010001"));

        assertEquals(activity.getString(R.string.dialog_bind_master_sub_bind_sub_request, "7885010003"),
                ((TextView) activity.findViewById(R.id.content_text_view)).getText().toString());

        activity.findViewById(R.id.accept_button).performClick();
        AppStart.run(500);

        List<String[]> sent = pjsua_appJNI.getSentMessages();
        // The answer is the newest sent message, hence the last entry of the list.
        String[] answer = sent.get(sent.size() - 1);
        // Element 0 of a sent message holds the destination, and element 3 holds the JSON body
        // parsed below.
        assertTrue(answer[0], answer[0].contains("7885010003"));
        MessageJSONBean bean = MessageJSONUtils.readMessageJSON(answer[3]);
        assertEquals(313, bean.msg_type);
        // msg_content is itself a JSON string, so it is read by a second parser.
        MessagesUtils.JsonBindSubResponse response = MessagesUtils.readBindSubResponseJsonStr(bean.msg_content);
        assertEquals("bind-1", response.getUuid());
        assertTrue(response.isSuccess());

        AppStart.press(activity, KeyEvent.KEYCODE_F1);
        AppStart.showPage(activity, MasterSubDeviceFragment.class);
        assertEquals("7885010003", ((TextView) activity.findViewById(R.id.master_edit_text)).getText().toString());
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
