package com.beldavio.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lanvazo.pbx.PBXApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The update check: the About screen offers any newer version (result > 0); the main screen
 * prompts only for a newer major (2, "must update") or minor (3) version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceUtilsTest.TestApp.class)
public class DeviceUtilsTest {

    /** Sets the application context as the app does, without starting the SIP service. */
    public static class TestApp extends PBXApplication {
        @Override
        public void onCreate() {
        }
    }

    @Before
    public void setInstalledVersion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.1.3";
    }

    @Test
    public void serverVersionIsComparedPartByPart() {
        assertEquals("2.1.3", DeviceUtils.getAppVersionName());
        assertEquals(DeviceUtils.VERSION_NEWER_MAJOR, DeviceUtils.compareAppVersionName("3.0.0"));
        assertEquals(DeviceUtils.VERSION_NEWER_MINOR, DeviceUtils.compareAppVersionName("2.2"));
        // Numbers, not text: 10 is above 3.
        assertEquals(DeviceUtils.VERSION_NEWER_BUILD, DeviceUtils.compareAppVersionName("2.1.10"));
        assertEquals(DeviceUtils.VERSION_SAME, DeviceUtils.compareAppVersionName("2.1.3.0"));
        assertEquals(DeviceUtils.VERSION_OLDER, DeviceUtils.compareAppVersionName("2.0.9"));
        assertEquals(DeviceUtils.VERSION_OLDER, DeviceUtils.compareAppVersionName(""));
        assertEquals(DeviceUtils.VERSION_OLDER, DeviceUtils.compareAppVersionName(null));
    }
}
