/*
 * Opens the VIP page from the title bar, clicks the monthly product and checks the intent the app
 * starts for payment. It checks the intent's activity class and the product id, name and price,
 * and that an extra JSON has duration 1, matching the server's product. The payment activity is
 * then started without paying. After four seconds the user's member type must still equal the one
 * read right after login.
 */
package com.beldavio.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;
import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.lanvazo.pbx.PBXProxy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The title bar's VIP page sells the server's products; a purchase left unpaid changes nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VipProductFragmentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void anUnpaidPurchaseOfAServerProductKeepsTheMemberType() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        // Read before buying so the final comparison has a baseline.
        int memberType = PBXProxy.getInstance().getCurrentUserBean().member_type;

        activity.findViewById(R.id.button_vip).performClick();
        AppStart.run(2000);
        activity.findViewById(R.id.button_monthly_vip).performClick();
        // Peeking leaves the intent in Robolectric's queue of started activities.
        Intent pay = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(DangBeiPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("vip_monthly", pay.getStringExtra("PID"));
        assertEquals("VIP monthly", pay.getStringExtra("Pname"));
        assertEquals("19.9", pay.getStringExtra("Pprice"));
        // The extra is checked by substring, so other fields in its JSON do not affect the test.
        assertTrue(pay.getStringExtra("extra"), pay.getStringExtra("extra").contains("\"duration\":1"));

        // The payment activity is started and left without paying.
        AppStart.startRequested(activity);
        AppStart.run(4000);
        assertEquals(memberType, PBXProxy.getInstance().getCurrentUserBean().member_type);
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
