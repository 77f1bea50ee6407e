package com.beldavio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.AppStart;
import com.beldavio.android.ServerTestApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.event.LoginEasiioResult;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Logins from LoginUtil.login against the stand-in server and the accounts of its data file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerTestApplication.class)
public class LoginServerTest {

    /** Also records the domain look-up results the service posts. */
    public static class Recorder extends ServerTestApplication.LoginRecorder {
        final List<LoginEasiioResult> domainResults = Collections.synchronizedList(new ArrayList<LoginEasiioResult>());

        @Subscribe
        public void onEvent(LoginEasiioResult event) {
            domainResults.add(event);
        }
    }

    private final Recorder mRecorder = new Recorder();

    @Before
    public void startServerAndService() throws Exception {
        ServerTestApplication.startServerAndService();
        PBXProxy.getInstance().registerSubscriber(mRecorder);
    }

    @After
    public void unsubscribe() {
        PBXProxy.getInstance().unregisterSubscriber(mRecorder);
    }

    /** An account of one domain logs in by e-mail: token, SIP provisioning and user info of that domain. */
    @Test
    public void accountOfOneDomainLogsIn() throws Exception {
        LoginUtil.login("ann.lee@lakeside.test", "ann-pass-1");

        assertTrue(mRecorder.awaitResult().isSuccess());
        assertEquals("7885010001", AppVariables.getCurrentEasiioId());
        assertEquals("sip.lakeside.test", AppVariables.getSipInfo().sip_realm);
        assertEquals("lakeside", PBXService.getCurrentDomainBean().domain_name);
        assertEquals(11, PBXService.getCurrentUserBean().id);
    }

    /** The server refuses the token for a wrong password, and the login fails. */
    @Test
    public void wrongPasswordFails() throws Exception {
        LoginUtil.login("7885010002", "not-bo-pass");

        assertFalse(mRecorder.awaitResult().isSuccess());
    }

    /**
     * An e-mail of accounts in two domains brings up the domain picker (as the account page shows
     * it), one button per domain; the domain picked logs in with its own account.
     */
    @Test
    public void accountInTwoDomainsPicksDomain() throws Exception {
        LoginUtil.login("sam.ortiz@example.test", "sam-pass-4");
        AppStart.await("domain list", new Callable<Boolean>() {
            public Boolean call() {
                return !mRecorder.domainResults.isEmpty();
            }
        });
        LoginEasiioResult result = mRecorder.domainResults.get(0);
        assertEquals(LoginEasiioResult.Result.DUPLICATE_ACCOUNT, result.getResult());
        assertTrue(mRecorder.results.isEmpty());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginUtil.showSelectDomainDialog(activity, result);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView domains = (RecyclerView) dialog.findViewById(R.id.domain_recycler_view);
        domains.measure(0, 0);
        domains.layout(0, 0, 1000, 1000);
        assertEquals(2, domains.getChildCount());
        Button hillview = (Button) domains.getChildAt(1).findViewById(R.id.domain_button);
        assertEquals("hillview", hillview.getText().toString());
        hillview.performClick();

        assertTrue(mRecorder.awaitResult().isSuccess());
        assertFalse(dialog.isShowing());
        assertEquals("7885020001", AppVariables.getCurrentEasiioId());
        assertEquals("hillview", PBXService.getCurrentDomainBean().domain_name);
    }
}
