package com.beldavio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.beldavio.android.call.CallDialpadFragment;
import com.beldavio.android.ui.MenuAdapter;
import com.beldavio.stubserver.StubServer;
import com.lanvazo.pbx.PBXProxy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the program in its host, Robolectric, which plays the Android TV device.
 * It starts the stand-in server on a free port and points the server setting at it; ConfApp comes up
 * from the manifest on a device with one camera and mounted external storage, whose log goes to the
 * output and to the file that DEVICE_LOG names (which the logcat stand-in prints); Android's part of
 * starting PBXService when ConfApp binds it is played by Robolectric's real service binding; the
 * launcher activity is launched from its launcher intent;
 * the main looper runs for the given seconds; a PNG of the screen is written to target/app-start.png.
 * <pre>mvn -B -q test -Dtest=AppStart [-Dstart.seconds=5]</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppStart {

    /** The main activity that launch() started. */
    private static ActivityController<? extends Activity> sMain;

    @BeforeClass
    public static void startHost() throws Exception {
        // The device's log: to the output, and to the file that the logcat stand-in prints (DEVICE_LOG)
        final FileOutputStream deviceLog = new FileOutputStream(System.getenv("DEVICE_LOG"));
        ShadowLog.stream = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                System.out.write(b, off, len);
                deviceLog.write(b, off, len);
            }
        }, true);
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("robolectric.bindRealServices", "true");
        StubServer.shared();
    }

    /**
     * Puts one network (ONVIF) camera on the LAN: the SIP stand-in's discovery finds the camera whose service
     * the stand-in server plays (system property beldavio.onvif.cameras). Call before launch().
     */
    public static void withNetworkCamera() throws IOException {
        System.setProperty("beldavio.onvif.cameras", StubServer.shared().getCameraServiceUrl());
    }

    /** Launches the activity that the launcher intent of the app names, as the TV launcher does. */
    public static Activity launch() throws Exception {
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, camera);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        sMain = Robolectric.buildActivity(activity, intent).setup();
        return sMain.get();
    }

    /** A call from the number comes in and Android brings the main activity up with it; returns its call id. */
    public static int ring(String number) throws Exception {
        int callId = pjsua_appJNI.incomingCall(number, 1, null);
        await("the incoming call", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        deliverStartedActivity();
        return callId;
    }

    /**
     * Android's part when the app starts its singleTask main activity while that runs (an incoming call,
     * a login on LoginActivity): the intent goes to the running activity's onNewIntent. Returns the intent.
     */
    public static Intent deliverStartedActivity() throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !sMain.get().getClass().getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the main activity was not started: " + intent);
        }
        sMain.newIntent(intent);
        run(300);
        return intent;
    }

    /** Runs the main looper for the given time, its clock kept with the threads of the app. */
    public static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until the condition holds (the app's threads answer meanwhile), for at most 15 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); run(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /**
     * Logs in on the login page that the start opens, as a user does (Change account, the two fields,
     * Complete), and runs the looper until the login has closed the page.
     */
    public static void logIn(Activity activity, String account, String password) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.menu_pager);
        await("the login page", () -> pager.getAdapter() != null && activity.findViewById(R.id.layout_btn) != null);
        activity.findViewById(R.id.layout_btn).performClick();
        run(500);
        ((EditText) activity.findViewById(R.id.pbx_settings_account_account_editText)).setText(account);
        ((EditText) activity.findViewById(R.id.pbx_settings_password_editText)).setText(password);
        activity.findViewById(R.id.setting_account_complete_btn).performClick();
        await("the login", () -> pager.getAdapter() == null);
    }

    /** A key of the TV remote, pressed and released, then the looper runs for a moment. */
    public static void press(Activity activity, int keyCode) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(300);
    }

    /** Moves the open menu to its page of the given class, as the remote's arrows do, and returns that page. */
    public static <T extends Fragment> T showPage(Activity activity, Class<T> page) throws InterruptedException {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.menu_pager);
        MenuAdapter adapter = (MenuAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (page.isInstance(adapter.getItem(i))) {
                pager.setCurrentItem(i, false);
                run(300);
                return page.cast(adapter.getItem(i));
            }
        }
        throw new AssertionError("no page " + page.getSimpleName() + " in " + adapter.getClass().getSimpleName());
    }

    /** More → Settings: opens the page of the given row (e.g. R.id.setting_about). */
    public static void openSetting(Activity activity, int row) throws InterruptedException {
        press(activity, KeyEvent.KEYCODE_F4);
        activity.findViewById(row).performClick();
        run(500);
    }

    /** Call → Dialpad: the number in its field, then the call button (button_call_audio or button_call_video). */
    public static void dial(Activity activity, String number, int callButton) throws InterruptedException {
        press(activity, KeyEvent.KEYCODE_F1);
        showPage(activity, CallDialpadFragment.class);
        ((EditText) activity.findViewById(R.id.digits_edit_text)).setText(number);
        activity.findViewById(callButton).performClick();
        run(300);
    }

    /** Clicks the confirm button of the alert that is shown last. */
    public static void confirm() throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        run(500);
    }

    /**
     * A SIP message from another party reaches this device: the native stack's report of it, through
     * PBXService.notifyStart, as the SIP stand-in makes it.
     */
    public static void receiveMessage(String fromNumber, String body) throws InterruptedException {
        PBXProxy.getInstance().getService().notifyStart("onMessage", "sip:" + fromNumber + "@sip.lakeside.test",
                "sip:" + AppVariables.getCurrentEasiioId() + "@sip.lakeside.test", null, "text/plain", body, null, null, null);
        run(500);
    }

    /** The code that the monitor-call page gives a phone (in its QR code) to bind with; the page keeps it in the preferences. */
    public static String bindCode(Activity activity) {
        return activity.getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE)
                .getString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_RANDOM_CODE", null);
    }

    /**
     * Android's part when the activity has asked for another one: starts the one asked for last and,
     * when that one finishes, hands its result back to the activity.
     */
    public static Activity startRequested(Activity activity) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(type, request.intent).setup().get();
        if (started.isFinishing()) {
            shadowOf(activity).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        }
        run(300);
        return started;
    }

    @Test
    public void start() throws Exception {
        withNetworkCamera();
        Activity activity = launch();
        run(TimeUnit.SECONDS.toMillis(Long.getLong("start.seconds", 5)));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /** A device never calls Application.onTerminate (where ConfApp ends the process): leave the app running. */
    public static void keepProcess() {
        RuntimeEnvironment.application = null;
    }

    @After
    public void end() {
        keepProcess();
    }
}
