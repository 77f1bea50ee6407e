package com.lanvazo.pbx;
import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.lanvazo.pbx.api.GetUserInfoApi;
import com.lanvazo.pbx.bean.Domain;
import com.lanvazo.pbx.bean.SipInfo;
import com.lanvazo.pbx.bean.StunTurnInfo;
import com.lanvazo.pbx.bean.User;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.domain.DomainBean;
import com.lanvazo.pbx.execution.CommandProcessor;
import com.lanvazo.pbx.user.LoginAPI;
import com.lanvazo.pbx.user.ProvisionAPI;
import com.lanvazo.pbx.user.UserBean;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PBXService extends Service implements IPBXCallback {

    private static PBXService mService = null;
    private CommandProcessor mCommandProcessor;
    private Handler m_handler = new ServicePJSIPHandler();

    private int mCameraNumber = 1;

    /**
     * Each command stores the wrapper's return code in result, and the calling method returns that
     * field after handing the command to mCommandProcessor.
     */
    private class HoldCall extends CommandProcessor.Command {
        private int callId;
        private int result;

        public HoldCall(int callId) {
            super("PJSIP_hold_call");
            this.callId = callId;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "HoldCall Starting...");
            result = getWrapper().PJSIP_hold(callId);
        }
    }

    private class RejectCall extends CommandProcessor.Command {
        private int callId;
        private int result;

        public RejectCall(int callId) {
            super("PJSIP_reject_call");
            this.callId = callId;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "HoldCall Starting...");
            result = getWrapper().PJSIP_reject_call(callId);
        }
    }

    private class CallDtmfCmd extends CommandProcessor.Command {
        private int callId;
        private String digit;
        private int result;

        public CallDtmfCmd(int callId, String digit) {
            super("PJSIP_call_dtmf");
            this.callId = callId;
            this.digit = digit;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "Call dtmf Starting...");
            result = getWrapper().PJSIP_dial_dtmf(callId, digit);
        }
    }

    private class HangupCall extends CommandProcessor.Command {
        private int callId;
        private int result;

        public HangupCall(int callId) {
            super("PJSIP_hangup_call");
            this.callId = callId;
        }

        @Override
        public void run() {
            result = getWrapper().PJSIP_hang_call(callId);
        }
    }

    /**
     * hang the call with header reason
     */
    private class HangupCallWithHeader extends CommandProcessor.Command {
        private int callId, hasVideo;
        private String headerName;
        private String headerValue;
        private int result;

        public HangupCallWithHeader(int callId, int hasVideo, String headerName, String headerValue) {
            super("PJSIP_hangup_call");
            this.callId = callId;
            this.hasVideo = hasVideo;
            this.headerName = headerName;
            this.headerValue = headerValue;
        }

        @Override
        public void run() {
            result = getWrapper().PJSIP_hang_call_with_head(callId, hasVideo, headerName, headerValue);
        }
    }

    private class HangupAllCall extends CommandProcessor.Command {
        private final List<CallInfo> list;

        private int result;

        public HangupAllCall(List<CallInfo> mlist) {
            super("PJSIP_hangup_all_call");
            // The list is copied, so calls added to or removed from the caller's list afterwards
            // do not change which calls this command hangs up.
            list = new ArrayList<CallInfo>(mlist);
        }

        @Override
        public void run() {
            if (list != null) {
                for (CallInfo callInfo : list) {
                    // result keeps only the return code of the last hang-up in the list.
                    result = getWrapper().PJSIP_hang_call(callInfo.getCallId());
                }
            }
        }
    }

    private void loginWithDomain(final String account, final String password, final Domain domain) {
        // Delay 0 runs the login at once on a new Timer thread, so the network calls below stay
        // off the caller's thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    LogUtil.d("[PBX]PBXService", "onRun");
                    // Checks run in this order. An empty account or a null password gives
                    // LOGIN_FAILED and a null domain gives LOGIN_FAILED_SYNC_DOMAIN. An empty
                    // password is not rejected here.
                    if (TextUtils.isEmpty(account)) {
                        LogUtil.w("[PBX]PBXService", "onRun error", "empty account");
                        sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                    } else if (password == null) {
                        LogUtil.w("[PBX]PBXService", "onRun error", "empty password");
                        sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                    } else if (domain == null) {
                        LogUtil.w("[PBX]PBXService", "onRun error", "empty domain");
                        sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_SYNC_DOMAIN);
                    } else {
                        LogUtil.i("[PBX]PBXService", "login - sync domain success.");
                        DomainBean bean = new DomainBean();
                        bean.domain_id = "" + domain.getDomainId();
                        bean.domain_name = domain.getDomainName();
                        bean.web = domain.getWebUrl();
                        bean.restapi = domain.getRestApiUrl();
                        bean.php_restapi = domain.getPhpRestApiUrl();
                        bean.download = domain.getDownloadUrl();
                        bean.new_php_restapi = domain.getNewPhpRestApi();
                        // The account argument is only checked for emptiness. The login itself
                        // sends the domain's Easiio id.
                        UserBean user = LoginAPI.login(mService, "" + domain.getEasiioId(), password, bean.restapi);
                        if (user == null) {
                            LogUtil.e("[PBX]PBXService", "login failed, user is null.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                        } else if (user.login_result == 0) {
                            String provision = ProvisionAPI.getProvision(mService, user.access_token, bean.restapi);
                            SipInfo sipInfo = UserInfoUtil.getProvisionInfo(provision);
                            LogUtil.i("[PBX]PBXService", "getProvisionInfo provision number : " + sipInfo);
                            if (sipInfo != null && !TextUtils.isEmpty(sipInfo.sip_phone)) {
                                // Spaces are removed before the number becomes the current id, so
                                // "123 456" is stored as "123456".
                                sipInfo.sip_phone = sipInfo.sip_phone.replaceAll(" ", "");
                                PbxVariables.setCurrentEasiioId(sipInfo.sip_phone);
                                PbxVariables.setSipInfo(sipInfo.sip_phone, sipInfo.sip_realm, sipInfo.sip_authid,
                                        sipInfo.sip_password, sipInfo.sip_proxies_host1, sipInfo.sip_proxies_transport1,
                                        Integer.parseInt(sipInfo.sip_proxies_port1));
                                // The user and domain beans are stored before the user-info call,
                                // so they stay set even when that call fails and the result is a
                                // server error.
                                setCurrentUserBean(user);
                                setCurrentDomainBean(bean);
                                try {
                                    // Any failure in this block reports LOGIN_FAILED_SERVER_ERROR
                                    // and returns before loginSuccess. A null user info or
                                    // STUN/TURN info also ends up here.
                                    User u = GetUserInfoApi.call(PbxVariables.getCurrentEasiioId()).getUser();
                                    user.id = u.getId();
                                    user.org_id = u.getOrgId();
                                    user.video_expiration = u.getVideoExpiration();
                                    user.image_expiration = u.getImageExpiration();
                                    user.member_type = u.getMemberType();
                                    user.stun_server_count = u.getStunServerCount();
                                    user.stun_server_address = u.getStunServerAddress();
                                    user.turn_svrs_enabled = u.getTurnEnabled();
                                    user.turn_svrs_turn_server = u.getTurnServer();
                                    user.turn_svrs_realm = u.getTurnRealm();
                                    user.turn_svrs_username = u.getTurnUserName();
                                    user.turn_svrs_password = u.getTurnPassword();
                                    user.turn_svrs_nouce = u.getTurnNouce();
                                    user.turn_svrs_conn_type = u.getTurnConnectionTypeCode();
                                    // An empty ad URL from the server falls back to
                                    // PbxConstants.getAdUrl().
                                    if (TextUtils.isEmpty(u.getAdUrl())) {
                                        PreferenceUtil.setString(STRING.DEFAULT_BROWSER_URL, PbxConstants.getAdUrl());
                                    } else {
                                        PreferenceUtil.setString(STRING.DEFAULT_BROWSER_URL, u.getAdUrl());
                                    }
                                    StunTurnInfo info = u.getStunTurnInfo();
                                    String[] address = info.getAddress();
                                    // Up to four STUN addresses; missing ones are passed as empty strings
                                    setStunServer(u.getStunServerCount(),
                                            address.length > 0 ? address[0] : "", address.length > 1 ? address[1] : "",
                                            address.length > 2 ? address[2] : "", address.length > 3 ? address[3] : "",
                                            1);
                                    setTurnServer(info.turn_svrs_enabled, info.turn_svrs_turn_server,
                                            info.turn_svrs_realm, info.turn_svrs_username, info.turn_svrs_password,
                                            info.turn_svrs_nouce, info.turn_svrs_conn_type);
                                } catch (Throwable t) {
                                    LogUtil.w("[PBX]PBXService", "login GetUserInfoApi error", t);
                                    sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_SERVER_ERROR);
                                    return;
                                }
                                // Reached only when the provision, SIP info and user info steps
                                // all succeeded.
                                loginSuccess(true);
                                LogUtil.w("[PBX]PBXService", "login success");
                            } else {
                                LogUtil.e("[PBX]PBXService", "login failed, sipInfo is null");
                                sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_SYNC_SIP_INFO);
                            }
                        } else if (user.login_result == 1) {
                            LogUtil.e("[PBX]PBXService", "login failed, login failed unknown.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                        } else if (user.login_result == 4) {
                            LogUtil.e("[PBX]PBXService", "login failed, account or password is wrong.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_WRONG_ACCOUNT_PASS);
                        } else if (user.login_result == 2) {
                            LogUtil.e("[PBX]PBXService", "login failed, login timeout.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_TIME_OUT);
                        } else if (user.login_result == 3) {
                            LogUtil.e("[PBX]PBXService", "login failed, login server error.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_SERVER_ERROR);
                        } else {
                            LogUtil.e("[PBX]PBXService", "login failed, unknown.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                        }
                    }
                } catch (Throwable t) {
                    LogUtil.w("[PBX]PBXService", "loginWithDomain error", t);
                }
            }
        }, 0L);
    }

    private void login(String account, String password) {
        // Without a handler the login is not attempted, and failure is reported at once.
        if (getHandler() == null) {
            LogUtil.e("[PBX]PBXService", "login failed, handler is null.");
            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
        } else {
            loginWithAccount(account, password);
        }
    }

    // Message 4 carries the login result to the service handler
    private void sendLoginResultMsg(EasiioSIP.LoginResultCode code) {
        // Dropping any pending login result first means the handler only ever sees the newest code
        // for a login attempt.
        m_handler.removeMessages(4);
        Message msg = m_handler.obtainMessage();
        msg.what = 4;
        msg.obj = code;
        m_handler.sendMessage(msg);
    }

    // Message 6 carries the PJSIP init result to the service handler
    private void sendPJSIPInitResultMsg(EasiioSIP.InitPJSIPResultCode code) {
        // Same as the login message: a pending init result is dropped so only the latest code is
        // delivered.
        m_handler.removeMessages(6);
        Message msg = m_handler.obtainMessage();
        msg.what = 6;
        msg.obj = code;
        m_handler.sendMessage(msg);
    }

    public int makeCall(String toNumber, int hasVideo, int nat) {
        return makeCallWithHeader(toNumber, "", "", hasVideo, nat);
    }

    public int makeCallWithHeader(String toNumber, String headerName, String headerValue, int hasVideo, int nat) {
        try {
            LogUtil.i("[PBX]PBXService", "makeCall START", "toNumber: " + toNumber, "headerName: " + headerName,
                    "headerValue: " + headerValue, "hasVideo: " + hasVideo, "nat: " + nat);

            // Calls are placed only in state 40 or 2. Returns: 0 queued, 3 a live call to this
            // number exists, 4 stack not running (prepareSip is started), -1 bad network or any
            // exception.
            if (getState().state() == 40 || getState().state() == 2) {
                if (!isValidCurrentNetworkForCalls()) {
                    LogUtil.w("[PBX]PBXService", "makeCall", "invalid network");
                    return -1;
                }

                if (getCallMng().hasCallAlive(toNumber)) {
                    LogUtil.w("[PBX]PBXService", "makeCall", "busy");
                    return 3;
                }

                enableIce(1);

                long creationTime = System.currentTimeMillis();
                // The call info must exist before message 7 fires. callMakeCallComplete expects
                // the current call to be this live, outgoing call still in "init".
                getCallMng().createNewOutCallInfo(toNumber, null, creationTime, true, headerName, headerValue, hasVideo, nat);

                getPBXCallback().on_make_call_completed();

                // Message 7 triggers callMakeCallComplete; video calls get a short delay
                Message message = getHandler().obtainMessage(7);
                // Video calls wait 500 ms before message 7, and other calls are posted with no
                // delay.
                getHandler().sendMessageDelayed(message, hasVideo == MediaType.VIDEO.getValue() ? 500L : 0L);

                // 0 only means the call was queued, not that it connected.
                return 0;
            } else {
                LogUtil.w("[PBX]PBXService", "makeCall", "sip service is not running");

                prepareSip();

                return 4;
            }
        } catch (Throwable t) {
            LogUtil.w("[PBX]PBXService", "makeCall error", t);
            return -1;
        }
    }

    /**
     * In state 40, ringing starts and the make-call command is queued. State 2 does nothing. Any
     * other state sets 2 and restarts the stack via prepareSip.
     */
    void callMakeCallComplete() {

        LogUtil.i("[PBX]PBXService", "callMakeCallComplete");
        ensureAudioRouteSet(false);

        int state = getState().state();

        boolean callListNeedStop = false;
        // The state check and call start run under the call manager lock. prepareSip runs after
        // the lock is released.
        synchronized (getCallMng()) {
            if (state == 40) {
                CallInfo currentCallInfo = getCallMng().getCurrentCallInfo();

                if (currentCallInfo == null) {
                    LogUtil.w("[PBX]PBXService", "callMakeCallComplete(): call number is null");
                    return;
                }
                // Only a live outgoing call still in the init state is dialed. Anything else is
                // logged and skipped.
                if (!currentCallInfo.isAlive() ||
                        currentCallInfo.isIncoming() ||
                        currentCallInfo.getCallState() != "init") {
                    LogUtil.w("[PBX]PBXService", "callMakeCallComplete(): Ignored:  " + currentCallInfo.toString());
                    return;
                }
                LogUtil.i("[PBX]PBXService", "callMakeCallComplete() start to make call and ring");
                injectHoldAllRingCall(currentCallInfo);
            } else if (state != 2) {
                callListNeedStop = true;
            }

            if (!callListNeedStop) {
                return;
            }
        }

        LogUtil.w("[PBX]PBXService", "callMakeCallComplete(): stack start.");
        getState().set(2);
        prepareSip();
    }

    private void injectHoldAllRingCall(CallInfo currentCallInfo) {
        // Ringing starts before the make-call command is handed to the processor.
        startRings();
        mCommandProcessor.execute(new MakeCallCommand());
    }

    public void answercall(int callId, long delayMillis, int hasVideo) {
        LogUtil.i("[PBX]PBXService", "answercall(): START");
        // Message 8 is handled by answering the call on the service handler
        Message msg = getHandler().obtainMessage(8);
        msg.arg1 = callId;
        msg.arg2 = hasVideo;
        getHandler().sendMessageDelayed(msg, delayMillis);
    }

    private void doCallAnswer(final int callId, final int hasVideo) {
        LogUtil.i("[PBX]PBXService", "doCallAnswer index = " + callId);

        RingtoneStop();

        // Any media type other than audio enables video. The camera index is 1 only with more than
        // one camera, so with mCameraNumber at 1 index 0 is used.
        if (hasVideo != MediaType.AUDIO.getValue()) {
            getCallMng().updateVideoEnableState(callId, true);
            getCallMng().updateCameraIndex(callId, mCameraNumber > 1 ? 1 : 0);
        }

        mCommandProcessor.execute(new CommandProcessor.Command("doCallAnswer") {

            @Override
            public void run() {
                CallInfo callInfo = getCallMng().getCurrentCallInfo();
                // For a single call, BFCP comes from the preference unless the call's hasVideo is
                // 1, in which case it is turned off. The media type is saved for later calls.
                if (getCallMng().getCallInfoList().size() < 2 && callInfo != null) {
                    if (callInfo.hasVideo() != 1) {
                        getWrapper().PJSIP_set_enabled_bfcp(PreferenceUtil.getInt(INT.IS_BFCP_ENABLED));
                    } else {
                        getWrapper().PJSIP_set_enabled_bfcp(0);
                    }
                    PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, callInfo.hasVideo());
                    // 200 is the SIP OK status that accepts the call. The hasVideo argument, not
                    // the stored call's, sets the answer media.
                    getWrapper().PJSIP_answer_call(callId, 200, hasVideo);
                } else {
                    // With several calls, answer with the media type of the existing call
                    getWrapper().PJSIP_answer_call(callId, 200, PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE));
                }
            }
        });
        ensureAudioRouteSet(true);
    }

    private void doCallAnswerByCode(final int callId, final int code) {
        LogUtil.i("[PBX]PBXService", "doCallAnswer index = " + callId);

        RingtoneStop();

        mCommandProcessor.execute(new CommandProcessor.Command("doCallAnswer") {

            @Override
            public void run() {
                // An answer by code is always sent as audio, with the given SIP status code.
                getWrapper().PJSIP_answer_call(callId, code, MediaType.AUDIO.getValue());
            }
        });
        ensureAudioRouteSet(true);
    }

    public int rejectCall(int index) {
        LogUtil.i("[PBX]PBXService", "rejectCall index = " + index);
        getCallMng().updateRejectState(index, true);
        RejectCall rejectCall = new RejectCall(index);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(rejectCall);
        }
        getCallMng().setEndTime(index, System.currentTimeMillis());
        getCallMng().cancelCallMng();
        ensureAudioRouteSet(false);

        // With no processor the command never runs, and result keeps its default of 0. Local
        // reject state, end time and cleanup are applied either way.
        return rejectCall.result;
    }

    public int callDtmf(int index, String digit) {
        LogUtil.i("[PBX]PBXService", "callDtmf");
        CallDtmfCmd callDtmfCmd = new CallDtmfCmd(index, digit);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(callDtmfCmd);
        }

        return callDtmfCmd.result;
    }

    public int hangupCallByCallId(int index) {
        LogUtil.i("[PBX]PBXService", "hangupCallByCallId : index = " + index);
        int result;

        List<CallInfo> list = getCallMng().getCallInfoList();
        CallInfo callInfo = null;
        // Counted before the call is removed. Call-manager cleanup and video teardown happen only
        // when this was the only call.
        boolean isHoldCall = list.size() > 1 ? true : false;
        for (CallInfo e : list) {
            if (e.getCallId() == index) {
                callInfo = e;
                break;
            }
        }

        if (callInfo != null && callInfo.isAlive()) {
            // The call is marked dead and removed first, so a repeated hang-up for the same id
            // takes the -1 path.
            callInfo.setAlive(false);
            getCallMng().removeCallInfoFromList(index);
            boolean hasVideo = callInfo.hasVideo() != MediaType.AUDIO.getValue();
            HangupCall hangupCall = new HangupCall(index);
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(hangupCall);
            }
            getCallMng().setEndTime(index, System.currentTimeMillis());
            if (!isHoldCall) {
                getCallMng().cancelCallMng();
                if (hasVideo) {
                    stopOnvifVideoStream(index);
                    destroyVideoRenderer(index);
                    destroySlidesRenderer(index);
                    restartMedia();
                }
            }
            ensureAudioRouteSet(false);
            result = hangupCall.result;
        } else {
            result = -1;
            LogUtil.e("[PBX]PBXService", "hangupCallByCallId failed", "call number is null or not alive.");
            // With an unknown or dead id and at most one call, all calls are disconnected instead.
            if (!isHoldCall) {
                disconnectAllCall();
            }
        }

        return result;
    }

    public int hangupAllCall() {
        LogUtil.i("[PBX]PBXService", "hangupAllCall  ...");
        int result;

        List<CallInfo> list = getCallMng().getCallInfoList();
        // An empty list returns -1 and still disconnects all calls.
        if (list.size() <= 0) {
            result = -1;
            LogUtil.e("[PBX]PBXService", "hangupAllCall failed, call number is null or not alive.");
            disconnectAllCall();
        } else {
            HangupAllCall hangupCall = new HangupAllCall(list);
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(hangupCall);
            }
            boolean hasVideoCall = false;
            for (int i = 0; i < list.size(); i++) {
                CallInfo callInfo = list.get(i);
                // Renderers are torn down for every call, but restartMedia runs only if at least
                // one call is VIDEO.
                stopOnvifVideoStream(callInfo.getCallId());
                destroyVideoRenderer(callInfo.getCallId());
                destroySlidesRenderer(callInfo.getCallId());
                if (!hasVideoCall && callInfo.hasVideo() == MediaType.VIDEO.getValue()) {
                    hasVideoCall = true;
                }
            }
            getCallMng().cancelCallMng();
            if (hasVideoCall) {
                restartMedia();
            }
            ensureAudioRouteSet(false);

            PBXProxy.getInstance().stopScreenShare();
            result = hangupCall.result;
        }

        return result;
    }

    public int hangupCurrentCall() {
        LogUtil.i("[PBX]PBXService", "hangupCurrentCall");
        int result;
        CallInfo callInfo = getCallMng().getCurrentCallInfo();

        // Unlike hangupCallByCallId, the call is not marked dead or removed from the list here.
        if (callInfo != null && callInfo.isAlive()) {
            HangupCall hangupCall = new HangupCall(callInfo.getCallId());
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(hangupCall);
            }
            getCallMng().setEndTime(callInfo.getCallId(), System.currentTimeMillis());
            getCallMng().cancelCallMng();
            if (callInfo.hasVideo() == MediaType.VIDEO.getValue()) {
                restartMedia();
            }
            ensureAudioRouteSet(false);
            result = hangupCall.result;
        } else {
            result = -1;
            LogUtil.e("[PBX]PBXService", "hangupCallByCallId failed, call inf is null or not alive.");
        }

        return result;
    }

    public int hangupCallByCallIdWithHeader(int index, int hasVideo, String headerName, String headerValue) {
        LogUtil.i("[PBX]PBXService", "hangupCallByCallIdWithHeader : index = " + index + ", hasVideo = " + hasVideo + ", headerName = " + headerName + ", headerValue = " + headerValue);
        // There is no alive or existence check. The header hang-up is sent for any id.
        HangupCallWithHeader hangupCallWithHeader = new HangupCallWithHeader(index, hasVideo, headerName, headerValue);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(hangupCallWithHeader);
        }
        getCallMng().setEndTime(index, System.currentTimeMillis());
        getCallMng().cancelCallMng();
        if (hasVideo == MediaType.VIDEO.getValue()) {
            restartMedia();
        }
        ensureAudioRouteSet(false);

        return hangupCallWithHeader.result;
    }

    public int holdCall(int index) {
        LogUtil.i("[PBX]PBXService", "holdCall, index = " + index);
        // The hold state is set before the command runs, with no alive or already-held check.
        getCallMng().updateHoldState(index, true);

        HoldCall holdCall = new HoldCall(index);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(holdCall);
        }
        return holdCall.result;
    }

    public void holdCurrentCall() {
        LogUtil.i("[PBX]PBXService", "holdCurrentCall");
        CallInfo callInfo = getCallMng().getCurrentCallInfo();

        // A dead call or one already on hold is left alone, and nothing is returned.
        if (callInfo != null && callInfo.isAlive() && !callInfo.isHold()) {
            getCallMng().updateHoldState(callInfo.getCallId(), true);
            HoldCall holdCall = new HoldCall(callInfo.getCallId());
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(holdCall);
            }
        }
    }
}
