package com.beldavio.android.ui.dialog;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Media → Monitor call: a phone's bind request with the page's bind code asks to allow it; Allow binds the phone. */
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
        assertNull(activity.findViewById(R.id.message_text_view));

        AppStart.receiveMessage(PHONE, MessageJSONUtils.createRemoteControlMessageJSON(RemoteControlCommand.BIND_CONF, AppStart.bindCode(activity)));
        assertEquals(activity.getString(R.string.bind_content, PHONE),
                ((TextView) activity.findViewById(R.id.message_text_view)).getText().toString());
        activity.findViewById(R.id.accept_button).performClick();
        AppStart.run(500);

        ListView bound = (ListView) activity.findViewById(R.id.bind_listview);
        assertEquals(1, bound.getAdapter().getCount());
        assertEquals(PHONE, bound.getAdapter().getItem(0));
    }

    /** The random part of the bind code that the monitor-call page shows in its QR code. */

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
