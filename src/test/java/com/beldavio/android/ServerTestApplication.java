package com.beldavio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.beldavio.android.util.LoginUtil;
import com.beldavio.stubserver.StubServer;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.event.OnLoginResultEvent;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app process of the tests against the stand-in server: ConfApp's start as in the screen
 * tests, and the system's part of binding PBXService (Robolectric starts no service by itself):
 * the service is constructed here and its binder handed to ConfApp's bind, and unbound at the end.
 */
public class ServerTestApplication extends ScreenTestApplication {
    private static ServiceController<PBXService> sService;

    @Override
    public void onCreate() {
        sService = Robolectric.buildService(PBXService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, PBXService.class), sService.get().onBind(null));
        super.onCreate();
    }

    /** Unbinds the service as PBXApplication does, so that no later test meets this test's proxy. */
    @Override
    public void onTerminate() {
        unBindSipService();
        super.onTerminate();
    }

    /**
     * Points the server setting at the stand-in (started once per test run), creates the service
     * and lets the main looper deliver onServiceConnected. Returns the stand-in.
     */
    public static StubServer startServerAndService() throws Exception {
        StubServer server = StubServer.shared();
        sService.create();
        shadowOf(Looper.getMainLooper()).idle();
        return server;
    }

    /** Records the login results the service posts on PBXProxy's bus. */
    public static class LoginRecorder {
        public final List<OnLoginResultEvent> results = Collections.synchronizedList(new ArrayList<OnLoginResultEvent>());

        @Subscribe
        public void onEvent(OnLoginResultEvent event) {
            results.add(event);
        }

        /** The first login result, once it has come. */
        public OnLoginResultEvent awaitResult() throws Exception {
            AppStart.await("login result", new Callable<Boolean>() {
                public Boolean call() {
                    return !results.isEmpty();
                }
            });
            return results.get(0);
        }
    }

    /** Logs in through LoginUtil as the account page does, and waits for the login to succeed. */
    public static void login(String account, String password) throws Exception {
        LoginRecorder recorder = new LoginRecorder();
        PBXProxy.getInstance().registerSubscriber(recorder);
        try {
            LoginUtil.login(account, password);
            assertTrue("login of " + account, recorder.awaitResult().isSuccess());
        } finally {
            PBXProxy.getInstance().unregisterSubscriber(recorder);
        }
    }
}
