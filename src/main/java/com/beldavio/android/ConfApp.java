/*
 * Acts as the application object for each process of the app and decides by process name how much
 * to start. It is also the PBX callback target for the main process. In the app process, onCreate
 * sets up the database, the base application, the PBX service connection, a shared request queue,
 * log capture and a broadcast receiver. That receiver's onReceive unpacks each PBX action into the
 * matching callback method below. Static fields hold per-process call state (calling, BFCP
 * running, network camera id, relogin) that other code reads and writes through static accessors.
 * on_conference_invite must arrive before on_incoming_call for the invite details to reach the
 * call screen.
 */
package com.beldavio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanvazo.pbx.IPBXCallback;
import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.listener.ServiceConnectStateChangeListener;
import com.lanvazo.pbx.media.AudioState;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.lanvazo.pbx.utils.BroadcastUtils;
import com.beldavio.android.event.ServiceConnectedEvent;
import com.beldavio.android.job.IncomingCallPopJob;
import com.beldavio.android.logs.LogcatFileManager;
import com.beldavio.android.utils.ProcessUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.xmxgame.pay.TVPayment;

import java.util.Map;

public class ConfApp extends PBXApplication implements ServiceConnectStateChangeListener, IPBXCallback {
    private final static String TAG_PREFIX = "[ExampleVideo]";
    /**
     * TAG_PREFIX is a compile-time constant, so calling getTagPrefix during static initialization
     * already returns it, giving a tag such as "[ExampleVideo]ConfApp"; CrashHandler builds its
     * tag the same way.
     */
    private final static String TAG = getTagPrefix() + ConfApp.class.getSimpleName();
    private final static String NAME = ConfApp.class.getName();

    private static RequestQueue mRequestQueue;

    public static String getTagPrefix() {
        return TAG_PREFIX;
    }

    /**
     * Opens a preferences handle on every call through the static context, so it throws
     * NullPointerException if getContext() still returns null.
     */
    public static SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * These static flags live per process: the app and daemon processes each hold their own
     * copies, so a value set in one is not seen in the other.
     */
    private static boolean sIsCalling = false;

    /**
     * Set only by on_bfcp_response on a hello reply, and cleared when setIsCalling(false) ends the
     * call.
     */
    private static boolean sIsBfcpRunning = false;

    /**
     * Zero means no network camera is selected; setIsCalling(false) resets it to zero.
     */
    private static int sNetCameraId = 0;

    /**
     * Pending conference-invite flag and text, written by on_conference_invite and read, then
     * cleared, by the next on_incoming_call.
     */
    private boolean isConfInvite;
    private String mConfMessageContent;

    public static boolean isRelogin() {
        return sIsRelogin;
    }

    public static void setRelogin(boolean relogin) {
        sIsRelogin = relogin;
    }

    private static boolean sIsRelogin = false;

    private static final int PROCESS_TYPE_OTHER = 0;
    private static final int PROCESS_TYPE_APP = 1;
    private static final int PROCESS_TYPE_DAEMON = 2;
    /**
     * Stays PROCESS_TYPE_OTHER when the process name is empty or matches neither configured
     * suffix; onTerminate uses it to decide what to tear down.
     */
    private int mProcessType = PROCESS_TYPE_OTHER;

    public static final int CONF_TYPE_JOIN = 2;
    public static final int CONF_TYPE_CREATE = 1;
    /**
     * Holds -1 until some caller assigns CONF_TYPE_CREATE (1) or CONF_TYPE_JOIN (2).
     */
    public static int CONF_TYPE = -1;

    public static int updateCount;

    public static boolean isInConference = false;

    public static Map<String, Integer> mParamMap;


    @Override
    public void onCreate() {
        // The process name picks the branch below; a null or empty name skips all initialization,
        // including super.onCreate.
        String curProcessName = ProcessUtils.getCurProcessName(this);
        LogUtil.i(TAG, "onCreate", curProcessName);
        // Installed before the process check, so in every process an uncaught exception is logged
        // and the process is killed by CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true);
        String packageName = getResources().getString(R.string.process_app_name);
        String daemonProcessName = getResources().getString(R.string.process_daemon_name);
        if (!TextUtils.isEmpty(curProcessName)) {
            // The app-name suffix is tested first, so a process name ending with both configured
            // suffixes is treated as the app process.
            if (curProcessName.endsWith(packageName)) {
                mProcessType = PROCESS_TYPE_APP;
                ActiveAndroid.initialize(this);
                // Only the app process runs the base class onCreate; the daemon branch merely
                // records its type.
                super.onCreate();
                TVPayment.init(this);
                PBXProxy.getInstance().initServiceConnect(this);
                // Created here for the app process; getQueue builds one lazily for processes that
                // skip this branch.
                mRequestQueue = Volley.newRequestQueue(getContext());
                LogcatFileManager.getInstance().start();

                mPBXCallbackReceiver = new PBXCallbackReceiver();
                // The registerReceiver overload that takes RECEIVER_NOT_EXPORTED exists only from
                // API 33, so older versions use the two-argument call without an export flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(mPBXCallbackReceiver, BroadcastUtils.getPBXCallbackFilter(), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(mPBXCallbackReceiver, BroadcastUtils.getPBXCallbackFilter());
                }
            } else if (curProcessName.endsWith(daemonProcessName)) {
                mProcessType = PROCESS_TYPE_DAEMON;
            }
        }

    }

    @Override
    public void onTerminate() {
        // Teardown mirrors onCreate: only the app process owns the log manager, receiver and
        // database, so only it releases them before exiting; the daemon just exits and other
        // processes do nothing.
        if (mProcessType == PROCESS_TYPE_APP) {
            LogUtil.w(TAG, "onTerminate: " + getProcessTypeAsString());
            LogcatFileManager.getInstance().stop();

            if (mPBXCallbackReceiver != null) {
                unregisterReceiver(mPBXCallbackReceiver);
            }
            ActiveAndroid.dispose();
            super.onTerminate();
            System.exit(0);
        } else if (mProcessType == PROCESS_TYPE_DAEMON) {
            System.exit(0);
        }
    }

    public static Context getContext() {
        return sApplicationContext;
    }

    public static RequestQueue getQueue() {
        // Lazily creates the queue, for example when called in the daemon process, where onCreate
        // never built one.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getContext());
        }
        return mRequestQueue;
    }

    public static boolean isCalling() {
        return sIsCalling;
    }

    /**
     * Passing false also resets the BFCP flag to false and the camera id to 0, so the next call
     * starts clean; passing true changes only the calling flag.
     */
    public static void setIsCalling(boolean isCalling) {
        sIsCalling = isCalling;
        if (!isCalling) {
            sIsBfcpRunning = false;
            sNetCameraId = 0;
        }
    }

    public static int getNetCameraId() {
        return sNetCameraId;
    }

    public static void setNetCameraId(int netCameraId) {
        sNetCameraId = netCameraId;
    }

    public static boolean isBfcpRunning() {
        return sIsBfcpRunning;
    }

    @Override
    public void on_service_connect_state_change(int state) {
        LogUtil.w(TAG, "on_service_connect_state_change, state = " + state);
        // Only state 1 posts a ServiceConnectedEvent through PBXProxy; every other state is only
        // logged.
        if (state == 1) {
            PBXProxy.getInstance().postEvent(new ServiceConnectedEvent());
        }
    }

    @Override
    public void on_pjsip_init_result(boolean isSuccess, int resultCode, String resultMsg) {
        LogUtil.w(TAG, "on_pjsip_init_result, "
                + " isSuccess = " + isSuccess
                + ", resultCode = " + resultCode
                + ", resultMsg = " + resultMsg);
    }


    @Override
    public void on_audio_route_changed(AudioState audioState) {
        LogUtil.w(TAG, "on_audio_route_changed, "
                + " audioState = " + audioState.toString());
    }

    @Override
    public void network_state_changed(NetworkInfo.State newState) {
        LogUtil.w(TAG, "network_state_changed, "
                + " newState = " + newState.toString());
    }

    @Override
    public void user_wake_up() {
        LogUtil.w(TAG, "user_wake_up");
    }

    /**
     * Builds the call-screen intent from the callback values and any pending invite, starts it,
     * then queues a popup job for the caller.
     */
    @Override
    public void on_incoming_call(int callId, String contact, int hasVideo) {
        try {
            LogUtil.w(TAG, "on_incoming_call, "
                    + "callId = " + callId
                    + ", contact = " + contact
                    + ", hasVideo = " + hasVideo);

            Intent callIntent = new Intent(this, BeldaVioActivity.class);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra("com.beldavio.android.extra.EXTRA_IS_INCOMING_CALL", true);
            callIntent.putExtra("com.beldavio.android.extra.EXTRA_CONF_ID", callId);
            callIntent.putExtra("com.beldavio.android.extra.EXTRA_INCOMING_CALL_CONTACT", contact);
            callIntent.putExtra("com.beldavio.android.extra.EXTRA_INCOMING_CALL_HAS_VIDEO", hasVideo);
            // Invite extras are attached only when the invite flag is set, its content is non-null
            // and the contact contains the fixed marker text; a pending invite followed by a call
            // from another contact drops the invite data. With a null contact and a pending
            // invite, contains throws and the catch below logs it.
            if (isConfInvite && mConfMessageContent != null && contact.contains("Example Vendor")) {
                callIntent.putExtra("com.beldavio.android.extra.EXTRA_INCOMING_FROM_CONF_INVITE", isConfInvite);
                callIntent.putExtra("com.beldavio.android.extra.EXTRA_INCOMING_FROM_CONF_MESSAGE", mConfMessageContent);
            }
            // Cleared whether or not it was used, so a stale invite cannot attach to a later call.
            isConfInvite = false;
            mConfMessageContent = null;
            startActivity(callIntent);

            // The job receives the user part that UserInfoUtil extracts from the contact URI.
            getJobManager().addJob(new IncomingCallPopJob().setEasiioId(UserInfoUtil.getUserFromContactUri(contact)));
        } catch (Throwable throwable) {
            LogUtil.w(TAG, NAME, "on_incoming_call, "
                    + "callId = " + callId
                    + ", contact = " + contact
                    + ", hasVideo = " + hasVideo + " error", throwable);
        }
    }

    @Override
    public void on_make_call_completed() {
        LogUtil.w(TAG, "on_make_call_completed");
    }

    @Override
    public void on_bfcp_message(String message) {
    }

    @Override
    public void on_bfcp_response(String response) {
        LogUtil.w(TAG, "on_bfcp_response, response = " + response);
        // The constant-first equals lets a null response simply not match; any other response
        // leaves the flag unchanged.
        if ("Hello".equals(response) || "HelloAck".equals(response)) {
            sIsBfcpRunning = true;
        }
    }

    @Override
    public void on_conference_invite(boolean isConfInvite, String content) {
        LogUtil.w(TAG, "on_conference_invite;");
        this.isConfInvite = isConfInvite;
        this.mConfMessageContent = content;
    }

    /**
     * Turns each PBX broadcast into a direct call on the enclosing application's callback; a null
     * intent or an unknown action is ignored.
     */
    private class PBXCallbackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.lanvazo.pbx.action.ACTION_ON_PJSIP_INIT_RESULT".equals(intent.getAction())) {
                    // Missing extras fall back to false, 0 or null rather than failing.
                    boolean isSuccess = intent.getBooleanExtra("com.lanvazo.pbx.extra.EXTRA_ON_PJSIP_INIT_RESULT_IS_SUCCESS", false);
                    int resultCode = intent.getIntExtra("com.lanvazo.pbx.extra.EXTRA_ON_PJSIP_INIT_RESULT_RESULT_CODE", 0);
                    String resultMsg = intent.getStringExtra("com.lanvazo.pbx.extra.EXTRA_ON_PJSIP_INIT_RESULT_RESULT_MSG");
                    on_pjsip_init_result(isSuccess, resultCode, resultMsg);

                } else if ("com.lanvazo.pbx.action.ACTION_ON_AUDIO_ROUTE_CHANGED".equals(intent.getAction())) {
                    // Read as a generic extra and cast, so a value of another type throws
                    // ClassCastException.
                    AudioState audioState = (AudioState) intent.getExtras().get("com.lanvazo.pbx.extra.EXTRA_ON_AUDIO_ROUTE_CHANGED_AUDIO_STATE");
                    on_audio_route_changed(audioState);

                } else if ("com.lanvazo.pbx.action.ACTION_NETWORK_STATE_CHANGED".equals(intent.getAction())) {
                    NetworkInfo.State newState = (NetworkInfo.State) intent.getExtras().get("com.lanvazo.pbx.extra.EXTRA_NETWORK_STATE_CHANGED_NEW_STATE");
                    network_state_changed(newState);

                } else if ("com.lanvazo.pbx.action.ACTION_USER_WAKE_UP".equals(intent.getAction())) {
                    user_wake_up();

                } else if ("com.lanvazo.pbx.action.ACTION_ON_INCOMING_CALL".equals(intent.getAction())) {
                    // A missing call id and a missing video flag both become 0.
                    int callId = intent.getIntExtra("com.lanvazo.pbx.extra.EXTRA_ON_INCOMING_CALL_CALL_ID", 0);
                    String contact = intent.getStringExtra("com.lanvazo.pbx.extra.EXTRA_ON_INCOMING_CALL_CONTACT");
                    int hasVideo = intent.getIntExtra("com.lanvazo.pbx.extra.EXTRA_ON_INCOMING_CALL_HAS_VIDEO", 0);
                    on_incoming_call(callId, contact, hasVideo);

                } else if ("com.lanvazo.pbx.action.ACTION_ON_MAKE_CALL_COMPLETED".equals(intent.getAction())) {
                    on_make_call_completed();

                } else if ("com.lanvazo.pbx.action.ACTION_ON_BFCP_MESSAGE".equals(intent.getAction())) {
                    String message = intent.getStringExtra("com.lanvazo.pbx.extra.EXTRA_ON_BFCP_MESSAGE_MESSAGE");
                    on_bfcp_message(message);

                } else if ("com.lanvazo.pbx.action.ACTION_ON_BFCP_RESPONSE".equals(intent.getAction())) {
                    String response = intent.getStringExtra("com.lanvazo.pbx.extra.EXTRA_ON_BFCP_RESPONSE_RESPONSE");
                    on_bfcp_response(response);

                } else if ("com.lanvazo.pbx.action.ACTION_ON_CONFERENCE_INVITE".equals(intent.getAction())) {
                    boolean isConfInvite = intent.getBooleanExtra("com.lanvazo.pbx.extra.EXTRA_ON_CONFERENCE_INVITE_IS_CONFERENCE", false);
                    String content = intent.getStringExtra("com.lanvazo.pbx.extra.EXTRA_ON_CONFERENCE_INVITE_CONTENT");
                    on_conference_invite(isConfInvite, content);
                }
            }
        }
    }

    /**
     * Assigned only in the app-process branch of onCreate and null elsewhere, which onTerminate
     * checks before unregistering.
     */
    private PBXCallbackReceiver mPBXCallbackReceiver;
}
