package com.lanvazo.pbx;
import android.app.Service;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.event.OnCallStateChangedEvent;
import com.lanvazo.pbx.event.OnLoginResultEvent;
import com.lanvazo.pbx.event.OnRegisterStateEvent;
import com.lanvazo.pbx.execution.CommandProcessor;
import com.lanvazo.pbx.media.AudioState;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.utils.BroadcastUtils;
import com.lanvazo.pbx.utils.DeviceUtils;
import java.util.List;
import java.util.Map;

/**
 * Android service that takes callbacks from the native SIP layer through IPBXCallback and queues
 * most native calls onto mCommandProcessor. Each public setter wraps its arguments in a Command,
 * and the request is dropped without error when mCommandProcessor is null.
 */
public class PBXService extends Service implements IPBXCallback {
    /**
     * Defaults to true, but isHasRkVpu also needs DeviceUtils.isRkDevice(), so this flag alone
     * never turns the VPU path on for other devices.
     */
    private boolean mHasRKVPU = true;
    /**
     * Set by setupuac and cleared by teardownuac, so a teardown with no setup before it becomes a
     * no-op that returns 0.
     */
    private Boolean mSetupUacFlag = false;
    private CommandProcessor mCommandProcessor;

    /**
     * Callback for getLayoutStyle. Because it is driven by an AsyncTask, onPreExecute runs on the
     * main thread before the work starts, and onPostExecute runs there with the result afterwards.
     */
    public interface AsyncTaskCallback {
        void onPostExecute(Object result);

        void onPreExecute();
    }

    private class SetMonitoringAutoStyle extends CommandProcessor.Command {
        private int style;

        public SetMonitoringAutoStyle(int style) {
            super("PJSIP_set_monitoring_auto_style");
            this.style = style;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "SetMonitoringAutoStyle Starting...");
            getWrapper().PJSIP_set_monitoring_auto_style(this.style);
        }
    }

    private class EnableMotionDetect extends CommandProcessor.Command {
        private int enable;

        public EnableMotionDetect(int enable) {
            super("PJSIP_enable_motion_detect");
            this.enable = enable;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "EnableMotionDetect Starting...");
            getWrapper().PJSIP_enable_motion_detect(this.enable);
        }
    }

    private class GetLayoutStyle extends CommandProcessor.Command {
        /**
         * Starts at -1, which getLayoutStyle reads as "no answer yet". A negative value from
         * native code is therefore treated the same as no answer.
         */
        private int result = -1;

        public GetLayoutStyle() {
            super("PJSIP_get_layout_style");
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "GetLayoutStyle Starting...");
            result = getWrapper().PJSIP_get_layout_style();
        }
    }

    private class EnableIce extends CommandProcessor.Command {
        private int enable;

        public EnableIce(int enable) {
            super("PJSIP_enable_ice");
            this.enable = enable;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "EnableIce Starting...");
            getWrapper().PJSIP_enable_ice(this.enable);
        }
    }

    private class SetStunServer extends CommandProcessor.Command {
        private int count;
        private String url1;
        private String url2;
        private String url3;
        private String url4;
        private int ignore_failure;

        public SetStunServer(int count, String url1, String url2, String url3, String url4, int ignore_failure) {
            super("PJSIP_set_stun_svr");
            this.count = count;
            this.url1 = url1;
            this.url2 = url2;
            this.url3 = url3;
            this.url4 = url4;
            this.ignore_failure = ignore_failure;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "SetStunServer Starting...");
            getWrapper().PJSIP_set_stun_svr(this.count, this.url1, this.url2, this.url3, this.url4,
                    this.ignore_failure);
        }
    }

    private class SetTurnServer extends CommandProcessor.Command {
        private int enabled;
        private String turn_svr;
        private String realm;
        private String username;
        private String password;
        private String nouce;
        private int conn_type;

        public SetTurnServer(int enabled, String turn_svr, String realm, String username, String password,
                             String nouce, int conn_type) {
            super("PJSIP_set_turn_svr");
            this.enabled = enabled;
            this.turn_svr = turn_svr;
            this.realm = realm;
            this.username = username;
            this.password = password;
            this.nouce = nouce;
            this.conn_type = conn_type;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "SetTurnServer Starting...");
            getWrapper().PJSIP_set_turn_svr(this.enabled, this.turn_svr, this.realm, this.username, this.password,
                    this.nouce, this.conn_type);
        }
    }

    private class SetEnableTurn extends CommandProcessor.Command {
        private int enable;

        public SetEnableTurn(int enable) {
            super("PJSIP_set_enable_turn");
            this.enable = enable;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "SetEnableTurn Starting...");
            getWrapper().PJSIP_set_enable_turn(this.enable);
        }
    }

    /**
     * Queued rather than called directly, so it runs in order with the other PJSIP commands sent
     * before it.
     */
    public void setEnableTurn(int enable) {
        LogUtil.i("[PBX]PBXService", "setEnableTurn, enable = " + enable);
        SetEnableTurn task = new SetEnableTurn(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void setTurnServer(int enabled, String turn_svr, String realm, String username, String password,
                              String nouce, int conn_type) {
        // Only the method name is logged here, so the credentials and nonce passed in stay out of
        // the log.
        LogUtil.i("[PBX]PBXService", "setTurnServer");
        SetTurnServer task = new SetTurnServer(enabled, turn_svr, realm, username, password, nouce, conn_type);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void setStunServer(int count, String url1, String url2, String url3, String url4, int ignore_failure) {
        LogUtil.i("[PBX]PBXService", "setStunServer");
        SetStunServer task = new SetStunServer(count, url1, url2, url3, url4, ignore_failure);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void enableIce(int enable) {
        LogUtil.i("[PBX]PBXService", "enableIce, enable = " + enable);
        EnableIce task = new EnableIce(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    /**
     * Runs off the main thread and hands the result to callback.onPostExecute. The result is -1 if
     * no processor exists, if the command has not run within about 5 s (50 × 100 ms), or if native
     * code returned a negative value.
     */
    public void getLayoutStyle(final AsyncTaskCallback callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                LogUtil.i("[PBX]PBXService", "getLayoutStyle");
                GetLayoutStyle task = new GetLayoutStyle();
                if (mCommandProcessor != null) {
                    mCommandProcessor.execute(task);
                }
                // Poll for the native result, at most 50 times every 100 ms
                int attempts = 0;
                try {
                    // The loop ends early as soon as run() stores a value of 0 or more.
                    while (attempts < 50 && task.result < 0) {
                        Thread.sleep(100L);
                        attempts++;
                    }
                } catch (Throwable t) {
                    LogUtil.w("[PBX]PBXService", "getLayoutStyle error: " + t.getMessage());
                }
                return task.result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.execute(new Void[0]);
    }

    public void enableMotionDetect(int enable) {
        LogUtil.i("[PBX]PBXService", "enableMotionDetect, enable = " + enable);
        EnableMotionDetect task = new EnableMotionDetect(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void setMonitoringAutoStyle(int style) {
        LogUtil.i("[PBX]PBXService", "setMonitoringAutoStyle, style = " + style);
        SetMonitoringAutoStyle task = new SetMonitoringAutoStyle(style);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    /**
     * This getter and the ones below call the wrapper on the caller's thread and bypass the
     * command queue.
     */
    public int getVideoStreamWidth() {
        return getWrapper().PJSIP_get_video_stream_width();
    }

    public int getVideoStreamHeight() {
        return getWrapper().PJSIP_get_video_stream_height();
    }

    public int getMicCount() {
        return getWrapper().PJSIP_get_mic_count();
    }

    public String getMicName(int micId) {
        return getWrapper().PJSIP_get_mic_name(micId);
    }

    public int getSndDeviceCount() {
        return getWrapper().PJSIP_get_snd_device_count();
    }

    public String getSndDeviceName(int sndId) {
        return getWrapper().PJSIP_get_snd_device_name(sndId);
    }

    public int getCameraCount() {
        return getWrapper().PJSIP_get_camera_count();
    }

    public String getCameraName(int cameraId) {
        return getWrapper().PJSIP_get_camera_name(cameraId);
    }

    public int getVideoDevice() {
        return getWrapper().PJSIP_get_video_device();
    }

    public int getMicId() {
        return getWrapper().PJSIP_get_mic_id();
    }

    public int getSndDeviceId() {
        return getWrapper().PJSIP_get_snd_device_id();
    }

    private int setupuac(int acc_id, String account_id, String account_password, String register_to_url, String roxy,
                         int use_sip_authentication, String authentication_id, String transport_name,
                         String protocol, String instance_id) {
        // Marks the account as set up before the native call. teardownuac will then run even if
        // this setup returned an error code.
        synchronized (mSetupUacFlag) {
            mSetupUacFlag = true;
            return PJSIP.setupuac(acc_id, account_id, account_password, register_to_url, roxy, use_sip_authentication,
                    authentication_id, transport_name, protocol, instance_id);
        }
    }

    /**
     * Returns 0 without touching native code when no setup is recorded. A second teardown in a row
     * is therefore harmless.
     */
    private int teardownuac() {
        synchronized (mSetupUacFlag) {
            if (mSetupUacFlag) {
                LogUtil.i("[PBX]PBXService", "teardownuac");
                mSetupUacFlag = false;
                return PJSIP.teardownuac();
            }
            return 0;
        }
    }

    class TearDownPJSIP extends CommandProcessor.Command {

        public TearDownPJSIP() {
            super("PJSIP_TearDown");
        }

        public void run() {
            LogUtil.w("[PBX]PBXService", "TearDownPJSIP, teardownuac");
            teardownuac();
        }
    };

    /**
     * Queued, so any commands already waiting run before the account is torn down.
     */
    public void tearDownPJSIP() {
        LogUtil.w("[PBX]PBXService", "tearDownPJSIP, 1.0");
        TearDownPJSIP task = new TearDownPJSIP();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public IPBXCallback getPBXCallback() {
        return this;
    }

    /**
     * Every callback below brackets its work between CPUlock and CPUunlock with the same tag
     * string. Any new callback should keep that pairing.
     */
    public void on_login_result(boolean isSuccess, int loginErrorCode, String errorInfo) {
        CPUlock("on_login_result");
        LogUtil.i("[PBX]PBXService", "on_login_result isSuccess " + isSuccess + ", resultCode = " + loginErrorCode
                + ", resultMsg = " + errorInfo);
        PBXProxy.getInstance().postEvent(new OnLoginResultEvent(isSuccess, loginErrorCode, errorInfo));
        CPUunlock("on_login_result");
    }

    public void on_call_state_changed(int callId, String state, String stateCode, String stateMessage) {
        CPUlock("on_call_state_changed");
        LogUtil.i("[PBX]PBXService", "on_call_state_changed", "callId: " + callId, "callState: " + state,
                "resultCode: " + stateCode, "xmlMsg: " + stateMessage);

        // Finds the call by id and makes it the current call before acting. Unknown or dead ids
        // are only logged, but the event below is still posted.
        CallInfo callInfo = null;
        List<CallInfo> callInfoList = getCallMng().getCallInfoList();
        for (CallInfo activeCall : callInfoList) {
            if (activeCall.getCallId() == callId) {
                callInfo = activeCall;
                getCallMng().setCallInfo(activeCall);
                break;
            }
        }

        if (callInfo != null && callInfo.getCallId() == callId && callInfo.isAlive()) {
            getCallMng().updateCallState(callId, state);
            if (TextUtils.equals(state, "disconnected")) {
                LogUtil.d("[PBX]PBXService", "on_call_state_changed", "index: " + callId, "CALL_STATE_DISCONNECTED");
                // Tears down everything only when the disconnected call is the last one in the
                // list. With several calls, just this one is removed and the rest continue.
                if (callInfoList.size() == 1 && callInfoList.get(0).getCallId() == callId) {
                    getCallMng().setCallInfo(callInfoList.get(0));
                    disconnectAllCall();
                } else {
                    getCallMng().removeCallInfoFromList(callId);
                }
            } else if (TextUtils.equals(state, "confirmed")) {
                LogUtil.d("[PBX]PBXService", "on_call_state_changed", "index: " + callId, "CALL_STATE_CONFIRMED");
                // Stamps the accept time at the moment of confirmation. The call's duration is
                // measured from here, not from dialing.
                ensureAudioRouteSet(false);
                getCallMng().setAcceptTime(callId, System.currentTimeMillis());
            }
        } else {
            LogUtil.w("[PBX]PBXService", "on_call_state_changed error", "null callInfo", "index: " + callId,
                    "callState: " + state);
        }

        // Posted for every state change, including ones for calls not found in the list.
        PBXProxy.getInstance().postEvent(new OnCallStateChangedEvent(callId, state, stateCode, stateMessage));
        CPUunlock("on_call_state_changed");
    }

    /**
     * With a current call, its end time is stamped before cancelCallMng. Media is restarted only
     * when that call had video. Screen sharing is stopped in every case.
     */
    private void disconnectAllCall() {
        CallInfo lastCallInfo = getCallMng().getCurrentCallInfo();
        if (lastCallInfo == null) {
            getCallMng().cancelCallMng();
            resetCodec();
            ensureAudioRouteSet(false);
        } else {
            getCallMng().setEndTime(lastCallInfo.getCallId(), System.currentTimeMillis());
            getCallMng().cancelCallMng();
            resetCodec();
            if (lastCallInfo.hasVideo() == MediaType.VIDEO.getValue()) {
                restartMedia();
            }
            ensureAudioRouteSet(false);
        }

        PBXProxy.getInstance().stopScreenShare();
    }

    @Override
    public void on_audio_route_changed(AudioState audioState) {
        CPUlock("on_audio_route_changed");
        LogUtil.i("[PBX]PBXService", "on_audio_route_changed audioState = " + audioState.toString());
        CPUunlock("on_audio_route_changed");
    }

    @Override
    public void network_state_changed(NetworkInfo.State newState) {
        CPUlock("network_state_changed");
        LogUtil.i("[PBX]PBXService", "network_state_changed newState = " + newState);
        BroadcastUtils.network_state_changed(newState);
        CPUunlock("network_state_changed");
    }

    @Override
    public void user_wake_up() {
        CPUlock("user_wake_up");
        LogUtil.i("[PBX]PBXService", "user_wake_up ");
        BroadcastUtils.user_wake_up();
        CPUunlock("user_wake_up");
    }

    @Override
    public void on_incoming_call(int acc_id, String local_uri, int hasVideo) {
        CPUlock("on_incoming_call");
        LogUtil.i("[PBX]PBXService", "on_incoming_call index: " + acc_id + ", contact = " + local_uri);
        System.out.println();
        BroadcastUtils.on_incoming_call(acc_id, local_uri, hasVideo);
        CPUunlock("on_incoming_call");
    }

    @Override
    public void on_pjsip_init_result(boolean isSuccess, int resultCode, String resultMsg) {
        CPUlock("on_pjsip_init_result");
        LogUtil.i("[PBX]PBXService", "on_pjsip_init_result isSuccess " + isSuccess + ", resultCode = " + resultCode
                + ", resultMsg = " + resultMsg);
        BroadcastUtils.on_pjsip_init_result(isSuccess, resultCode, resultMsg);
        CPUunlock("on_pjsip_init_result");
    }

    @Override
    public void on_make_call_completed() {
        CPUlock("on_make_call_completed");
        LogUtil.i("[PBX]PBXService", "on_make_call_completed");
        BroadcastUtils.on_make_call_completed();
        CPUunlock("on_make_call_completed");
    }

    public void on_register_state(String state) {
        CPUlock("on_register_state");
        LogUtil.i("[PBX]PBXService", "on_register_state stateCode = " + state);
        PBXProxy.getInstance().postEvent(new OnRegisterStateEvent(state));
        CPUunlock("on_register_state");
    }

    public void use_rk_vpu(boolean useRkVpu) {
        this.mHasRKVPU = useRkVpu;
    }

    public boolean isHasRkVpu() {
        return mHasRKVPU && DeviceUtils.isRkDevice();
    }

    @Override
    public void on_bfcp_message(String message) {
        CPUlock("on_bfcp_message");
        LogUtil.i("[PBX]PBXService", "on_bfcp_message");
        BroadcastUtils.on_bfcp_message(message);
        CPUunlock("on_bfcp_message");
    }

    @Override
    public void on_bfcp_response(String response) {
        CPUlock("on_bfcp_response");
        LogUtil.i("[PBX]PBXService", "on_bfcp_response");
        BroadcastUtils.on_bfcp_response(response);
        CPUunlock("on_bfcp_response");
    }

    private class SendMessageCommand extends CommandProcessor.Command {
        private int result;
        private String content;
        private String toUser;
        private String fromUser;
        private String mimeType;

        public SendMessageCommand(String toUser, String sfromnumber, String smimetype, String scontent) {
            super("PJSIP_send_message");
            this.toUser = toUser;
            this.mimeType = smimetype;
            this.content = scontent;
            this.fromUser = sfromnumber;
        }

        public void run() {
            result = getWrapper().PJSIP_send_message(toUser, fromUser, mimeType, content);
        }
    };

    /**
     * Returns task.result as it stands when execute returns. That is 0 if the command has not run
     * yet or if mCommandProcessor is null.
     */
    public int sendmessage(String toUser, String sfromnumber, String smimetype, String content) {
        LogUtil.i("[PBX]PBXService", "sendmessage toUser=" + toUser + ", content=" + content);
        SendMessageCommand task = new SendMessageCommand(toUser, sfromnumber, smimetype, content);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
        return task.result;
    }

    /**
     * Returns -1 for an unusable network, 3 when a call is already alive, and 0 otherwise. The 0
     * does not depend on the native result, which is only logged.
     */
    public int makeConferenceCall(String target, String displayName, String host, int type) {
        LogUtil.i("[PBX]PBXService", "MakeCall, tonumber = " + target);
        // ICE is turned off by a queued command, so it is processed before the call command queued
        // below.
        enableIce(0);
        if (!isValidCurrentNetworkForCalls()) {
            LogUtil.e("[PBX]PBXService", "makeconferencecall invalid network.");
            return -1;
        } else {
            if (getCallMng().hasCallAlive(null)) {
                LogUtil.e("[PBX]PBXService", "makeconferencecall busy...");
                return 3;
            } else {
                long startTime = System.currentTimeMillis();
                // The call record exists and on_make_call_completed has fired before the native
                // call is even queued.
                getCallMng().createNewOutCallInfo(target, displayName, startTime, type, 0);
                getPBXCallback().on_make_call_completed();
                MakeConferenceCall task = new MakeConferenceCall(target, displayName, host, type);
                if (mCommandProcessor != null) {
                    mCommandProcessor.execute(task);
                }
                LogUtil.i("[PBX]PBXService", "MakeCall, result = " + task.result);
            }
            return 0;
        }
    }

    /**
     * Returns 1 when a live conference call was found and its hangup queued, and 0 otherwise.
     * Local conference state and the audio route are reset without waiting for the native hangup.
     */
    public int hangupConferenceCall() {
        LogUtil.i("[PBX]PBXService", "hangupConferenceCall");
        CallInfo currentConferenceCallInfo = getCallMng().getConferenceCallInfo();
        if (currentConferenceCallInfo != null && currentConferenceCallInfo.isAlive()) {
            HangupConferenceCall task = new HangupConferenceCall(currentConferenceCallInfo.getCallId());
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(task);
            }
            getCallMng().cancelConference();
            ensureAudioRouteSet(false);
            return 1;
        }
        return 0;
    }

    @Override
    public void on_conference_invite(boolean isConference, String content) {
        CPUlock("on_conference_invite");
        LogUtil.i("[PBX]PBXService", "on_conference_invite content = " + content);
        BroadcastUtils.on_conference_invite(isConference, content);
        CPUunlock("on_conference_invite");
    }

    /**
     * Called directly on the wrapper, not queued, so it can run ahead of commands still waiting in
     * mCommandProcessor.
     */
    public void set_display_layout_mode(int mode) {
        LogUtil.i("[PBX]PBXService", "set_display_layout_mode, mode = " + mode);
        getWrapper().set_display_layout_mode(mode);
    }

    public void set_enabled_mcu_mode(int mode) {
        LogUtil.i("[PBX]PBXService", "set_enabled_mcu_mode, mode = " + mode);
        getWrapper().set_enabled_mcu_mode(mode);
    }

    public void fix_speaker_screen(int index, int speaker) {
        LogUtil.i("[PBX]PBXService", "destroyVideoRenderer");
        FixSpeakerScreen task = new FixSpeakerScreen(index, speaker);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    /**
     * Only the first call with a matching id gets its local mute flag updated. The native mute
     * request is sent even when no call matches.
     */
    public void muteCaller(int acc_id, boolean mute) {
        LogUtil.i("[PBX]PBXService", "muteCaller", "callId: " + acc_id, "isMute: " + mute);
        for (CallInfo activeCall : getCallInfoList()) {
            if (activeCall.getCallId() == acc_id) {
                activeCall.isMute = mute;
                break;
            }
        }

        getWrapper().setMute_unmute_multi_party_caller(acc_id, 0, mute ? 1 : 0);
    }

    /**
     * Updates the local flag and sends a native request for each call in turn. An empty list does
     * nothing.
     */
    public void muteAll(boolean mute) {
        LogUtil.i("[PBX]PBXService", "muteAll", "isMute: " + mute);
        for (CallInfo activeCall : getCallInfoList()) {
            activeCall.isMute = mute;
            getWrapper().setMute_unmute_multi_party_caller(activeCall.getCallId(), 0, mute ? 1 : 0);
        }
    }

    /**
     * Chooses by transport priority TLS, then TCP, then UDP, and returns -1 for a null map or one
     * with none of these keys. For example, {"UDP"=2, "TCP"=5} gives 5.
     */
    private int getProxyNumByPriority(Map<String, Integer> proxyNumMap) {
        if (proxyNumMap != null) {
            if (proxyNumMap.containsKey("TLS")) {
                return proxyNumMap.get("TLS");
            } else if (proxyNumMap.containsKey("TCP")) {
                return proxyNumMap.get("TCP");
            } else if (proxyNumMap.containsKey("UDP")) {
                return proxyNumMap.get("UDP");
            }
        }
        return -1;
    }

    public void setVideoSkipFrames(int number) {
        LogUtil.i("[PBX]PBXService", "setVideoSkipFrames");
        // Stored before queuing, so the preference is kept even when the command is dropped
        // because there is no processor.
        PreferenceUtil.setInt(INT.VIDEO_FPS, number);
        SetVideoSkipFrames task = new SetVideoSkipFrames(number);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void setCallUsedCamera(int type, int id) {
        LogUtil.i("[PBX]PBXService", "setCallUsedCamera");
        SetCallUsedCamera task = new SetCallUsedCamera(type, id);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void enableLocalRecording(int enable) {
        LogUtil.i("[PBX]PBXService", "enableLocalRecording");
        EnableLocalRecording task = new EnableLocalRecording(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void startRecording(int callId) {
        LogUtil.i("[PBX]PBXService", "startRecording");
        StartRecording task = new StartRecording(callId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void stopRecording(int callId) {
        LogUtil.i("[PBX]PBXService", "stopRecording");
        StopRecording task = new StopRecording(callId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public double getVideoPacketLossRate(int callId) {
        return getWrapper().PJSIP_getVideoPacketLossRate(callId);
    }

    public void enableLowLevelCaptureScreen(int enable) {
        LogUtil.i("[PBX]PBXService", "enableLowLevelCaptureScreen", enable);
        EnableLowLevelCaptureScreen task = new EnableLowLevelCaptureScreen(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }
}
