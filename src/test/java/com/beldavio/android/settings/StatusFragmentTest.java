/*
 * Starts a server of its own from the shared data file, first editing the device record so its MAC
 * address is the one this machine reports. The app is pointed at that server through the
 * beldavio.server system property. After login, the Status page's Reset button is pressed. The
 * test waits until the current account number becomes the one in that record, then checks that the
 * stored video and audio settings equal the record's values.
 */
package com.beldavio.android.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.beldavio.android.AppStart;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.settings.videoaudio.VideoAudioBean;
import com.beldavio.android.settings.videoaudio.VideoAudioDAO;
import com.beldavio.stubserver.StubServer;
import com.lanvazo.pbx.utils.NetworkUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** More → Settings → Status → Reset: the box takes the settings and account that the server keeps for its MAC address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StatusFragmentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
        // The server's device record, under this machine's MAC address
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/com/beldavio/stubserver/stub-data.json")),
                StandardCharsets.UTF_8).replace("00:1a:2b:3c:4d:5e", NetworkUtils.getMacAddress());
        // The edited copy goes to a temporary file, which leaves the shared data file unchanged.
        Path file = Files.createTempFile("stub-data", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        // The property is set in startHost, before any test launches the app, so the app uses this
        // server's URL.
        System.setProperty("beldavio.server", StubServer.start(0, file.toString()).getUrl());
    }

    @Test
    public void resetTakesTheServersSettingsAndAccount() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");

        AppStart.openSetting(activity, R.id.setting_status);
        activity.findViewById(R.id.reset_button).performClick();
        // Waiting on the account keeps the settings checks from running before the reset has taken
        // effect.
        AppStart.await("the device's account", () -> "7885010003".equals(AppVariables.getCurrentEasiioId()));

        // The settings are read back from storage, not from the page.
        VideoAudioBean bean = VideoAudioDAO.getVideoAudio(activity);
        assertEquals("PCMU", bean.audio_codec);
        assertEquals("200", bean.h264_priority);
        assertEquals("100", bean.vp8_priority);
        assertEquals("30fps", bean.video_fps);
        assertEquals("WXGA(1280x720)", bean.video_resolution);
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
