/*
 * Launches the main activity with no one logged in and expects the login page in the menu pager,
 * with the title bar gone. After logging in, the same pager has no adapter, the title and menu
 * bars are visible, and the account view shows the account number, which differs from the login
 * text typed in.
 */
package com.beldavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Through the start of the program: a user logs in from the login page that opens at the first start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartLoginTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void loginFromTheLoginPageResetsTheMenusAndShowsTheAccount() throws Exception {
        Activity activity = AppStart.launch();
        // A fixed run long enough for the first-start login page to be attached to the pager.
        AppStart.run(3000);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.menu_pager);
        // The pager having an adapter is the only sign checked that the login page is open.
        assertTrue("the login page is open", pager.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar_layout).getVisibility());

        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.run(1000);

        // The pager found before login is read again; a null adapter on that same view is what
        // shows the menus were reset.
        assertNull("the menus are reset", pager.getAdapter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_bar_layout).getVisibility());
        TextView account = (TextView) activity.findViewById(R.id.account_text_view);
        assertEquals("7885010001", account.getText().toString());
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
