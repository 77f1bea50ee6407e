package com.lanvazo.pbx;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.lanvazo.pbx.media.EasiioMediaManager;

import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app process of the SIP tests. Each test gets a fresh process as far as the SIP layer goes:
 * no PBXProxy and no media manager yet (both are process singletons that an earlier test's app
 * leaves behind) and a native stack that knows nothing.
 * Robolectric starts no service by itself, so before PBXApplication binds PBXService through
 * PBXProxy (as the app does), this plays the system's part: it constructs the service and hands
 * its binder to the bind. A test creates the service (sService.create()) before the main looper
 * delivers onServiceConnected.
 */
public class SipTestApplication extends PBXApplication {
    public static ServiceController<PBXService> sService;

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(PBXProxy.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EasiioMediaManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EasiioMediaManager.class, "sMediaManagerReceiver", null);
        pjsua_appJNI.reset();
        sService = Robolectric.buildService(PBXService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, PBXService.class), sService.get().onBind(null));
        super.onCreate();
    }
}
