/*
 * Sets a lock code on the lock-screen settings page by typing the same digits in both fields, then
 * checks it is stored in shared preferences under the lock-screen password key. It then switches
 * the lock on and types on the lock dialog with key events: a wrong code must leave the dialog
 * showing, and the stored code must close it. The helper type sends a down and an up event for
 * each digit, then lets the app run for a second so the dialog can react before the next
 * assertion.
 */
package com.beldavio.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.beldavio.android.AppStart;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.ui.dialog.LockScreenDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** More → Settings → Lock screen: a lock code typed twice alike is kept, and only that code opens the lock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LockScreenFragmentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void onlyTheLockCodeSetOpensTheLock() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.openSetting(activity, R.id.setting_lock_screen);

        activity.findViewById(R.id.reset_password_layout).performClick();
        // The pause lets the page show its new-code fields before they are looked up.
        AppStart.run(500);
        ((EditText) activity.findViewById(R.id.lock_new_password_edit)).setText("2580");
        ((EditText) activity.findViewById(R.id.lock_new_again_password_edit)).setText("2580");
        activity.findViewById(R.id.lock_password_confirm_layout).performClick();
        AppStart.run(500);
        // Read from the preferences so the test checks what is stored, not what the page shows.
        assertEquals("2580", ConfApp.getSharedPreferences()
                .getString("com.beldavio.android.preference.PREFERENCE_LOCK_SCREEN_PASSWORD", null));

        activity.findViewById(R.id.lock_screen_onoff).performClick();
        AppStart.run(500);
        // The lock is taken as the latest dialog, which holds because the switch was clicked just
        // before.
        LockScreenDialog lock = (LockScreenDialog) ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        type(lock, "1234");
        assertTrue(lock.isShowing());
        type(lock, "2580");
        assertFalse(lock.isShowing());
    }

    /** Digits pressed on the remote while the lock shows. */
    private static void type(Dialog dialog, String digits) throws InterruptedException {
        for (char digit : digits.toCharArray()) {
            // Maps '0'..'9' onto the consecutive key codes starting at KEYCODE_0; for example '5'
            // gives KEYCODE_0 + 5, which is KEYCODE_5. Only digit characters land on digit keys.
            int key = KeyEvent.KEYCODE_0 + digit - '0';
            // Both a down and an up event are sent, as a real key press on the remote produces
            // both.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        AppStart.run(1000);
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
