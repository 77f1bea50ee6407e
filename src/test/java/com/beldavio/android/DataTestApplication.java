package com.beldavio.android;

import com.activeandroid.ActiveAndroid;
import com.beldavio.android.provider.ConfDbHelper;
import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.media.EasiioMediaManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app process as the local data layer sees it, fresh for each test: ConfApp.getContext()
 * answers (PBXApplication sets it on attach), ActiveAndroid is opened as ConfApp opens it, and the
 * process singletons ConfDbHelper, PBXProxy and EasiioMediaManager start anew (one left by an
 * earlier test is bound to that test's context). Nothing else starts. At the end the
 * PBXProxy this test made is destroyed by PBXApplication.onTerminate and dropped, so no later test
 * meets it.
 */
public class DataTestApplication extends PBXApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(PBXProxy.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EasiioMediaManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ConfDbHelper.class, "mDbHelper", null);
        ActiveAndroid.initialize(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ReflectionHelpers.setStaticField(PBXProxy.class, "sInstance", null);
    }
}
