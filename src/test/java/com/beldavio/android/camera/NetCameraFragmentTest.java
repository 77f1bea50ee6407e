/*
 * Follows a LAN network camera from discovery to recording. Class setup adds a network camera to
 * the shared host. The test accepts the app's new-camera alert, switches the camera on from its
 * Monitors page, picks it on the Media page, turns it with two arrow buttons and records a short
 * clip. The StubServer collects each pan/tilt request as a camera_move report, and the Video files
 * settings page is read to find the recording. Fixed run pauses let the looper settle after UI
 * steps that have no condition to wait on.
 */
package com.beldavio.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;
import com.beldavio.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Media → camera: the network camera of the start is listed and picked as the camera in use; its
 * arrows turn it (the camera hears the pan/tilt) and its recording shows in More → Settings → Video files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class NetCameraFragmentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
        AppStart.withNetworkCamera();
    }

    @Test
    public void networkCameraIsListedTurnedAndRecorded() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");

        // The app finds the camera on the LAN and offers to add it: its Monitors page, where it is switched on.
        AppStart.await("the new-camera alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        AppStart.confirm();
        RecyclerView monitors = (RecyclerView) activity.findViewById(R.id.monitor_recycler_view);
        AppStart.await("the camera on the Monitors page", () -> monitors.getChildCount() == 1);
        // The pause lets the switch take effect before the two back presses leave the Monitors
        // page.
        monitors.getChildAt(0).findViewById(R.id.list_item_layout).performClick();
        AppStart.run(500);
        AppStart.press(activity, KeyEvent.KEYCODE_BACK);
        AppStart.press(activity, KeyEvent.KEYCODE_BACK);

        AppStart.press(activity, KeyEvent.KEYCODE_F3);
        activity.findViewById(R.id.camera_spinner).performClick();
        AppStart.run(300);
        // The camera choices open in an AlertDialog, so the list is read from the latest dialog;
        // position 1 is the network camera, after the built-in Camera 1.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter cameras = list.getAdapter();
        assertEquals(Arrays.asList("Camera 1", "Network camera"), Arrays.asList(cameras.getItem(0), cameras.getItem(1)));
        shadowOf(list).performItemClick(1);
        AppStart.run(300);
        assertEquals("Network camera", ((TextView) activity.findViewById(R.id.camera_name)).getText().toString());
        activity.findViewById(R.id.monitor_layout_button_1).performClick();
        AppStart.press(activity, KeyEvent.KEYCODE_BACK);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_control_layout).getVisibility());
        StubServer server = StubServer.shared();
        activity.findViewById(R.id.camera_control_up_button).performClick();
        // Waiting for the count to reach 1 and then 2 keeps the two moves apart and in order, so
        // the list below can be compared position by position.
        AppStart.await("the camera move up", () -> server.getReports("camera_move").size() == 1);
        activity.findViewById(R.id.camera_control_right_button).performClick();
        AppStart.await("the camera move right", () -> server.getReports("camera_move").size() == 2);
        List<String> moves = new ArrayList<String>();
        for (JsonObject move : server.getReports("camera_move")) {
            moves.add(move.get("profile").getAsString() + " " + move.get("pan").getAsInt() + "," + move.get("tilt").getAsInt());
        }
        // Up sends pan 0 and tilt 10, and right sends pan 10 and tilt 0, both on profile_1.
        assertEquals(Arrays.asList("profile_1 0,10", "profile_1 10,0"), moves);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_layout).getVisibility());
        activity.findViewById(R.id.record_button).performClick();
        // About 1.5 seconds of looper time pass between starting and stopping the recording.
        AppStart.run(1500);
        activity.findViewById(R.id.record_button).performClick();
        AppStart.run(500);

        AppStart.openSetting(activity, R.id.setting_video_file);
        RecyclerView folders = (RecyclerView) activity.findViewById(R.id.video_folder_recycle_view);
        // Exactly one folder is expected, named with today's date in yyyy-MM-dd form.
        assertEquals(1, folders.getChildCount());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((TextView) folders.getChildAt(0).findViewById(R.id.video_foler_text)).getText().toString());
        folders.getChildAt(0).findViewById(R.id.video_folder_layout).performClick();
        AppStart.run(500);
        RecyclerView videos = (RecyclerView) activity.findViewById(R.id.video_list_recycle_view);
        assertEquals(1, videos.getChildCount());
        String video = ((TextView) videos.getChildAt(0).findViewById(R.id.video_name_text)).getText().toString();
        // The file name must be that date, an underscore, three two-digit fields joined by dashes,
        // and .avi; the name itself is the failure message.
        assertTrue(video, video.matches(today + "_\\d\\d-\\d\\d-\\d\\d\\.avi"));
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
