package com.beldavio.android.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;
import com.lanvazo.pbx.message.MessagesUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Another device asks to bind this one as its sub device (SIP message type 312). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BindSubDialogTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void aBindSubRequestShowsTheSubRequest() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");

        AppStart.receiveMessage("7885010003", MessagesUtils.createBindSubJsonStr("bind-1", "7885010003", "7885010001"));

        assertEquals(activity.getString(R.string.dialog_bind_master_sub_bind_sub_request, "7885010003"),
                ((TextView) activity.findViewById(R.id.content_text_view)).getText().toString());
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
