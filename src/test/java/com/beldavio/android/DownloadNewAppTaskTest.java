/*
 * Drives the About page's update check from start to finish. After logging in, the test clicks the
 * check button, waits for a dialog that has a positive button and confirms it. It then expects an
 * install request: an ACTION_VIEW intent with the package-archive type whose data is the file's
 * Uri in FileUtils.DOWNLOAD_PATH. It also reads that file's bytes for the version text, so a file
 * that was only named and never written fails.
 */
package com.beldavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.beldavio.android.utils.FileUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** More → Settings → About → update check: the new version is downloaded and handed to Android to install. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DownloadNewAppTaskTest {

    /**
     * Runs once for the whole class, before its first test; each test then launches its own
     * activity.
     */
    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void theNewVersionIsDownloadedAndOfferedForInstall() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.openSetting(activity, R.id.setting_about);
        activity.findViewById(R.id.button_check_upadte).performClick();
        // The wait is for a dialog that has a positive button, so an earlier dialog without one
        // does not end it.
        AppStart.await("the new version", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        AppStart.confirm();

        File apk = new File(FileUtils.DOWNLOAD_PATH, "BeldaVio-2.1.3.apk");
        // peek leaves the intent queued, so the next line can still take it off and inspect it.
        AppStart.await("the install request", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertTrue(new String(Files.readAllBytes(apk.toPath())).contains("2.1.3"));
    }

    /**
     * Runs after each test whether it passed or failed.
     */
    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
