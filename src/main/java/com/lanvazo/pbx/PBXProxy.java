/*
 * A single process-wide object binds to PBXService and forwards call, media, video, device,
 * messaging and preference requests either to the bound service or to static members of PBXService
 * and PjCamera. The constructor starts the first bind through onReconnectAttempt. The
 * ServiceConnection callbacks then set mService and move mServiceConnectionState between
 * CONNECTING, CONNECTED, RECONNECTING and SHUTDOWN, and each failure schedules another bind
 * through mInternalHandler after one second. Every state change goes synchronously to the
 * registered listener and, on the CommandProcessor thread, to weakly held SIProxyClient objects.
 * sLock guards the singleton and all connection fields, and destroy moves to SHUTDOWN, which stops
 * reconnect attempts and new client registration.
 */
package com.lanvazo.pbx;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;

import com.lanvazo.pbx.bean.SipInfo;
import com.lanvazo.pbx.constant.CameraType;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.LONG;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.constant.STRING_SET;
import com.lanvazo.pbx.domain.DomainBean;
import com.lanvazo.pbx.execution.CommandProcessor;
import com.lanvazo.pbx.execution.ExecutionWakeLock;
import com.lanvazo.pbx.job.AutoTestCallJob;
import com.lanvazo.pbx.listener.ServiceConnectStateChangeListener;
import com.lanvazo.pbx.media.AudioState;
import com.lanvazo.pbx.media.EasiioMediaManager;
import com.lanvazo.pbx.message.MessagesUtils;
import com.lanvazo.pbx.user.SipCodec;
import com.lanvazo.pbx.user.UserBean;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.pjsip.PjCamera;

public class PBXProxy {

    /**
     * The constructor appends the process id and a closing parenthesis to this prefix to build
     * TAG; for pid 1234 the tag becomes "SIProxy(1234)".
     */
    private static final String LTAG_PREFIX = "SIProxy(";
    /**
     * The only message code mInternalHandler handles. Every path that schedules it first removes
     * pending copies, so at most one rebind from those paths waits in the queue.
     */
    private static final int INT_CMD_RECONNECT = 0;
    /**
     * After a failed bindService, once mLastReconnectionsAttempts exceeds 15, no further retry is
     * scheduled.
     */
    private static final int MAX_RE_CONECTIONS_ATTEMPTS = 15;
    /**
     * Integer division gives 15 / 2 = 7. Because onReconnectAttempt compares with equality,
     * PBXApplication.tryToKillSIPService runs once per run of failures, on the seventh consecutive
     * failed bind.
     */
    private static final int RE_CONECTIONS_ATTEMPTS_WHEN_TRY_TO_KILL_SERVICE = MAX_RE_CONECTIONS_ATTEMPTS / 2;

    /**
     * Delay before each scheduled rebind: 1 * 1000 = 1000 ms.
     */
    private static final long RE_CONECTION_TIMEOUT_IN_MS = 1 * 1_000;
    /**
     * Time limits passed to CommandProcessor.Command for the client notification command; the
     * total limit works out to 2000 ms.
     */
    private static final long MAX_TIME_FOR_COMMAND_EXECUTION = 1 * 1_000;
    private static final long MAX_TIME_FOR_COMMAND_TOTAL_EXECUTION = MAX_TIME_FOR_COMMAND_EXECUTION * 2;


    /**
     * Values of mServiceConnectionState. The field starts at CONNECTING, and
     * getServiceConnectionStateAsString reports any value other than 0, 1 or 2 as "SHUTDOWN".
     */
    public static final int CONNECTING = 0;
    public static final int CONNECTED = 1;
    public static final int RECONNECTING = 2;
    public static final int SHUTDOWN = 3;

    /**
     * Process id recorded when the singleton was created. ensureBindingStarted compares it with
     * the current pid to discard an instance recorded under a different pid.
     */
    private static int m_PID = 0;

    /**
     * Guards sInstance, m_PID, mServiceConnectionState writes, mBound, mService, mClients and the
     * reconnect counters.
     */
    private final static Object sLock = new Object();
    private static PBXProxy sInstance = null;

    private EventBus mEventBus;
    private Timer mTimer;

    /**
     * Static, so it is shared by every instance. The constructor creates it once, and only the
     * "SHUTDOWN" command queued by destroy(true) sets it back to null.
     */
    private static CommandProcessor mCommandProcessor = null;

    /**
     * Snapshot filled under sLock by getService(SIProxyClient): serviceHandle is set only when the
     * state was CONNECTED, and clientAdded reports whether the caller was registered.
     */
    public static class ServiceRequest {
        public ServiceRequest() {
            serviceHandle = null;
            clientAdded = false;
            servicePID = 0;
        }
        public int serviceState;
        public PBXService serviceHandle;
        public boolean clientAdded;
        public int servicePID;
    };

    /**
     * Wraps one partial wake lock that is not reference counted and does its own counting. The
     * lock is taken on the first successful acquire and given up only when the count returns to
     * zero or releaseAll runs.
     */
    private class SIPProxyWakeLock implements ExecutionWakeLock {

        private static final String LOG_TAG = "[EXAMPLE]SIProxyWakeLock";
        private static final int MAX_ACQUIRES_WHEN_WARN = 5;

        /**
         * Guards mCounter and mPartialWakeLock.
         */
        private Object _lock = new Object();

        /**
         * Number of acquires that succeeded and have not yet been released.
         */
        private long mCounter;
        private PowerManager mPowerManager;
        private PowerManager.WakeLock mPartialWakeLock;

        public SIPProxyWakeLock(PowerManager powerManager) {
            mPowerManager = powerManager;
        }

        @Override
        public void acquire(String where) {
            synchronized (_lock) {
                try {
                    // The wake lock is created on first use. setReferenceCounted(false) makes a
                    // single release() free it however many acquire() calls ran, so mCounter
                    // decides when that release happens.
                    if (mPartialWakeLock == null)
                    {
                        mPartialWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Sample VoIP Proxy");
                        mPartialWakeLock.setReferenceCounted(false);
                    }
                } catch (Throwable e) {
                    LogUtil.w(LOG_TAG, " acquire:newWakeLock:exception:" + e.toString());
                    // If creation fails the method returns before counting, so this call does not
                    // count as a holder.
                    return;
                }
                try {
                    // The isHeld check keeps repeated acquires from reacquiring a lock that is
                    // already held.
                    if (!mPartialWakeLock.isHeld()) {
                        mPartialWakeLock.acquire();
                    }
                } catch (Throwable e) {
                    LogUtil.w(LOG_TAG, " acquire:acquire:exception:" + e.toString());
                    return;
                }
                // The count rises only after the lock is known to be held.
                ++mCounter;
            }
            // Warns about nesting depth; the fifth outstanding acquire logs "limit:5", and every
            // later one logs again.
            if (mCounter >= MAX_ACQUIRES_WHEN_WARN) {
                LogUtil.w(LOG_TAG, " acquire:limit:" + mCounter);
            }
        }

        @Override
        public void release(String where) {
            synchronized (_lock) {
                // Decrements first. A release with no matching acquire would go negative and is
                // clamped back to zero.
                --mCounter;
                if (mCounter < 0) {
                    LogUtil.w(LOG_TAG, " relase:negative counter:");
                    mCounter = 0;
                }
                try {
                    // The lock is freed only by the last holder. With a count of 2, one release
                    // leaves 1 and the lock stays held; the next release reaches 0 and frees it.
                    if (mCounter == 0 && mPartialWakeLock != null) {
                        if (mPartialWakeLock.isHeld()) {
                            mPartialWakeLock.release();
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.w(LOG_TAG, " release:release:exception:" + e.toString());
                    return;
                }
            }
        }

        @Override
        public void releaseAll() {
            synchronized (_lock) {
                if (mCounter > 0) {
                    LogUtil.d(LOG_TAG, " releaseAll:counter is " + mCounter);
                }
                mCounter = 0;

                try {
                    if (mPartialWakeLock != null) {
                        if (mPartialWakeLock.isHeld()) {
                            mPartialWakeLock.release();
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.w(LOG_TAG, " releaseAll:release:exception:" + e.toString());
                }
            }
        }

        /**
         * Returns false when the lock was never created or the query throws.
         */
        @Override
        public boolean isHeld() {
            synchronized (_lock) {
                try {
                    if (mPartialWakeLock == null) {
                        return false;
                    }
                    return mPartialWakeLock.isHeld();
                }
                catch (Throwable t) {
                    return false;
                }
            }
        }

    }
    /**
     * Static, so it outlives a destroyed instance; each new instance resets it with releaseAll
     * instead of creating another.
     */
    private static SIPProxyWakeLock mWakeLock = null;

    /**
     * Weak references mean registration does not keep a client alive. Cleared entries are pruned
     * by cleanupAndGetActiveClients and removeClient, which both replace the vector.
     */
    private Vector<WeakReference<SIProxyClient>> mClients = new Vector<>();

    /**
     * Volatile so isPBXServiceConnected and getServiceConnectionState can read it without sLock;
     * all writes happen inside sLock.
     */
    private volatile int mServiceConnectionState = CONNECTING;

    /**
     * Called synchronously, with sLock held, from notifyOnServiceConnectionStateChange with the
     * new state, including SHUTDOWN.
     */
    private ServiceConnectStateChangeListener mServiceConnectStateChangeListener;

    /**
     * Static and rewritten by every constructor, so log lines from static methods carry the pid of
     * the latest instance.
     */
    private static String TAG = LTAG_PREFIX;

    /**
     * Supplies the context used for binding, unbinding and the power service.
     */
    public Context getPBXContext() {
        return PBXApplication.getContextEasiio();
    }

    /**
     * Subscribers are registered on the private bus from getEventBus, not the default EventBus, so
     * only events posted through postEvent or postEventDelay reach them.
     */
    public void registerSubscriber(Object subscriber) {
        if (subscriber != null) {
            getEventBus().register(subscriber);
        }
    }

    public void unregisterSubscriber(Object subscriber) {
        if (subscriber != null) {
            getEventBus().unregister(subscriber);
        }
    }

    public void postEvent(Object event) {
        postEventDelay(event, 0);
    }

    /**
     * A delay below 1 ms, such as 0 or any negative value, posts at once on the calling thread. A
     * delay of 500 posts from the Timer thread half a second later. A null event is dropped.
     */
    public void postEventDelay(final Object event, long delay) {
        if (event != null) {
            if (delay < 1) {
                getEventBus().post(event);
            }
            else {
                getTimer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getEventBus().post(event);
                    }
                }, delay);
            }
        }
    }

    /**
     * Built on first use; register, unregister and post all go through this one bus.
     */
    private EventBus getEventBus() {
        if (mEventBus == null) {
            mEventBus = EventBus.builder().build();
        }
        return mEventBus;
    }

    /**
     * One Timer thread runs every delayed post in order of due time, so a slow subscriber delays
     * later posts.
     */
    private Timer getTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        return mTimer;
    }

    /**
     * Preference access keyed by enum through PreferenceUtil. The setters are private and are used
     * by the auto-test methods near the end.
     */
    public int getInt(INT name) {
        return PreferenceUtil.getInt(name);
    }

    private void setInt(INT name, int value) {
        PreferenceUtil.setInt(name, value);
    }

    public long getLong(LONG name) {
        return PreferenceUtil.getLong(name);
    }

    private void setLong(LONG name, long value) {
        PreferenceUtil.setLong(name, value);
    }

    public String getString(STRING name) {
        return PreferenceUtil.getString(name);
    }

    private void setString(STRING name, String value) {
        PreferenceUtil.setString(name, value);
    }

    public Set<String> getStringSet(STRING_SET name) {
        return PreferenceUtil.getStringSet(name);
    }

    private void setStringSet(STRING_SET name, Set<String> value) {
        PreferenceUtil.setStringSet(name, value);
    }

    /**
     * Only stores the listener; binding is started by the constructor, not here.
     */
    public void initServiceConnect(ServiceConnectStateChangeListener listener) {
        mServiceConnectStateChangeListener = listener;
    }

    /**
     * Static on PBXService, so it takes effect whether or not the service is bound.
     */
    public void setUserAgent(String userAgent) {
        LogUtil.i(TAG, "setUserAgent...userAgent = " + userAgent);
        PBXService.setUserAgent(userAgent);
    }

    /**
     * Needs a bound service, and the current time must still be below PJSIP.TIME_OUT. Past that
     * time the call does nothing and logs nothing beyond the first line. Unlike initAccount,
     * stored SIP info is cleared before login starts.
     */
    public void loginAccount(String account, String password) {
        LogUtil.i(TAG, "loginAccount, account = " + account);
        if (getService() == null) {
            LogUtil.e(TAG, "loginAccount, Service is null.");
        }
        else if (System.currentTimeMillis() < PJSIP.TIME_OUT) {
            PbxVariables.clearSipInfo();
            getService().startLogin(account, password);
        }
    }

    public void initAccount(String account, String password) {
        LogUtil.i(TAG, "initAccount, account = " + account);
        if (getService() == null) {
            LogUtil.e(TAG, "initAccount, Service is null.");
        }
        else if (System.currentTimeMillis() < PJSIP.TIME_OUT) {
            getService().startLogin(account, password);
        }
    }

    /**
     * Packs the arguments into a SipInfo with one proxy entry (slot 1) and hands it with the codec
     * list to the service, under the same time gate as login.
     */
    public void initSetup(String authid, String password, String phone, String domain, String host, String transport, String port, List<SipCodec> codecList) {
        LogUtil.i(TAG, "initSetup");
        if (getService() == null) {
            LogUtil.e(TAG, "initSetup, Service is null.");
        }
        else if (System.currentTimeMillis() < PJSIP.TIME_OUT) {
            SipInfo sipInfo = new SipInfo();
            sipInfo.sip_authid = authid;
            sipInfo.sip_password = password;
            sipInfo.sip_phone = phone;
            sipInfo.sip_realm = domain;
            sipInfo.sip_proxies_host1 = host;
            sipInfo.sip_proxies_transport1 = transport;
            sipInfo.sip_proxies_port1 = port;
            getService().initSetup(sipInfo, codecList);
        }
    }

    /**
     * Default codecs: SILK with priority "220" and OPUS with priority "240".
     */
    public void initSetup(String authid, String password, String phone, String domain, String host, String transport, String port) {
        LogUtil.i(TAG, "initSetup default codec");
        List<SipCodec> codecList = new ArrayList<>();
        codecList.add(new SipCodec("SILK", "220"));
        codecList.add(new SipCodec("OPUS", "240"));
        initSetup(authid, password, phone, domain, host, transport, port, codecList);
    }

    /**
     * Reuses the codec list currently stored on PBXService, and does nothing when no service is
     * bound. Unlike initSetup, refreshing has no PJSIP.TIME_OUT gate.
     */
    public void refreshSetup(String authid, String password, String phone, String domain, String host, String transport, String port) {
        LogUtil.i(TAG, "refreshSetup default codec");
        if (getService() != null) {
            List<SipCodec> codecList = PBXService.getCurrentSipCodecList();
            refreshSetup(authid, password, phone, domain, host, transport, port, codecList);
        }
    }

    public void refreshSetup(String authid, String password, String phone, String domain, String host, String transport, String port, List<SipCodec> codecList) {
        LogUtil.i(TAG, "refreshSetup default codec");
        if (getService() == null) {
            LogUtil.e(TAG, "refreshSetup, Service is null.");
        }
        else {
            SipInfo sipInfo = new SipInfo();
            sipInfo.sip_authid = authid;
            sipInfo.sip_password = password;
            sipInfo.sip_phone = phone;
            sipInfo.sip_realm = domain;
            sipInfo.sip_proxies_host1 = host;
            sipInfo.sip_proxies_transport1 = transport;
            sipInfo.sip_proxies_port1 = port;
            getService().initSetup(sipInfo, codecList);
        }
    }

    public void logout() {
        LogUtil.w(TAG, "logout...");
        if (getService() == null) {
            LogUtil.e(TAG, "logout, Service is null.");
        }
        else {
            getService().startToLogout();
        }
    }

    public void stopStack() {
        LogUtil.w(TAG, "stopStack");
        if (getService() == null) {
            LogUtil.e(TAG, "stopStack, Service is null.");
        }
        else {
            getService().stackStop();
        }
    }

    public void restartStack() {
        LogUtil.w(TAG, "restartStack");
        // The camera preview is paused even when no service is bound and the restart itself is
        // skipped.
        pausePreview();
        if (getService() == null) {
            LogUtil.e(TAG, "restartStack, Service is null.");
        }
        else {
            getService().restartStack(false);
        }
    }

    public void restartPJSIPSetup() {
        LogUtil.w(TAG, "restartPJSIPSetup");
        if (getService() == null) {
            LogUtil.e(TAG, "restartPJSIPSetup, Service is null.");
        }
        else {
            getService().restartPJSIPSetup();
        }
    }

    public void restartPJSIPAllSetup() {
        LogUtil.w(TAG, "restartPJSIPAllSetup");
        if (getService() == null) {
            LogUtil.e(TAG, "restartPJSIPAllSetup, Service is null.");
        }
        else {
            getService().restartPJSIPAllSetup();
        }
    }

    /**
     * 刷新pjsip注册状态
     */
    public void refreshPjsipRegisterState() {
        // Refreshes registration by calling the service's keep-alive routine.
        LogUtil.i(TAG, "refreshPjsipRegisterState");
        if (getService() == null) {
            LogUtil.e(TAG, "refreshPjsipRegisterState, Service is null.");
        }
        else {
            getService().keepAliveFunction();
        }
    }

    /**
     * Reports false both when the service is unbound and when the service says it is not
     * connected.
     */
    public boolean isPJSIPConnected() {
        boolean isConnected = false;
        if (getService() == null) {
            LogUtil.e(TAG, "isPJSIPConnected, Service is null.");
        }
        else {
            isConnected = getService().isConnected();
        }
        return isConnected;
    }

    /**
     * Reflects only the binding to PBXService, not SIP registration; use isPJSIPConnected for the
     * latter.
     */
    public boolean isPBXServiceConnected() {
        return (mServiceConnectionState == CONNECTED);
    }

    /**
     * The call-control methods from here on dereference getService() directly, so callers must
     * first make sure isPBXServiceConnected() is true, because getService() returns null in every
     * other state.
     */
    public void makeCall(String callNumber, int hasVideo, int nat) {
        LogUtil.i(TAG, "makeCall", "callNumber: " + callNumber, "hasVideo: " + hasVideo, "nat: " + nat);
        getService().makeCall(callNumber, hasVideo, nat);
    }

    public void makeCallWithHeader(String callNumber, String headerName, String headerValue, int hasVideo, int nat) {
        LogUtil.i(TAG, "makeCallWithHeader", "callNumber: " + callNumber, "headerName: " + headerName, "headerValue: " + headerValue, "hasVideo: " + hasVideo, "nat: " + nat);
        getService().makeCallWithHeader(callNumber, headerName, headerValue, hasVideo, nat);
    }

    /**
     * The delay is passed through unchanged to answercall.
     */
    public void doAnswer(int callId, long delay, int hasVideo) {
        LogUtil.i(TAG, "doAnswer callId = " + callId + ", hasVideo = " + hasVideo);
        getService().answercall(callId, delay, hasVideo);
    }

    public void rejectCall(int callId) {
        LogUtil.i(TAG, "reject call callId = " + callId);
        getService().rejectCall(callId);
    }

    public void hangupCall(int callId) {
        LogUtil.i(TAG, "hangup call callId = " + callId);
        getService().hangupCallByCallId(callId);
    }

    public void hangupAllCall() {
        LogUtil.i(TAG, "hangup  all call ");
        getService().hangupAllCall();
    }

    public void holdCall(int callId) {
        LogUtil.i(TAG, "hold call callId = " + callId);
        getService().holdCall(callId);
    }

    public void unholdCall(int callId) {
        LogUtil.i(TAG, "unhold call callId = " + callId);
        getService().unholdCall(callId);
    }

    public void setMute(boolean isMute, int level) {
        LogUtil.i(TAG, "mute call isMute = " + isMute + ", level = " + level);
        getService().muteCall(isMute, level);
    }

    public void toggleSpeaker() {
        LogUtil.i(TAG, "toggleSpeaker...");
        getService().changeSpeakerRoute();
    }

    public void adjustSpeakerLevel(int level) {
        LogUtil.i(TAG, "adjust speaker level, level = " + level);
        getService().adjustSpeakerLevel(level);
    }

    public void adjustMicLevel(int level) {
        LogUtil.i(TAG, "adjust mic level, level = " + level);
        getService().adjustMicLevel(level);
    }

    public void callDtmf(int callId, String number) {
        LogUtil.i(TAG, "call dtmf, callId = " + callId + ", digit = " + number);
        getService().callDtmf(callId, number);
    }

    /**
     * Returns -1 when there is no current call or the call is no longer alive.
     */
    public int getCurrentCallId() {
        LogUtil.i(TAG, "getCurrentCallId ");

        int currentCallId = -1;
        CallInfo callInfo = getService().getCurrentCallInfo();
        if (callInfo != null && callInfo.isAlive()) {
            currentCallId = callInfo.getCallId();
        }
        return currentCallId;
    }

    /**
     * Null when there is no live current call.
     */
    public String getCurrentCallContact() {
        LogUtil.i(TAG, "getCurrentCallContact ");

        String currentCallContact = null;
        CallInfo callInfo = getService().getCurrentCallInfo();
        if (callInfo != null && callInfo.isAlive()) {
            currentCallContact = callInfo.getPartnerContact();
        }
        return currentCallContact;
    }

    /**
     * Unlike the two getters above, this one returns the state even for a call that is no longer
     * alive; it is null only when there is no call info.
     */
    public String getCurrentCallState() {
        LogUtil.i(TAG, "getCurrentCallState ");

        CallInfo callInfo = getService().getCurrentCallInfo();
        return callInfo == null ? null : callInfo.getCallState();
    }

    /**
     * Also tolerates an unbound service and returns null, and hides calls that are not alive.
     */
    public CallInfo getCurrentCallInfo() {
        LogUtil.i(TAG, "getCurrentCallInfo ");
        if (getService() == null) {
            return null;
        }
        CallInfo callInfo = getService().getCurrentCallInfo();
        return callInfo != null && callInfo.isAlive() ? callInfo : null;
    }

    /**
     * Null when EasiioMediaManager has no instance, for example after destroy.
     */
    public AudioState getAudioState() {
        LogUtil.i(TAG, "getAudioState ");
        return EasiioMediaManager.getInstance() == null ? null: EasiioMediaManager.getInstance().getAudioState();
    }

    public void ringtoneStop() {
        LogUtil.i(TAG, "ringtoneStop ");
        getService().RingtoneStop();
    }

    /**
     * The list is stored statically before the service is asked to reapply it, so the service
     * reads the new list.
     */
    public void resetCodec(List<SipCodec> codecList) {
        LogUtil.i(TAG, "resetCodec ");
        PBXService.setCurrentSipCodecList(codecList);
        getService().resetCodec();
    }

    /**
     * The static video codec list is cleared first and each entry is added by name and priority. A
     * null or empty list leaves it empty when setVideoCodec runs.
     */
    public void setVideoCodec(List<SipCodec> codecList) {
        LogUtil.i(TAG, "setVideoCodec ");
        PBXService.clearSipVideoCodecList();
        if (codecList != null && codecList.size() > 0) {
            for (SipCodec codec : codecList) {
                PBXService.setSipVideoCodec(codec.codec, codec.priority);
            }
        }
        getService().setVideoCodec();
    }

    /**
     * Silently ignored when no service is bound.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        LogUtil.d(TAG, "setVideoSurfaceView", surfaceView);
        if (getService() != null) {
            getService().setVideoSurfaceView(surfaceView);
        }
    }

    /**
     * When the IS_AVC_ENABLED preference is 0, the service result is returned. For any other
     * value, such as 1, the service is not touched and 0 is returned. destroyIncomingVideoSurface
     * applies the same check.
     */
    public int setIncomingVideoSurface(Surface surface, int callid) {
        LogUtil.d(TAG, "setIncomingVideoSurface", surface);
        int isAvcEnabled = PreferenceUtil.getInt(INT.IS_AVC_ENABLED);
        return (isAvcEnabled == 0)
                ? getService().setVideoRendererSurface(surface, callid)
                : 0;
    }

    public int destroyIncomingVideoSurface(int callid) {
        LogUtil.d(TAG, "destroyIncomingVideoSurface");
        int isAvcEnabled = PreferenceUtil.getInt(INT.IS_AVC_ENABLED);
        return (isAvcEnabled == 0)
                ? getService().destroyVideoRenderer(callid)
                : 0;
    }

    /**
     * Slides surfaces skip the IS_AVC_ENABLED check and always reach the service.
     */
    public int setIncomingSlidesSurface(Surface surface, int callid) {
        LogUtil.d(TAG, "setIncomingSlidesSurface");
        return getService().setSlidesRendererSurface(surface, callid);
    }

    public int destroyIncomingSlidesSurface(int callid) {
        LogUtil.d(TAG, "destroyIncomingSlidesSurface");
        return getService().destroySlidesRenderer(callid);
    }

    public void startSendVideo(int callId) {
        LogUtil.i(TAG, "startSendVideo ");
        getService().startSendVideo(callId);
    }

    public void stopSendVideo(int callId) {
        LogUtil.i(TAG, "stopSendVideo ");
        getService().stopSendVideo(callId);
    }

    public void switchCamera(int callid, int camera) {
        LogUtil.i(TAG, "switchCamera ");
        getService().switchCamera(callid, camera);
    }

    /**
     * The surface setters store views statically on PBXService, so they work before binding, and
     * the destroy variants just store null. setMainVideoView writes the same slot as this method,
     * and setSlidesVideoView writes the same slot as setSendSlidesSurface.
     */
    public void setSendVideoSurface(SurfaceView view) {
        LogUtil.i(TAG, "setSendVideoSurface ");
        PBXService.setLocalSurfaceView(view);
    }

    public void destroySendVideoSurface() {
        LogUtil.i(TAG, "destroySendVideoSurface ");
        PBXService.setLocalSurfaceView(null);
    }

    public void setSendSlidesSurface(SurfaceView view) {
        LogUtil.i(TAG, "setSendSlidesSurface ");
        PBXService.setLocalSlidesView(view);
    }

    public void destroySendSlidesSurface() {
        LogUtil.i(TAG, "destroySendSlidesSurface ");
        PBXService.setLocalSlidesView(null);
    }

    public void setMainVideoView(SurfaceView view) {
        LogUtil.i(TAG, "setMainVideoView ");
        PBXService.setLocalSurfaceView(view);
    }

    public void destroyMainVideoView() {
        LogUtil.i(TAG, "destroyMainVideoView ");
        PBXService.setLocalSurfaceView(null);
    }

    public void setSlidesVideoView(SurfaceView view) {
        LogUtil.i(TAG, "setSlidesVideoView ");
        PBXService.setLocalSlidesView(view);
    }

    public void destroySlidesVideoView() {
        LogUtil.i(TAG, "destroySlidesVideoView ");
        PBXService.setLocalSlidesView(null);
    }

    /**
     * Read from static PBXService state, so these work without a bound service.
     */
    public UserBean getCurrentUserBean() {
        LogUtil.i(TAG, "getCurrentUserBean");
        return PBXService.getCurrentUserBean();
    }

    public DomainBean getCurrentDomainbean() {
        LogUtil.i(TAG, "getCurrentDomainbean");
        return PBXService.getCurrentDomainBean();
    }

    /**
     * Registration state read statically from PBXService; getPJSIPRegisterStateCodeStr gives its
     * text form.
     */
    public int getPJSIPRegisterStateCode() {
        return PBXService.getPJSIPRegisterState();
    }

    public String getPJSIPRegisterStateCodeStr() {
        return PBXService.getPJSIPRegisterStateStr();
    }

    public void videoSupportP2P(int flag) {
        LogUtil.i(TAG, "videoSupportP2P flag = " + flag);
        getService().videoSupportP2P(flag);
    }

    public void setOpenGlRotation(long degree) {
        LogUtil.i(TAG, "setOpenGlRotation degree = " + degree);
        getService().setOpenGlRotation(degree);
    }

    public void sendUserData(int callId, int type, int seq, int length, String content) {
        LogUtil.i(TAG, "setUserData callid = " + callId + " type = " + type + " seq = " + seq + " length = " + length + " content = " + content);
        getService().sendUserData(callId, type, seq, length, content);
    }

    public void setOpenGlTranslation(float x, float y, float z) {
        LogUtil.i(TAG, "setOpenGlTranslation x = " + x + ", y = " + y + ", z = " + z);
        getService().setOpenGlTranslation(x, y, z);
    }

    public void setCameraRotation(int degree) {
        LogUtil.i(TAG, "setCameraRotation degree = " + degree);
        getService().setCameraRotation(degree);
    }

    public void startSendKeyFrame(int callId) {
        LogUtil.w(TAG, "startSendKeyFrame callId = " + callId);
        getService().startSendKeyFrame(callId);
    }

    public void requestSendKeyFrame(int callId) {
        LogUtil.w(TAG, "requestSendKeyFrame callId = " + callId);
        getService().requestSendKeyFrame(callId);
    }

    public void startSendXmlRequest(int callId, String content) {
        LogUtil.w(TAG, "startSendXmlRequest callId = " + callId + ", xml = " + content);
        getService().StartSendXMLRequest(callId,  content);
    }

    /**
     * The device, stream and BFCP methods below forward straight to the bound service and share
     * the precondition that the state is CONNECTED.
     */
    public int getVideoStreamWidth() {
        return getService().getVideoStreamWidth();
    }

    public int getVideoStreamHeight() {
        return getService().getVideoStreamHeight();
    }

    public int getMicCount() {
        return getService().getMicCount();
    }

    public String getMicName(int index) {
        return getService().getMicName(index);
    }

    public int getSndDeviceCount() {
        return getService().getSndDeviceCount();
    }

    public String getSndDeviceName(int index) {
        return getService().getSndDeviceName(index);
    }

    public int getCameraCount() {
        return getService().getCameraCount();
    }

    public String getCameraName(int index) {
        return getService().getCameraName(index);
    }

    public void setMicAndPlaybackDevice(int micId, int devId) {
        getService().setMicAndPlaybackDevice(micId, devId);
    }

    public void setVideoDevice(int index) {
        getService().setVideoDevice(index);
    }

    public int getVideoDevice() {
        return getService().getVideoDevice();
    }

    public void setSlidesCaptureDevice(int index) {
        getService().setSlidesCaptureDevice(index);
    }

    public int getMicId() {
        return getService().getMicId();
    }

    public int getSndDeviceId() {
        return getService().getSndDeviceId();
    }

    public void setVideoStreamIsEasiio(int isEasiio) {
        getService().setVideoStreamIsEasiio(isEasiio);
    }

    public void setEnabledBfcp(int isEnabled) {
        getService().setEnabledBfcp(isEnabled);
    }

    public void setEnabledBfcpSync(int isEnabled) {
        getService().setEnabledBfcpSync(isEnabled);
    }

    public void sendBfcpCommand(int callId, int command) {
        getService().sendBfcpCommand(callId, command);
    }

    public void setEnableRKVpu(int isEnabled) {
        getService().setEnableRKVpu(isEnabled);
    }

    public void restartBfcpThread() {
        getService().restartBfcpThread();
    }

    /**
     * Logs and does nothing when no service is bound, instead of dereferencing it.
     */
    public void sendMessage(String toNumber, String fromNumber, String type, String bodyContent) {
        LogUtil.w(TAG, "sendMessage toUser = " + toNumber + ", content = " + bodyContent);
        if (getService() == null) {
            LogUtil.e(TAG, "sendMessage, service is null.");
        }
        else {
            getService().sendmessage(toNumber, fromNumber, type, bodyContent);
        }
    }

    public void notifyScreenOrientationChanged(int callId, int type) {
        LogUtil.i(TAG, "notifyScreenOrientationChanged callid = " + callId + ", orientation = " + type);
        getService().notifyScreenOrientationChanged(callId, type);
    }


    //////////////////////////////////////////////////////////////////////////////////

    private boolean mBound = false;

    /**
     * Set in onServiceConnected and cleared on disconnect, in forceUnbind and in destroy. Callers
     * read it only through getService(), which checks state and binding first.
     */
    private PBXService mService = null;
    /**
     * Bind callbacks drive the state machine. A connect moves to CONNECTED, while a disconnect or
     * a null service unbinds and schedules another bind after one second.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtil.d(TAG, "onServiceConnected");
            synchronized (sLock) {
                // If destroy already ran before the bind completed, the new connection is unbound
                // at once and ignored.
                if (mServiceConnectionState == SHUTDOWN) {
                    try {
                        getPBXContext().unbindService(this);
                    } catch (Throwable th) {}
                    return;
                }
                // mBound is set as soon as the system reports a connection, before the binder type
                // is checked.
                mBound = true;
            }

            LogUtil.e(TAG, "onServiceConnected", "service name: " + service.getClass().getName());
            LogUtil.e(TAG, "onServiceConnected", "process name: " + DeviceUtils.getCurrentProcessName());

            // Only a PBXServiceBinder can yield the service object; any other binder leaves the
            // state unchanged, so getService() stays null.
            if (service instanceof PBXServiceBinder) {

                // Get the PBXService instance from the local binder
                PBXServiceBinder binder = (PBXServiceBinder) service;
                PBXService srvc = binder.getService();
                // A binder without a service is unbound and retried after
                // RE_CONECTION_TIMEOUT_IN_MS, without touching the state.
                if (srvc == null) {
                    LogUtil.e(TAG, "onServiceConnected : service interface is null:");
                    forceUnbind();
                    LogUtil.w(TAG, "Attempt to bind SIP service postponed.");
                    mInternalHandler.removeMessages(INT_CMD_RECONNECT);
                    mInternalHandler.sendMessageDelayed(mInternalHandler.obtainMessage(INT_CMD_RECONNECT), RE_CONECTION_TIMEOUT_IN_MS);
                }
                else {
                    // Service, state and binding flag change together under sLock, so getService()
                    // never pairs CONNECTED with an older mService.
                    synchronized (sLock) {
                        mService = srvc;
                        mServiceConnectionState = CONNECTED;
                        mBound = true;
                    }
                    // Runs outside this lock; the method takes sLock itself.
                    notifyOnServiceConnectionStateChange();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (sLock) {
                if (mServiceConnectionState == SHUTDOWN) {
                    return;
                }
            }
            LogUtil.w(TAG, "onServiceDisconnected");
            forceUnbind();
            boolean doNotify = false;
            synchronized (sLock) {
                mService = null;
                mBound = false;
                if (mServiceConnectionState == CONNECTED) {
                    doNotify = true;
                    mServiceConnectionState = RECONNECTING;
                }
            }
            if (doNotify) {
                notifyOnServiceConnectionStateChange();
            }
            LogUtil.w(TAG, "Attempt to bind SIP service postponed.");
            mInternalHandler.removeMessages(INT_CMD_RECONNECT);
            mInternalHandler.sendMessageDelayed(mInternalHandler.obtainMessage(INT_CMD_RECONNECT), RE_CONECTION_TIMEOUT_IN_MS);
        }
    };

    /**
     * Maps the state constants to names; any unknown value reads as "SHUTDOWN".
     */
    public final String getServiceConnectionStateAsString() {
        return (mServiceConnectionState == CONNECTED ? "CONNECTED" : (mServiceConnectionState == RECONNECTING ? "RECONNECTING" : (mServiceConnectionState == CONNECTING ? "CONNECTING" : "SHUTDOWN")));
    }

    /**
     * Null unless the state is CONNECTED and mBound is true. mService is read after the lock is
     * released.
     */
    public final PBXService getService() {
        synchronized (sLock) {
            if (mServiceConnectionState != CONNECTED || !mBound) {
                return null;
            }
        }
        return mService;
    }

    /**
     * Takes one consistent snapshot under sLock. The handle is included only when CONNECTED, a
     * non-null client is registered unless the state is SHUTDOWN, and a null client is allowed
     * here.
     */
    public final ServiceRequest getService(SIProxyClient client) {
        synchronized (sLock) {
            ServiceRequest r = new ServiceRequest();
            r.serviceState = mServiceConnectionState;
            r.servicePID = mLatestServicePID;
            if (mServiceConnectionState == CONNECTED) {
                r.serviceHandle = mService;
            }
            if (mServiceConnectionState != SHUTDOWN) {
                if (client != null) {
                    r.clientAdded = addClient(client);
                }
            }
            return r;
        }
    }

    public final int getServiceConnectionState() {
        return mServiceConnectionState;
    }

    /////////////////////////////////////////////////////////////////////////////

    public final boolean addClient(SIProxyClient client) {
        // Throws on null. The same object is never stored twice, and the method still returns true
        // for a duplicate; it returns false only after SHUTDOWN.
        if (client == null) {
            throw new IllegalArgumentException(TAG + "addClient:null");
        }
        boolean res = true;
        synchronized (sLock) {
            if (mServiceConnectionState != SHUTDOWN) {
                Vector<SIProxyClient> activeClients = cleanupAndGetActiveClients();
                if (!activeClients.contains(client)) {
                    mClients.add(new WeakReference<SIProxyClient>(client));
                }
            } else {
                res = false;
            }
            return res;
        }
    }

    /**
     * Rebuilds the list without this client and without any cleared reference. Null is ignored,
     * and an unknown client leaves the list unchanged apart from pruning.
     */
    public final void removeClient(SIProxyClient client) {
        if (client != null) {
            synchronized (sLock) {
                Vector<WeakReference<SIProxyClient>> newList = new Vector<>();
                for (WeakReference<SIProxyClient> ref : mClients) {
                    SIProxyClient c = ref.get();
                    if (c != null && c != client) {
                        newList.add(new WeakReference<SIProxyClient>(c));
                    }
                }
                mClients = newList;
            }
        }
    }

    /**
     * Creates the instance lazily under sLock and records the pid. Construction also starts the
     * first bind.
     */
    public static final PBXProxy getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                m_PID = android.os.Process.myPid();
                sInstance = new PBXProxy();
            }
            return sInstance;
        }
    }

    /**
     * If an instance exists under another pid, it is destroyed without stopping the command
     * processor and then replaced. In every other case the existing instance is kept.
     */
    public static final void ensureBindingStarted(int source) {
        synchronized (sLock) {
            if (sInstance != null) {
                if (m_PID != android.os.Process.myPid()) {
                    LogUtil.e(TAG, "ensureBindingStarted: Instance exists : PID " + m_PID + "->" + android.os.Process.myPid());
                    sInstance.destroy(false);
                    sInstance = null;
                }
            }
            m_PID = android.os.Process.myPid();
            getInstance();
        }
    }

    /**
     * Order matters here. The wake lock must exist before the CommandProcessor that takes it, and
     * both must exist before onReconnectAttempt, whose notifications may use the processor.
     */
    private PBXProxy() {

        TAG = LTAG_PREFIX + android.os.Process.myPid() + ")";
        if (mWakeLock == null) {
            mWakeLock = new SIPProxyWakeLock((PowerManager)getPBXContext().getSystemService(Context.POWER_SERVICE));
        }
        else {
            mWakeLock.releaseAll();
        }
        if (mCommandProcessor == null) {
            mCommandProcessor = new CommandProcessor(TAG, android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY, mWakeLock);
        }
        // The state is still CONNECTING and mBound is false, so this first attempt always reaches
        // bindService when a context exists.
        onReconnectAttempt();
    }



    /**
     * Handler() with no Looper argument attaches to the Looper of the thread that built this
     * instance, so scheduled rebinds run on that thread.
     */
    private Handler mInternalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case INT_CMD_RECONNECT:
                    {
                        onReconnectAttempt();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Prunes cleared references and returns strong references, so callers can iterate the result
     * without holding sLock and without a client vanishing mid-loop.
     */
    private Vector<SIProxyClient> cleanupAndGetActiveClients() {

        synchronized (sLock) {
            Vector<WeakReference<SIProxyClient>> newList = new Vector<WeakReference<SIProxyClient>>();
            Vector<SIProxyClient> activeClients = new Vector<SIProxyClient>();

            for (WeakReference<SIProxyClient> ref : mClients) {
                SIProxyClient c = ref.get();
                if (c != null) {
                    activeClients.add(c);
                    newList.add(new WeakReference<SIProxyClient>(c));
                }
            }
            mClients = newList;
            return activeClients;
        }
    }

    /**
     * Skipped when SHUTDOWN, CONNECTED or already bound. Each attempt counts toward both counters
     * before bindService. Success resets only the consecutive count. Failure number 7 also tries
     * to kill the service, and failures 1 through 15 each schedule a retry after one second. The
     * 16th failure (16 > 15) stops, giving at most 16 consecutive bind calls.
     */
    private void onReconnectAttempt() {
        synchronized (sLock) {
            if (mServiceConnectionState == SHUTDOWN || mServiceConnectionState == CONNECTED || mBound) {
                return;
            }
        }
        LogUtil.i(TAG, "onRebindAttempt: " + mLastReconnectionsAttempts + "/" + MAX_RE_CONECTIONS_ATTEMPTS + ", total:" + mTotalReconnectionsAttempts);
        Context ctx = getPBXContext();
        // Without a context nothing can bind, so the proxy shuts down and also stops the command
        // processor.
        if (ctx != null) {
            try {
                synchronized (sLock) {
                    mLastReconnectionsAttempts++;
                    mTotalReconnectionsAttempts++;
                }
                if (ctx.bindService(new Intent(ctx, PBXService.class), mConnection, Context.BIND_AUTO_CREATE)) {
                    LogUtil.i(TAG, "ServicePJSIP was bound successfuly");
                    synchronized (sLock) {
                        // A true result only means the request was accepted; the state becomes
                        // CONNECTED later in onServiceConnected.
                        mLastReconnectionsAttempts = 0; // successfully bound !
                    }
                }
                else {
                    LogUtil.e(TAG, "Failed to bind to SIP service");
                    synchronized (sLock) {
                        if (RE_CONECTIONS_ATTEMPTS_WHEN_TRY_TO_KILL_SERVICE == mLastReconnectionsAttempts) {
                            PBXApplication.tryToKillSIPService();
                        }
                        if (mLastReconnectionsAttempts > MAX_RE_CONECTIONS_ATTEMPTS) {
                            LogUtil.e(TAG, "Attempt to bind SIP service exceeded. Terminating...");
                        }
                        else {
                            LogUtil.w(TAG, "Attempt to bind SIP service postponed.");
                            mInternalHandler.removeMessages(INT_CMD_RECONNECT);
                            mInternalHandler.sendMessageDelayed(mInternalHandler.obtainMessage(INT_CMD_RECONNECT), RE_CONECTION_TIMEOUT_IN_MS);
                        }
                    }

                }
            } catch (Throwable th) {
                // A thrown exception is logged, and no retry is scheduled from this path.
                LogUtil.e(TAG, "onReconnectAttempt:error:" + th.toString());
            }
        }
        else {
            destroy(true);
        }


    }

    /**
     * The listener is called under sLock with the current state, including SHUTDOWN. Clients are
     * notified only outside SHUTDOWN and only when at least one is alive, on the command processor
     * thread rather than the caller's.
     */
    private void notifyOnServiceConnectionStateChange() {
        synchronized (sLock) {
            if (mServiceConnectStateChangeListener != null) {
                mServiceConnectStateChangeListener.on_service_connect_state_change(mServiceConnectionState);
            }
            if (mServiceConnectionState == SHUTDOWN) {
                return;
            }
            Vector<SIProxyClient> activeClients = cleanupAndGetActiveClients();
            if (activeClients.isEmpty()) {
                return;
            }
        }
        try {
            mCommandProcessor.execute(

                    new CommandProcessor.Command("onServiceConnectionStateChange", MAX_TIME_FOR_COMMAND_EXECUTION, MAX_TIME_FOR_COMMAND_TOTAL_EXECUTION) {

                        @Override
                        public void run() {
                            // The list is taken again when the command runs, so clients added or
                            // dropped since queuing are reflected. An exception from one client
                            // does not stop the others.
                            Vector<SIProxyClient> activeClients = cleanupAndGetActiveClients();
                            if (!activeClients.isEmpty()) {
                                for (SIProxyClient client : activeClients) {
                                    try {
                                        client.onServiceConnectionStateChange();
                                    } catch (Throwable th) {
                                    }
                                }
                            }
                        }
                    }
            );
        } catch (Throwable t) {
        }
    }

    /**
     * mLastReconnectionsAttempts counts consecutive attempts since the last successful bind.
     * mTotalReconnectionsAttempts is never reset and is exposed by getTotalNumberOfReconnects.
     */
    private int mLastReconnectionsAttempts = 0;
    private int mTotalReconnectionsAttempts = 0;

    /**
     * A second call returns at once. The first sets SHUTDOWN and unbinds under sLock, then queues
     * a "SHUTDOWN" command that notifies live clients and, when the flag is true, destroys and
     * clears the command processor after those notifications. With no live client nothing is
     * queued, so the flag has no effect.
     */
    public void destroy(final boolean isAlsoDestroyCommandsProcessor) {
        synchronized (sLock) {
            LogUtil.e(TAG, "destroy()");
            if (mServiceConnectionState == SHUTDOWN) {
                return;
            }
            mServiceConnectionState = SHUTDOWN;
            try {
                if (mBound) {
                    mBound = false;
                    getPBXContext().unbindService(mConnection);
                }
            } catch (Throwable th) {
            }
            mLastReconnectionsAttempts = 0;
        }
        Vector<SIProxyClient> activeClients = cleanupAndGetActiveClients();
        if (!activeClients.isEmpty()) {
            mCommandProcessor.execute(

                    new CommandProcessor.Command("SHUTDOWN") {

                        @Override
                        public void run() {
                            Vector<SIProxyClient> activeClients = cleanupAndGetActiveClients();
                            if (!activeClients.isEmpty()) {
                                for (SIProxyClient client : activeClients) {
                                    try {
                                        client.onServiceConnectionStateChange();
                                    }
                                    catch (Throwable th) {
                                    }
                                }
                            }
                            if (isAlsoDestroyCommandsProcessor) {
                                mCommandProcessor.destroy(true);
                                mCommandProcessor = null;
                            }
                        }
                    }
            );
        }
        // Media is torn down and the service and connection references are dropped after the lock
        // is released; the listener is not called from here.
        EasiioMediaManager.destroy();
        mService = null;
        mConnection = null;
    }

    /**
     * Volatile; reported by getServicePID and copied into each ServiceRequest.
     */
    private volatile int mLatestServicePID = 0;

//////////////////////////////////////////////////////////////////////////////

    public int getServicePID() {
        return mLatestServicePID;
    }

    /**
     * Unbinds only if bound and always clears mService, even when unbinding throws. It leaves the
     * state alone, so callers must set it.
     */
    private void forceUnbind() {
        try
        {
            if (mBound) {
                mBound = false;
                getPBXContext().unbindService(mConnection);
            }
        }
        catch (Throwable th) {}
        finally {
            mService = null;
        }
    }

    public int getTotalNumberOfReconnects() {
        return mTotalReconnectionsAttempts;
    }

    /**
     * The state is set to RECONNECTING before notifying, so clients see the drop. The bind itself
     * waits one second on mInternalHandler.
     */
    public void forceRebind() {
        forceUnbind();
        synchronized (sLock) {
            mService = null;
            mBound = false;
            mServiceConnectionState = RECONNECTING;
        }
        notifyOnServiceConnectionStateChange();
        LogUtil.w(TAG, "Attempt to bind SIP service postponed.");
        mInternalHandler.removeMessages(INT_CMD_RECONNECT);
        mInternalHandler.sendMessageDelayed(mInternalHandler.obtainMessage(INT_CMD_RECONNECT), RE_CONECTION_TIMEOUT_IN_MS);
    }

    /**
     * These layout and MCU setters forward straight to the bound service and need the CONNECTED
     * state.
     */
    public void set_display_layout_mode(int mode) {
        getService().set_display_layout_mode(mode);
    }

    public void set_enabled_mcu_mode(int mode) {
        getService().set_enabled_mcu_mode(mode);
    }

    public void fix_speaker_screen(int callid, int pos) {
        LogUtil.i(TAG, "fix_speaker_screen");
        getService().fix_speaker_screen(callid, pos);
    }

    /**
     * An empty list when no service is bound, never null.
     */
    public List<CallInfo> getCallInfoList() {
        return getService() == null ? new ArrayList<>() : getService().getCallInfoList();
    }

    public CallInfo getCallInfoByNumber(String number) {
        return getService() == null ? null : getService().getCallInfoByNumber(number);
    }

    public CallInfo getCallInfoById(int callId) {
        return getService() == null ? null : getService().getCallInfoById(callId);
    }

    /**
     * False when no service is bound; isCallConnected follows the same rule.
     */
    public boolean isCalling() {
        return getService() == null ? false : getService().isCalling();
    }

    public boolean isCallConnected() {
        return getService() == null? false : getService().isCallConnected();
    }

    /**
     * Forwards straight to the bound service, with the same precondition as the other call-control
     * methods.
     */
    public void muteCaller(int callId, boolean mute) {
        getService().muteCaller(callId, mute);
    }

    public void muteAll(boolean isMute) {
        getService().muteAll(isMute);
    }

    /**
     * 开始被测代码中的自动应答功能
     */
    public void startAutoTestAnswer() {
        // Only writes the preference flag; the auto-answer behaviour reads it elsewhere.
        setInt(INT.IS_AUTO_TEST_ANSWER_ENABLED, 1);
    }

    public void stopAutoTestAnswer() {
        setInt(INT.IS_AUTO_TEST_ANSWER_ENABLED, 0);
    }

    /**
     * 开始被测代码中的循环呼叫功能
     */
    public void startAutoTestCall() {
        // The job is added only when the flag was not already 1, so repeated calls do not queue
        // duplicate jobs. Stopping just clears the flag.
        if (1 != getInt(INT.IS_AUTO_TEST_CALL_ENABLED)) {
            setInt(INT.IS_AUTO_TEST_CALL_ENABLED, 1);
            PBXApplication.getJobManager().addJob(new AutoTestCallJob());
        }
    }

    public void stopAutoTestCall() {
        setInt(INT.IS_AUTO_TEST_CALL_ENABLED, 0);
    }

    /**
     * Count, period and number are stored as preferences for AutoTestCallJob to read.
     */
    public void setAutoTestCallCount(int count) {
        setInt(INT.AUTO_TEST_CALL_COUNT, count);
    }

    public void setAutoTestCallPeriod(long period) {
        setLong(LONG.AUTO_TEST_CALL_PERIOD, period);
    }

    public void setAutoTestCallNumber(String number) {
        setString(STRING.AUTO_TEST_CALL_NUMBER, number);
    }

    public void startPreview() {
        // Camera control goes to static PjCamera methods and works whether or not the service is
        // bound.
        PjCamera.startPreview();
    }

    public void pausePreview() {
        PjCamera.pausePreview();
    }

    public void stopPreview() {
        PjCamera.stopPreview();
    }

    public void setCameraType(CameraType type) {
        PjCamera.setCameraType(type);
    }

    public void setCameraIndex(int index) {
        PjCamera.setCameraIndex(index);
    }

    public void setPreviewSize(int width, int height) {
        PjCamera.setPreviewSize(width, height);
    }

    public void startScreenShare(Activity activity) {
        PjCamera.startScreenShare(activity);
    }

    public void stopScreenShare() {
        PjCamera.stopScreenShare();
    }

    /**
     * 发送绑定主设备信息给子设备
     */
    public void sendBindMasterMessage(String toDeviceId) {
        // Needs a bound service and a non-empty device id. The destination comes from the device
        // id and SIP domain, the sender is the current id, and the body uses the stored
        // BIND_MASTER_DEVICE_UUID. Any exception is logged, not thrown.
        try {
            if (getService() == null) {
                LogUtil.w(TAG, "sendBindMasterMessage failed", "sip service is null");
                return;
            }
            if (TextUtils.isEmpty(toDeviceId)) {
                LogUtil.w(TAG, "sendBindMasterMessage failed", "empty toUser");
                return;
            }
            getService().sendmessage(
                    MessagesUtils.getDestUrl(toDeviceId, PbxVariables.getSipDomain()),
                    PbxVariables.getCurrentEasiioId(),
                    "text/json",
                    MessagesUtils.createBindMasterJsonStr(getString(STRING.BIND_MASTER_DEVICE_UUID), PbxVariables.getCurrentEasiioId(), toDeviceId));
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "sendBindMasterMessage error", t);
        }
    }

    /**
     * 发送绑定主设备信息的回复
     */
    public void sendBindMasterResponseMessage(String uuid, String toDeviceId, boolean isSuccess) {
        // The reply also requires a non-empty uuid, which is echoed in the JSON body together with
        // the success flag.
        try {
            if (getService() == null) {
                LogUtil.w(TAG, "sendBindMasterResponseMessage failed", "sip service is null");
                return;
            }

            if (TextUtils.isEmpty(uuid)) {
                LogUtil.w(TAG, "sendBindMasterResponseMessage failed", "empty uuid");
                return;
            }

            if (TextUtils.isEmpty(toDeviceId)) {
                LogUtil.w(TAG, "sendBindMasterResponseMessage failed", "empty toUser");
                return;
            }
            getService().sendmessage(
                    MessagesUtils.getDestUrl(toDeviceId, PbxVariables.getSipDomain()),
                    PbxVariables.getCurrentEasiioId(),
                    "text/json",
                    MessagesUtils.createBindMasterResponseJsonStr(uuid, PbxVariables.getCurrentEasiioId(), toDeviceId, isSuccess));
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "sendBindMasterResponseMessage error", t);
        }
    }

    /**
     * 发送绑定子设备信息
     */
    public void sendBindSubMessage(String toDeviceId) {
        // Same steps as sendBindMasterMessage, but the body uses the stored BIND_SUB_DEVICE_UUID.
        try {
            if (getService() == null) {
                LogUtil.w(TAG, "sendBindSubMessage failed", "sip service is null");
                return;
            }
            if (TextUtils.isEmpty(toDeviceId)) {
                LogUtil.w(TAG, "sendBindSubMessage failed", "empty toUser");
                return;
            }
            getService().sendmessage(
                    MessagesUtils.getDestUrl(toDeviceId, PbxVariables.getSipDomain()),
                    PbxVariables.getCurrentEasiioId(),
                    "text/json",
                    MessagesUtils.createBindSubJsonStr(getString(STRING.BIND_SUB_DEVICE_UUID), PbxVariables.getCurrentEasiioId(), toDeviceId));
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "sendBindSubMessage error", t);
        }
    }

    /**
     * 发送绑定子设备信息的回复
     */
    public void sendBindSubResponseMessage(String uuid, String toDeviceId, boolean isSuccess) {
        // Same checks as the master reply: service, uuid and device id must all be present before
        // the sub reply is sent.
        try {
            if (getService() == null) {
                LogUtil.w(TAG, "sendBindSubResponseMessage failed", "sip service is null");
                return;
            }

            if (TextUtils.isEmpty(uuid)) {
                LogUtil.w(TAG, "sendBindSubResponseMessage failed", "empty uuid");
                return;
            }

            if (TextUtils.isEmpty(toDeviceId)) {
                LogUtil.w(TAG, "sendBindSubResponseMessage failed", "empty toUser");
                return;
            }
            getService().sendmessage(
                    MessagesUtils.getDestUrl(toDeviceId, PbxVariables.getSipDomain()),
                    PbxVariables.getCurrentEasiioId(),
                    "text/json",
                    MessagesUtils.createBindSubResponseJsonStr(uuid, PbxVariables.getCurrentEasiioId(), toDeviceId, isSuccess));
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "sendBindSubResponseMessage error", t);
        }
    }

    /**
     * 向子设备发送主设备控制指令
     */
    public void sendMasterControlMessage(String command, String fromUser, String toUser) {
        try {
            // The target is the stored SUB_DEVICE_ACCOUNT, not a parameter; fromUser and toUser go
            // only into the JSON body. An unbound service surfaces as an exception that the catch
            // below logs.
            String subDevice = getString(STRING.SUB_DEVICE_ACCOUNT);
            if (TextUtils.isEmpty(subDevice)) {
                LogUtil.w(TAG, "sendMasterControlMessage failed", "empty toUser");
                return;
            }
            getService().sendmessage(
                    MessagesUtils.getDestUrl(subDevice, PbxVariables.getSipDomain()),
                    PbxVariables.getCurrentEasiioId(),
                    "text/json",
                    MessagesUtils.createMasterControlJsonStr(PbxVariables.getCurrentEasiioId(), subDevice, command, fromUser, toUser));
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "sendMasterControlMessage error", t);
        }
    }

    /**
     * 通知主设备子设备已连接
     */
    public void sendSubDeviceConnectedMessage(String toUser, String subDeviceAccount) {
        // Needs a bound service and a non-empty toUser. subDeviceAccount is not checked and is
        // passed into the body as given.
        try {
            if (getService() == null) {
                LogUtil.w(TAG, "sendSubDeviceConnectedMessage failed", "sip service is null");
                return;
            }
            if (TextUtils.isEmpty(toUser)) {
                LogUtil.w(TAG, "sendSubDeviceConnectedMessage failed", "empty toUser");
                return;
            }
            getService().sendmessage(
                    MessagesUtils.getDestUrl(toUser, PbxVariables.getSipDomain()),
                    PbxVariables.getCurrentEasiioId(),
                    "text/json",
                    MessagesUtils.createSubDeviceConnectedJsonStr(PbxVariables.getCurrentEasiioId(), toUser, subDeviceAccount));
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "sendSubDeviceConnectedMessage error", t);
        }
    }


}
