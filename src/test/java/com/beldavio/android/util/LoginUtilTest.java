/*
 * Logs in three times through LoginUtil.login and checks the stored AccountModel rows. The latest
 * account is the one enabled row and keeps its password. An earlier account is disabled and its
 * stored password is emptied. Logging in again with a stored account reuses its row.
 */
package com.beldavio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldavio.android.DataTestApplication;
import com.beldavio.android.model.AccountModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A login stores the account as the one enabled AccountModel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApplication.class)
public class LoginUtilTest {

    @Test
    public void loginLeavesOnlyTheNewAccountEnabled() {
        LoginUtil.login("alice", "pw1");
        LoginUtil.login("bob", "pw2");

        AccountModel current = AccountModel.getCurrentAccount();
        assertEquals("bob", current.getEasiioAccount());
        assertEquals("pw2", current.getEasiioPassword());
        assertTrue(current.isEnabled() && current.isEasiioAccount());
        AccountModel alice = AccountModel.getEasiioAccount("alice");
        assertTrue(alice.isDisabled());
        assertEquals("", alice.getEasiioPassword());

        // Logging in again with a stored account replaces its row instead of adding one.
        LoginUtil.login("alice", "pw3");
        assertEquals("alice", AccountModel.getCurrentAccount().getEasiioAccount());
        assertEquals("pw3", AccountModel.getCurrentAccount().getEasiioPassword());
        // Two rows after three logins, because alice's second login replaced her row.
        assertEquals(2, AccountModel.getEasiioAccountList().size());
    }
}
