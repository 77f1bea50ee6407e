/*
 * Launches the app, logs in, opens About in settings and presses upload, then reads the first
 * "log" report the StubServer received and checks that it holds the activity's onCreate line from
 * this process.
 */
package com.beldavio.android.logs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;
import com.beldavio.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** More → Settings → About → Upload log sends the app's captured log to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LogcatFileManagerTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void theUploadCarriesTheAppsLogLines() throws Exception {
        StubServer server = StubServer.shared();
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.openSetting(activity, R.id.setting_about);
        activity.findViewById(R.id.button_upload_log).performClick();
        AppStart.await("the upload", () -> !server.getReports("log").isEmpty());

        String content = server.getReports("log").get(0).get("content").getAsString();
        // A log line carries the tag followed by the process id in brackets, so with pid 1234 the
        // expected text is "BeldaVioActivity(1234): onCreate", which ties it to this run's
        // process.
        String pid = "(" + android.os.Process.myPid() + "): ";
        assertTrue(content, content.contains("BeldaVioActivity" + pid + "onCreate"));
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
