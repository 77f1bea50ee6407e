package com.lanvazo.pbx;

import android.app.NotificationManager;
import android.app.Service;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanvazo.pbx.api.GetUserDomainsApi;
import com.lanvazo.pbx.bean.Domain;
import com.lanvazo.pbx.bean.SipInfo;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.event.AutoTestAnswerEvent;
import com.lanvazo.pbx.event.LoginEasiioResult;
import com.lanvazo.pbx.execution.CommandProcessor;
import com.lanvazo.pbx.execution.CommandProcessor.Command;
import com.lanvazo.pbx.user.SipCodec;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.lanvazo.pbx.utils.BroadcastUtils;
import com.lanvazo.pbx.utils.NetworkUtils;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PBXService extends Service implements IPBXCallback{

    private static PBXService mService = null;
    private WrapPJSIP mWrapPJSIP = null;
    private CallManager mCallManager = new CallManager();
    private PhoneStateChangedReceiver mPhoneStateChangedReceiver = null;
    private NetworkConnectivityActionReceiver mNetconnReceiver = null;
    private UserWakeupReceiver mUserWakeupReceiver = null;

    private TelephonyManager mTelefMng = null;
    private NotificationManager mNotifyMng = null;
    private ConnectivityManager mConnMng = null;
    private AudioManager mAudioMng = null;
    private int m_networkType = UNKNOWN_NETWORK_TYPE;
    private Handler m_handler = new ServicePJSIPHandler();
    // Thread/multi-thread related
    private CommandProcessor mCommandProcessor;
    private IncomingCallNotification mIncomingNotification;

    private ServicePJSIPWakeLock mWakeLock;
    private ServicePJSIPIncomingCallsLock mServicePJSIPIncomingCallsLock;
    private PowerManager.WakeLock mNativeWakeLock;

    private int mInitType = 0;

    /**
     * volatile makes a write on one thread visible to readers on others.
     */
    private volatile int m_radioNetworkType = 0;

    class StopPJSIP extends Command {
        public StopPJSIP() {
            super("PJSIP_Stop");
        }

        @Override
        public void run() {
            PJSIP_stop();
        }
    }

    protected void PJSIP_stop() {
        LogUtil.e("[PBX]PBXService", "PJSIP_stop starting");
        // A state other than 50 is only logged; the stop still runs.
        if (getState().state() != 50) {
            LogUtil.e("[PBX]PBXService", "PJSIP_stop: invalid state: " + getState());
        }
        ringtoneOff();
        // Ringing is stopped before the created and started flags are cleared, because ringStop
        // returns early once the stack is not started. Clearing them before teardown also makes
        // ringStart a no-op from here on.
        if (getState().isSipStackCreated()) {
            LogUtil.e("[PBX]PBXService", "> PJSIP Stopping: stack has been created, destroying...");
            ringStop("PJSIP stop");
            getState().setSipStackCreated(false);
            getState().setSipStackStarted(false);
            LogUtil.w("[PBX]PBXService", "PJSIP_stop, teardownuac");
            // teardownuac runs under the service monitor, so it cannot overlap other blocks
            // synchronized on this service.
            synchronized (this) {
                teardownuac();
            }
        } else {
            LogUtil.w("[PBX]PBXService", "PJSIP_stop SIP stack is not created.");
        }
        // Sync form: this already runs as a command, so the route is settled before returning
        // instead of queuing behind itself.
        ensureAudioRouteSet(false);
        LogUtil.i("[PBX]PBXService", "PJSIP_stop finished");
        // State 2 is kept as it is; every other state becomes 1.
        if (getState().state() == 2) {
            LogUtil.e("[PBX]PBXService", "PJSIP_stop ignore setting OFF:" + getState());
        } else {
            getState().set(1);
        }
        // The incoming-calls lock is released in full however many times it was taken; a count
        // above 1 is only logged.
        if (mServicePJSIPIncomingCallsLock != null) {
            if (mServicePJSIPIncomingCallsLock.isHeld()) {
                if (mServicePJSIPIncomingCallsLock.getLockCounter() > 1L) {
                    LogUtil.e("[PBX]PBXService", "PJSIP_stop: WakeLockForIncomingCalls is held (count="
                            + mServicePJSIPIncomingCallsLock.getLockCounter() + ")");
                }
                LogUtil.w("[PBX]PBXService", "PJSIP_stop: WakeLockForIncomingCalls release");
                mServicePJSIPIncomingCallsLock.releaseAll();
            } else {
                LogUtil.d("[PBX]PBXService", "PJSIP_stop: WakeLockForIncomingCalls was not held");
            }
        }
        // Pending keep-alive (10) and message 1 are dropped, and a single message 1 is posted 30 s
        // later.
        m_handler.removeMessages(10);
        m_handler.removeMessages(1);
        m_handler.sendMessageDelayed(m_handler.obtainMessage(1), 30000L);
    }

    private class StartRings extends Command {
        public StartRings() {
            super("StartRings");
        }

        @Override
        public void run() {
            ringStart("StartRingsCommand");
        }
    }

    private class StopRings extends Command {
        public StopRings() {
            super("StopRings");
        }

        @Override
        public void run() {
            ringStop("StopRingsCommand");
        }
    }

    private class EnsureAudioRouteSet extends Command {
        public EnsureAudioRouteSet() {
            super("EnsureAudioRouteSet");
        }

        @Override
        public void run() {
            boolean start = false;
            boolean stop = false;

            CallInfo callInfo = getCallMng().getCurrentCallInfo();
            // No current call or a dead one stops audio.
            if(callInfo == null || !callInfo.isAlive()){
                stop = true;
            }else{
                // incoming call
                if(callInfo.isIncoming()){
                    start = callInfo.getCallState().equals("confirmed");
                }else{
                    // outgoing call
                    start = true;
                }
            }

        // start and stop never both hold; a live outgoing call starts audio at once, and an
        // incoming one only once "confirmed".
        if (start) {
            LogUtil.i("[PBX]PBXService", "EnsureAudioRouteSet, start");
            BroadcastUtils.media_manager_start_audio(3);
        }
        if (stop) {
            LogUtil.i("[PBX]PBXService", "EnsureAudioRouteSet, stop");
            BroadcastUtils.media_manager_stop_audio();
        }
        }
    }

    /**
     * Returns the static instance as it stands, which may be null.
     */
    public static PBXService getInstance() {
        return mService;
    }

    public CallManager getCallMng() {
        return mCallManager;
    }

    public WrapPJSIP getWrapper() {
        return mWrapPJSIP;
    }

    private class KeepAliveFunctionCMD extends Command {
        public KeepAliveFunctionCMD() {
            super("PJSIP_keep_alive_function");
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "Keep alive function run...");
            PJSIP.keepAliveFunction(300);
        }
    }

    /**
     * State carried from one consistency check to the next: emergency flags and the last observed
     * counts.
     */
    private static class CommandsConsistencyCheck {
        boolean emergencyQueue = false;
        boolean emergencyExecution = false;
        int enqueued = 0;
        int underExecution = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("[PBX]PBXService", "onDestroy is starting...");
        ringtoneOff();
        if (m_handler != null) {
            m_handler = null;
        }
        if (mNativeWakeLock != null && mNativeWakeLock.isHeld()) {
            mNativeWakeLock.release();
        }
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(new StopPJSIP());
        }

        if (mNotifyMng != null) {
            mNotifyMng = null;
        }
        if (mTelefMng != null) {
            mTelefMng = null;
        }
        if (mConnMng != null) {
            mConnMng = null;
        }
        if (mAudioMng != null) {
            mAudioMng = null;
        }
        if (mCallManager != null) {
            mCallManager = null;
        }

        // Unregistering a receiver that was never registered throws, so each call is guarded on
        // its own and one failure does not skip the rest.
        try {
            unregisterReceiver(mPhoneStateChangedReceiver);
        } catch (Throwable e) {
        }
        mPhoneStateChangedReceiver = null;

        try {
            unregisterReceiver(mUserWakeupReceiver);
        } catch (Throwable e) {
        }
        mUserWakeupReceiver = null;

        try {
            unregisterReceiver(mNetconnReceiver);
        } catch (Throwable e) {
        }
        mNetconnReceiver = null;

        if (mIncomingNotification != null) {
            mIncomingNotification.destroy();
            mIncomingNotification = null;
        }
        if(mWakeLock!=null){
            mWakeLock.releaseAll();
        }
        if(mCommandProcessor != null){
            mCommandProcessor.destroy(false);
            mCommandProcessor = null;
        }

        LogUtil.i("[PBX]PBXService", "onDestroy finished");
    }

    private Handler getHandler() {
        return m_handler;
    }

    /**
     * Dropped without error once onDestroy has cleared the handler.
     */
    public void sendEmptyMessage(int event) {
        if (m_handler != null) {
            m_handler.sendEmptyMessage(event);
        }
    }

    protected int getNetworkType() {
        return m_networkType;
    }

    /**
     * Logs only when the type actually changes.
     */
    protected void setNetworkType(int type) {
        if (m_networkType != type) {
            LogUtil.i("[PBX]PBXService", "setNetworkType from:"
                    + NetworkUtils.getNetworkTypeLabel(m_networkType)
                    + " to:" + NetworkUtils.getNetworkTypeLabel(type));
            m_networkType = type;
        }
    }

    protected int getRadioNetworkType() {
        return m_radioNetworkType;
    }

    protected void setRadioNetworkType(int type) {
        if (m_radioNetworkType != type) {
            LogUtil.i("[PBX]PBXService", "setRadioNetworkType from:"
                    + NetworkUtils.getRadioNetworkTypeLabel(m_radioNetworkType)
                    + " to:" + NetworkUtils.getRadioNetworkTypeLabel(type));
            m_radioNetworkType = type;
        }
    }

    protected boolean isValidMobileNetwork() {
        // Without a TelephonyManager the mobile network counts as valid.
        if (mTelefMng != null) {
            int type = mTelefMng.getNetworkType();
            if (type == TelephonyManager.NETWORK_TYPE_GPRS) {
                LogUtil.i("[PBX]PBXService", "isValidMobileNetwork:No:GPRS");
                return false;
            }
            if (type == TelephonyManager.NETWORK_TYPE_EDGE) {
                LogUtil.i("[PBX]PBXService", "isValidMobileNetwork:No:EDGE");
                return false;
            }
        }
        return true;
    }

    protected boolean is3G4GNetwork(NetworkInfo info) {
        if (info != null) {
            int type = info.getType();

            if (type == ConnectivityManager.TYPE_MOBILE ||
                    type == ConnectivityManager.TYPE_MOBILE_DUN ||
                    type == ConnectivityManager.TYPE_MOBILE_MMS ||
                    type == ConnectivityManager.TYPE_MOBILE_HIPRI ||
                    type == ConnectivityManager.TYPE_MOBILE_SUPL) {
                return true;
            }
        }
        return false;
    }

    protected boolean isValidNetworkForCalls(NetworkInfo info) {
        LogUtil.i("[PBX]PBXService", "isValidNetworkForCalls");
        // A null NetworkInfo counts as valid.
        if (info != null) {
            LogUtil.i("[PBX]PBXService", "isValidNetworkForCalls : netInfo=" + info.getTypeName());
            // A disconnected network fails; a mobile network fails only on GPRS or EDGE.
            if (!info.isConnected() || (is3G4GNetwork(info) && !isValidMobileNetwork())) {
                return false;
            }
        }
        return true;
    }

    protected boolean isValidCurrentNetworkForCalls() {
        // Without a ConnectivityManager calls are allowed.
        if (mConnMng != null) {
            return isValidNetworkForCalls(mConnMng.getActiveNetworkInfo());
        }
        return true;
    }

    protected NetworkInfo getCurrentNetworkInfo() {
        if (mConnMng != null) {
            return mConnMng.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * Queued form of ringtoneOff, so it runs after commands already queued.
     */
    protected void RingtoneStop() {
        mCommandProcessor.execute(new Command("ringtoneOff") {
            @Override
            public void run() {
                ringtoneOff();
            }
        });
    }

    protected void ringtoneOff() {
        LogUtil.w("[PBX]PBXService", "ringtoneOff");
        if (mIncomingNotification != null) {
            mIncomingNotification.stopRingtone();
        }
    }

    protected void stopRings() {
        mCommandProcessor.execute(new StopRings());
    }

    protected void startRings() {
        mCommandProcessor.execute(new StartRings());
    }

    /**
     * A no-op until the SIP stack has started.
     */
    protected void ringStart(String by) {
        if (!getState().isSipStackStarted()) {
            LogUtil.w("[PBX]PBXService", "ringStart Failed! SIP Stack is not loaded yet. By:" + by);
            return;
        }
        getWrapper().PJSIP_pjsip_ring_start();
    }

    protected void ringStop(String by) {
        if (!getState().isSipStackStarted()) {
            LogUtil.w("[PBX]PBXService", "ringStop Failed! SIP Stack is not loaded yet. By:" + by);
            return;
        }
        getWrapper().PJSIP_pjsip_ring_stop();
    }

    /**
     * Posts stopRingsDelay to run 30000 ms (30 s) later; does nothing once the handler is gone.
     */
    protected void startStopRingDelay() {
        LogUtil.w("[PBX]PBXService", "startStopRingDelay Stop Ring index start Interval(sec):30");
        if (getHandler() != null) {
            getHandler().postDelayed(stopRingsDelay, 30000L);
        }
    }

    protected void removeDelayRingStop() {
        getHandler().removeCallbacks(stopRingsDelay);
    }

    /**
     * async true queues the check behind earlier commands and does nothing without a command
     * processor; false runs it at once on the calling thread.
     */
    public void ensureAudioRouteSet(boolean async) {
        if (async) {
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(new EnsureAudioRouteSet());
            }
        } else {
            LogUtil.w("[PBX]PBXService", "ensureAudioRouteSet: Sync call");
            new EnsureAudioRouteSet().run();
        }
    }

    /**
     * Replaces any pending keep-alive, so one message 10 fires 300000 ms (5 min) later.
     */
    private void startKeepAliveFunction() {
        Handler handler = m_handler;
        if (handler != null) {
            handler.removeMessages(10);
            handler.sendMessageDelayed(handler.obtainMessage(10), 300000L);
        }
    }

    /**
     * Removing message 2 first keeps a single pending check. Rechecks come every 15 s normally and
     * every 3 s in emergency.
     */
    private void ingectCommandsConsistencyCheck(CommandsConsistencyCheck check) {
        Handler handler = m_handler;
        if (handler != null) {
            handler.removeMessages(2);
            if (!check.emergencyQueue && !check.emergencyExecution) {
                LogUtil.i("[PBX]PBXService", "CommandsConsistencyCheck postponed");
                handler.sendMessageDelayed(handler.obtainMessage(2, check), 15000L);
            } else {
                LogUtil.e("[PBX]Validation", "EmergencyCommandsConsistencyCheck postponed");
                handler.sendMessageDelayed(handler.obtainMessage(2, check), 3000L);
            }
        }
    }


    /**
     * Watchdog over the command queue. In normal mode it only flags a backlog of more than 25
     * queued commands. In emergency mode a flag clears once the backlog is back to 25 or fewer, or
     * once the running command id is 0 or differs from the last check. Example: 30 queued raises
     * emergencyQueue and rechecks in 3 s; 20 queued then clears it and the 15 s cadence resumes.
     */
    private void commandsConsistencyCheck(CommandsConsistencyCheck check) {
        CommandProcessor cp = mCommandProcessor;
        if (cp != null) {
            int currentEnqueued = cp.getNumberOfEnqueuedCommands();
            int currentExecuted = cp.getCommandIdUnderExecution();
            if (!check.emergencyQueue && !check.emergencyExecution) {
                if (currentEnqueued > 25) {
                    LogUtil.e("[PBX]Validation", "commandsConsistencyCheck: Number of enqueued: "
                            + currentEnqueued);
                    check.emergencyQueue = true;
                }

            } else {
                LogUtil.w("[PBX]Validation", "EmergencyCommandsConsistencyCheck processing");
                if (check.emergencyQueue) {
                    if (currentEnqueued > 25) {
                        LogUtil.e("[PBX]Validation", "EmergencyCommandsConsistencyCheck(restart): "
                                + "Number of enqueued: " + currentEnqueued
                                + " previous: " + check.enqueued);

                    } else {
                        LogUtil.i("[PBX]Validation",
                                "EmergencyCommandsConsistencyCheck: "
                                        + "Number of enqueued commands is normal.");
                        check.emergencyQueue = false;
                    }
                }
                if (check.emergencyExecution) {
                    if (currentExecuted == 0 || currentExecuted != check.underExecution) {
                        check.emergencyExecution = false;
                    } else {
                        LogUtil.e("[PBX]Validation",
                                "EmergencyCommandsConsistencyCheck(restart): Command "
                                        + currentExecuted + " is executed for long time.");

                    }
                }
                // While any emergency flag is still set the method returns without rescheduling,
                // so the check chain ends here.
                if (check.emergencyQueue || check.emergencyExecution) {
                    LogUtil.e("[PBX]Validation",
                            "EmergencyCommandsConsistencyCheck(RESTART SIP SERVICE)");
                    return;
                }
                LogUtil.i("[PBX]Validation", "EmergencyCommandsConsistencyCheck: NORMAL");
            }
            // Snapshot for the next run; the execution test compares against underExecution.
            check.enqueued = currentEnqueued;
            check.underExecution = currentExecuted;
            ingectCommandsConsistencyCheck(check);
        }
    }

    /**
     * Only in state 1 is a held wake lock force-released, whatever its count.
     */
    private void lockersConsistencyCheck() {
        if (getState().state() == 1) {
            if(mWakeLock != null){
                if (mWakeLock.isHeld()) {
                    LogUtil.e("[PBX]PBXService", "lockersConsistencyCheck: WakeLock is held (count="
                            + mWakeLock.getLockCounter() + "). Force release.");
                    mWakeLock.releaseAll();
                } else {
                    LogUtil.i("[PBX]PBXService", "lockersConsistencyCheck: WakeLock is not held.");
                }
            }
        } else {
            LogUtil.w("[PBX]PBXService", "lockersConsistencyCheck: State is not OFF. Ignore.");
        }
    }

    /**
     * delay counts 30 s steps: 2 gives 60000 ms. The long multiplier keeps the product from
     * overflowing int. Any pending message 11 is replaced.
     */
    private void sendRestartStackMsg(int delay) {
        Handler handler = m_handler;
        if (handler != null) {
            handler.removeMessages(11);
            handler.sendMessageDelayed(handler.obtainMessage(11),
                    delay * 30000L);
        }
    }

    public void keepAliveFunction() {
        LogUtil.i("[PBX]PBXService", "keepAliveFunction");

        Command task = new KeepAliveFunctionCMD();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    /**
     * Rejection order: empty remote contact, then unusable network, then from_uuid, then busy
     * cellular line.
     */
    private void onIncomingCall(int call_id, String remote_contact, String local_contact, String from_uuid, int has_video , String header) {
        if (TextUtils.isEmpty(remote_contact)) {
            LogUtil.e("[PBX]PBXService", "onIncomingCall remote_contact is null");
            hangupCallByCallId(call_id);
            return;
        }
        if (!isValidCurrentNetworkForCalls()) {
            LogUtil.e("[PBX]PBXService", "onIncomingCall invalid network.");
            hangupCallByCallId(call_id);
            return;
        }
        // Any call carrying a non-empty from_uuid is refused with SIP 606 before the contact is
        // parsed.
        if(!TextUtils.isEmpty(from_uuid)) {
            doCallAnswerByCode(call_id, 606);
            return;
        }
        LogUtil.d("[PBX]PBXService", "onIncomingCall remote_contact:" + remote_contact
                + ", local_contact:" + local_contact
                + ", from_uuid = " + from_uuid);

        String contact = UserInfoUtil.getUserFromContactUri(remote_contact);
        // Unlike the checks above, an unparsable contact returns without hanging up or answering
        // the call.
        if (TextUtils.isEmpty(contact)) {
            LogUtil.e("[PBX]PBXService", "onIncomingCall contact is null");
            return;
        }
        LogUtil.d("[PBX]PBXService", "onIncomingCall contact:" + contact);


        long createTime = System.currentTimeMillis();
        // With no TelephonyManager the state stays -1 and is treated as idle.
        int state = -1;
        if (mTelefMng != null) {
            state = mTelefMng.getCallState();
        }
        // An active or ringing cellular call makes the SIP call answer 486 Busy Here.
        if (state == android.telephony.TelephonyManager.CALL_STATE_OFFHOOK
                || state == android.telephony.TelephonyManager.CALL_STATE_RINGING) {
            doCallAnswerByCode(call_id, 486);
        } else {
            CallInfo callInfo = new CallInfo();
            callInfo.setCallId(call_id);
            callInfo.setCallState("incoming");
            callInfo.setIncoming(true);
            callInfo.setHold(false);
            callInfo.setAlive(true);
            callInfo.setPartnerContact(contact);
            callInfo.setCreateTime(createTime);
            callInfo.setAcceptTime(0L);
            callInfo.setReject(false);
            callInfo.setHasVideo(has_video);
            callInfo.setHeaderName("X-Easiio-Info");
            callInfo.setHeaderValue(header);
            // The call is recorded before the callback fires, so listeners can already find it in
            // the call manager.
            getCallMng().createNewInCallInfo(callInfo);

            getPBXCallback().on_incoming_call(call_id, remote_contact,has_video);
            int autoTestEnable = PreferenceUtil.getInt(INT.IS_AUTO_TEST_ANSWER_ENABLED);
            // Only when the preference equals 1: an answer event is posted after 3 s from a
            // separate Timer thread.
            if (autoTestEnable == 1) {
                Timer timer = new java.util.Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PBXProxy.getInstance().postEvent(new AutoTestAnswerEvent());
                    }
                    }, 3 * 1000L);
            }
            // The ringtone starts only while the call list holds fewer than two entries.
            if (getCallInfoList().size() < 2) {
                mIncomingNotification.startRingtone(false, callInfo);
            }
        }
    }

     /**
      * Login with ready SIP credentials: mInitType becomes 1, where startLogin uses 0.
      */
     public void initSetup(SipInfo info, List<SipCodec> codecList) {
        mInitType = 1;

        PbxVariables.setSipInfo(
            info.sip_phone,
            info.sip_realm,
            info.sip_authid,
            info.sip_password,
            info.sip_proxies_host1,
            info.sip_proxies_transport1,
            Integer.parseInt(info.sip_proxies_port1)
            );
        setCurrentSipCodecList(codecList);
        loginSuccess(false);
    }

    public void startLogin(String account, String password) {
        LogUtil.i("[PBX]PBXService", "startLogin, account = " + account);
        mInitType = 0;
        login(account, password);
    }

    private void loginSuccess(boolean isSimpleRestart){
        LogUtil.w("[PBX]PBXService", "Login success.");
        if (isLoginDetected() == false) {
            setLoginDetected(true);
        }
        // The stack is run before restartStack; the login status is stored only after both.
        stackRun();
        restartStack(isSimpleRestart);
        PreferenceUtil.updateLoginStatus(true);
    }

    public void startToLogout() {
        LogUtil.w("[PBX]PBXService", "startToLogout");
        if (isLoginDetected()) {
            setLoginDetected(false);
        }
        // Credentials and codecs are cleared before the stack stops.
        PreferenceUtil.updateLoginStatus(false);
        PbxVariables.clearSipInfo();
        PreferenceUtil.clearSipCodecList();
        stackStop();
    }


    private void loginWithAccount(String account, String password) {
        // A zero-delay Timer moves the blocking domain lookup off the caller's thread.
        java.util.Timer timer = new java.util.Timer();
           timer.schedule(new java.util.TimerTask() {
                          @Override
                          public void run() {
                              try {
                                  LogUtil.d("[PBX]PBXService", "login");

                                  if (TextUtils.isEmpty(account)) {
                                      LogUtil.w("[PBX]PBXService", "login error", "empty account");
                                      sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                                      return;
                                  }

                                  // Only null is rejected; an empty password string goes on to the
                                  // lookup.
                                  if(password == null) {
                                      LogUtil.w("[PBX]PBXService", "login error", "empty password");
                                      sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                                      return;
                                  }

                                  // null means the lookup failed, an empty list an unknown
                                  // account, and several domains a duplicate account.
                                  List<Domain> domainList = GetUserDomainsApi.call(account);
                                  if (domainList == null) {
                                      LogUtil.w("[PBX]PBXService", "login error", "get domains failed");
                                      PBXProxy.getInstance().postEvent(
                                              new LoginEasiioResult().setResult(LoginEasiioResult.Result.FAILED)
                                                      .setAccount(account).setPassword(password));
                                      sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_SYNC_DOMAIN);
                                  } else if (domainList.size() < 1) {
                                      LogUtil.w("[PBX]PBXService", "login error", "empty domains");
                                      PBXProxy.getInstance().postEvent(
                                              new LoginEasiioResult().setResult(LoginEasiioResult.Result.INVALID_ACCOUNT)
                                                      .setAccount(account).setPassword(password));
                                      sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                                  } else if (domainList.size() > 1) {
                                      PBXProxy.getInstance().postEvent(
                                              new LoginEasiioResult().setResult(LoginEasiioResult.Result.DUPLICATE_ACCOUNT)
                                                      .setAccount(account).setPassword(password).setDomainList(domainList));
                                  } else {
                                      Domain domain = domainList.get(0);
                                      loginWithDomain(account, password, domain);
                                  }
                              } catch (Throwable t) {
                                  LogUtil.w("[PBX]PBXService", "login error", t);
                              }
                          }
        }, 0L);
    }

}
