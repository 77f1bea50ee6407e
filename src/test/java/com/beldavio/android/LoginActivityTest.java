/*
 * Walks a new phone number through LoginActivity. An empty login shows the empty-account toast.
 * Register opens the sign-up screen, where a wrong code is refused and the server's code completes
 * registration. Forgot-password opens the same screen class for a reset, and logging in with the
 * reset password finishes the login page. The main activity launched first must then show the
 * account number. Codes are read back from StubServer by purpose ("regist", "reset") and phone
 * number, so no fixed code is assumed. The helpers open, requestCode and submit serve both flows
 * through the same field ids.
 */
package com.beldavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.beldavio.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * LoginActivity refuses an empty account; its Register and Forgot-password buttons register a new phone number
 * with the code the server sent and reset its password the same way (a wrong code is refused), and the account
 * logs in to the main screen, which shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LoginActivityTest {

    /**
     * Typed as the account at login; the main screen is then expected to show a different number,
     * so the check cannot pass by echoing this text.
     */
    private static final String PHONE = "14085550177";

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void aNewPhoneRegistersResetsItsPasswordAndLogsIn() throws Exception {
        StubServer server = StubServer.shared();
        Activity main = AppStart.launch();
        // Lets the main activity settle before the login page is built on its own.
        AppStart.run(2000);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_login).performClick();
        assertEquals(login.getString(R.string.login_empty_account_toast), ShadowToast.getTextOfLatestToast());

        Activity signup = open(login, R.id.button_register);
        requestCode(signup);
        // The wrong code is picked to differ from the real one: if the server sent 000000 the test
        // sends 111111, otherwise 000000, so the refusal cannot be a lucky match.
        submit(signup, "000000".equals(server.getSentCode("regist", PHONE)) ? "111111" : "000000", "new-pass-1");
        assertEquals(signup.getString(R.string.signup_failed_verify_code), ShadowToast.getTextOfLatestToast());
        submit(signup, server.getSentCode("regist", PHONE), "new-pass-1");
        // A successful registration is seen as the sign-up screen finishing.
        assertTrue(signup.isFinishing());

        Activity reset = open(login, R.id.button_forget_password);
        requestCode(reset);
        submit(reset, server.getSentCode("reset", PHONE), "new-pass-2");
        assertEquals(reset.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edit_account)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edit_password)).setText("new-pass-2");
        login.findViewById(R.id.button_login).performClick();
        // Success is seen as the login page finishing; the activity it started is then handed on
        // and given time to show the account.
        AppStart.await("the main screen", () -> login.isFinishing());
        AppStart.deliverStartedActivity();
        AppStart.run(2000);
        assertEquals("7885090000", ((TextView) main.findViewById(R.id.account_text_view)).getText().toString());
    }

    /** Clicks the login page's button and starts the sign-up screen it asks for, as Android does. */
    private static Activity open(Activity login, int button) {
        login.findViewById(button).performClick();
        // Built from the intent the click queued, so whatever the button put in it reaches the
        // screen; one activity class serves both buttons.
        return Robolectric.buildActivity(EasiioSignupActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static void requestCode(Activity signup) throws Exception {
        ((EditText) signup.findViewById(R.id.signup_phone_number_edittext)).setText(PHONE);
        signup.findViewById(R.id.signup_get_verify_code_button).performClick();
        // Waiting for the code-sent toast makes sure the server has a code for this phone before
        // getSentCode reads it.
        AppStart.await("the code sent", () -> signup.getString(R.string.signup_verify_code_has_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void submit(Activity signup, String code, String password) throws Exception {
        ((EditText) signup.findViewById(R.id.signup_verify_code_edittext)).setText(code);
        ((EditText) signup.findViewById(R.id.signup_password_edittext)).setText(password);
        // Without clearing, the code-sent toast would still be the latest one and would end the
        // wait below at once.
        ShadowToast.reset();
        signup.findViewById(R.id.signup_register_button).performClick();
        AppStart.await("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
