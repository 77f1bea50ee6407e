package com.beldavio.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.activeandroid.ActiveAndroid;
import com.beldavio.android.logs.LogcatFileManager;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PBXService;

import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app process of the screen tests: ConfApp's own start (ActiveAndroid, PBXApplication, the
 * PBX proxy and its bind of PBXService, the request queue, the PBX callback receiver), with a
 * fresh PBXProxy and native stack (process singletons). Robolectric starts no service by itself,
 * so this plays the system's part: it creates PBXService and hands its binder to the proxy's bind.
 * Robolectric ends each test with onTerminate, where ConfApp ends the process with System.exit;
 * here it closes what ConfApp opened (the PBX proxy and service included) and the process goes on.
 */
public class ScreenTestApplication extends ConfApp {
    private ServiceController<PBXService> mService;

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(PBXProxy.class, "sInstance", null);
        pjsua_appJNI.reset();
        ActiveAndroid.dispose();
        mService = Robolectric.buildService(PBXService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, PBXService.class), mService.get().onBind(null));
        super.onCreate();
        mService.create();
    }

    @Override
    public void onTerminate() {
        unBindSipService();
        mService.destroy();
        LogcatFileManager.getInstance().stop();
        ActiveAndroid.dispose();
    }
}
