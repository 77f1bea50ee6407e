package com.lanvazo.pbx;
import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import com.lanvazo.pbx.api.PushCameraEventApi;
import com.lanvazo.pbx.bean.SipInfo;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.event.BindMasterEvent;
import com.lanvazo.pbx.event.BindMasterResponseEvent;
import com.lanvazo.pbx.event.BindSubEvent;
import com.lanvazo.pbx.event.BindSubResponseEvent;
import com.lanvazo.pbx.event.MasterControlEvent;
import com.lanvazo.pbx.event.VideoOrientationChangedEvent;
import com.lanvazo.pbx.execution.CommandProcessor;
import com.lanvazo.pbx.message.EasiioMessage;
import com.lanvazo.pbx.message.MessageJSONBean;
import com.lanvazo.pbx.message.MessageJSONUtils;
import com.lanvazo.pbx.message.MessagesUtils;
import com.lanvazo.pbx.user.SipCodec;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.lanvazo.pbx.utils.BroadcastUtils;
import com.lanvazo.pbx.utils.NetworkUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.pjsip.util.MediaCodecUtil;

public class PBXService extends Service implements IPBXCallback {

    private int mInitType = 0;
    private static int mPJSIPRegisterState = 0;
    private CommandProcessor mCommandProcessor;

    public boolean notifyStart(String function, String param1, String param2,
                               String param3, String param4, String param5, String param6, String param7, String param8) {
        
        if (TextUtils.isEmpty(function)){
            return false;
        }
        if (function.equals("onCallState")) {
            String state = param1;
            int callSessionID;

            try {
                callSessionID = Integer.valueOf(param2);
            } catch (Exception e) {
                LogUtil.e("[PBX]PBXService", "notifyStart invalid call id <"+param2+">");
                e.printStackTrace();
                callSessionID = 0;
            }
            if(callSessionID == -1){
                return false;
            }
            String reason_code = param3;
            String reason_text = param4;

            if (TextUtils.equals(state, "confirmed")) {
                CallInfo callInfo = getCallInfoByCallId(callSessionID);
                if (callInfo != null &&
                        TextUtils.equals(callInfo.getHeaderName(), "X-Easiio-Info") &&
                        TextUtils.equals(callInfo.getHeaderValue(), "desktop_share")) {
                    if (TextUtils.equals(callInfo.getPartnerContact(), PreferenceUtil.getString(STRING.MASTER_DEVICE_ACCOUNT))) {
                        setIsDesktopShareMode(callSessionID, 1);
                    } else if (TextUtils.equals(callInfo.getPartnerContact(), PreferenceUtil.getString(STRING.SUB_DEVICE_ACCOUNT))) {
                        setIsDsMasterMode(callSessionID, 1);
                        PreferenceUtil.setInt(INT.MCU_LAYOUT_MODE, 6);
						if (PreferenceUtil.getInt(INT.IS_MCU_ENABLED) == 1) {
							PBXProxy.getInstance().set_display_layout_mode(6);
						}
                        for (CallInfo info : getCallInfoList()) {
                            if (info.getCallId() != callSessionID) {
                                PBXProxy.getInstance().sendSubDeviceConnectedMessage(info.getPartnerContact(), callInfo.getPartnerContact());
                            }
                        }
                    }
                }
            }

            on_call_state_changed(callSessionID, state, reason_code, reason_text);
            return true;
        } else if (function.equals("onIncomingCall")) {
            String from_contact = param1;
            String to_contact = param2;
            int callSessionID = -1;
            try {
                callSessionID =  Integer.valueOf(param3);
            } catch(Throwable e) {
            }
            if (callSessionID < 0){
                return false;
            }
            int has_video = 0;
            try {
                has_video = Integer.valueOf(param5);
            } catch(Throwable e) {
            }
            String from_uuid = null;
            String headerValue = param6;
            onIncomingCall(callSessionID, from_contact, to_contact, from_uuid, has_video, headerValue);
        } else if (function.equals("onRegisterStatus")){
            String status_code = param1;
            CallManager callMng = getCallMng();
            if (callMng.hasCallAlive(null)){
                LogUtil.w("[PBX]PBXService","Network state changed, but there still has a valid voip call.");
                return false;
            }
            int iStatusCode = Integer.valueOf(status_code);
            PreferenceUtil.setInt(INT.REGISTER_STATUS, iStatusCode);
            if (mPJSIPRegisterState == iStatusCode){
                on_register_state(status_code);
                return false;
            }
            if (iStatusCode == 200 || iStatusCode == 201){
                sendPJSIPInitResultMsg(EasiioSIP.InitPJSIPResultCode.INIT_SUCCESS);
            } else {
                if (isLoginDetected()) {
                    sendPJSIPInitResultMsg(EasiioSIP.InitPJSIPResultCode.INIT_FAILED);
                    // Registration failed while logged in: restart the stack if the network is available.
                    if (NetworkUtils.isEasiioAvailable(this)) {
                        sendRestartStackMsg(1);
                    }
                } else {
                    sendPJSIPInitResultMsg(EasiioSIP.InitPJSIPResultCode.INIT_SUCCESS);
                }
            }
            mPJSIPRegisterState = iStatusCode;
            on_register_state(status_code);
        } else if (function.equals("onScreenOrientation")){
            String msg = param1;
            if(TextUtils.isEmpty(msg)){
                return false;
            }
            if(msg.equals("portrait")){
                PBXProxy.getInstance().postEvent(new VideoOrientationChangedEvent(0));
            } else if(msg.equals("landscape")){
                PBXProxy.getInstance().postEvent(new VideoOrientationChangedEvent(1));
            }
        } else if (function.equals("onBfcpMessage")) {
            on_bfcp_message(param1);
        } else if (function.equals("onBfcpResponse")) {
            on_bfcp_response(param1);
        } else if (function.equals("onMessage")) {
            EasiioMessage message = new EasiioMessage();
            message.remote_contact = param1;
            message.local_contact = param2;
            message.mime_type = param4;
            message.message_body = param5;

            String from = UserInfoUtil.getUserFromContactUri(message.remote_contact);
            MessageJSONBean bean = MessageJSONUtils.readMessageJSON(message.message_body);

            if (bean != null) {
                if (bean.msg_type == 26) {
                    BroadcastUtils.on_remote_control(from, bean.command, bean.radomId);
                    return false;
                } else if (bean.msg_type == 10) {
                    getPBXCallback().on_conference_invite(true, bean.msg_content);
                } else if (bean.msg_type == 11) {
                    BroadcastUtils.on_conference_notify(message);
                } else if (bean.msg_type == 201) {
                    BroadcastUtils.on_box_remote_control(bean.msg_content);
                } else if (bean.msg_type == 310) {
                    MessagesUtils.JsonBindMaster jsonBean = MessagesUtils.readBindMasterJsonStr(bean.msg_content);
                    if (!TextUtils.equals(jsonBean.getFromUser(), PreferenceUtil.getString(STRING.SUB_DEVICE_ACCOUNT))) {
                        PBXProxy.getInstance().postEvent(new BindMasterEvent(jsonBean.getUuid(), jsonBean.getFromUser(), jsonBean.getToUser()));
                    }
                } else if (bean.msg_type == 311) {
                    MessagesUtils.JsonBindMasterResponse jsonBean = MessagesUtils.readBindMasterResponseJsonStr(bean.msg_content);
                    if (TextUtils.equals(jsonBean.getUuid(), PreferenceUtil.getString(STRING.BIND_MASTER_DEVICE_UUID))) {
                        PBXProxy.getInstance().postEvent(new BindMasterResponseEvent(jsonBean.getUuid(), jsonBean.getFromUser(), jsonBean.getToUser(), jsonBean.isSuccess()));
                    }
                } else if (bean.msg_type == 312) {
                    MessagesUtils.JsonBindSub jsonBean = MessagesUtils.readBindSubJsonStr(bean.msg_content);
                    if (!TextUtils.equals(jsonBean.getFromUser(), PreferenceUtil.getString(STRING.MASTER_DEVICE_ACCOUNT))) {
                        PBXProxy.getInstance().postEvent(new BindSubEvent(jsonBean.getUuid(), jsonBean.getFromUser(), jsonBean.getToUser()));
                    }
                } else if (bean.msg_type == 313) {
                    MessagesUtils.JsonBindSubResponse jsonBean = MessagesUtils.readBindSubResponseJsonStr(bean.msg_content);
                    if (TextUtils.equals(jsonBean.getUuid(), PreferenceUtil.getString(STRING.BIND_SUB_DEVICE_UUID))) {
                        PBXProxy.getInstance().postEvent(new BindSubResponseEvent(jsonBean.getUuid(), jsonBean.getFromUser(), jsonBean.getToUser(), jsonBean.isSuccess()));
                    }
                } else if (bean.msg_type == 314) {
                    if (TextUtils.equals(from, PreferenceUtil.getString(STRING.MASTER_DEVICE_ACCOUNT))) {
                        MessagesUtils.JsonMasterControl jsonBean = MessagesUtils.readMasterControlJsonStr(bean.msg_content);
                        PBXProxy.getInstance().postEvent(new MasterControlEvent(jsonBean.getCommand(), jsonBean.getFromUser(), jsonBean.getToUser()));
                    }
                } else if (bean.msg_type == 315) {
                    MessagesUtils.JsonSubDeviceConnected jsonBean = MessagesUtils.readSubDeviceConnectedJsonStr(bean.msg_content);
                    String mySubDeviceAccount = PreferenceUtil.getString(STRING.SUB_DEVICE_ACCOUNT);
                    for (CallInfo callInfo : getCallInfoList()) {
                        if (callInfo.getAcceptTime() > 0
                                && TextUtils.equals(callInfo.getPartnerContact(), mySubDeviceAccount)) {
                            PBXProxy.getInstance().sendMasterControlMessage("master_control_make_call", callInfo.getPartnerContact(), jsonBean.getSubDevice());
                        }
                    }
                }
            }
        } else if (TextUtils.equals(function, "on_motion_detected")) {
            int cameraSource = Integer.parseInt(param1);

            String cameraName = cameraSource > 0 ? "remote camera " + cameraSource : "local camera";
            int motionTypeCode = Integer.parseInt(param2);
            PushCameraEventApi.push(cameraSource, cameraName, motionTypeCode);
        }

        return false;
    }

    protected boolean PJSIP_start() {
        LogUtil.i("[PBX]PBXService", "> PJSIP starting...");

        if (!getState().isSipStackStarted()) {
            LogUtil.e("[PBX]PBXService", "> PJSIP starting (stack has not been created)...");
            getState().setSipStackStarted(true);
        } else {
            LogUtil.i("[PBX]PBXService", "PJSIP_start. PJSIP stack is started already");
        }

        return true;
    }

    protected boolean PJSIP_init() {
        LogUtil.i("[PBX]PBXService", "PJSIP_init Initialize PJSIP stack");

        getState().set(7);

        // Check if PJSIP stack has already been created
        if (!getState().isSipStackCreated()) {
            LogUtil.i("[PBX]PBXService", "Loading PJSIP librarys...");
            if (!loadSipStackLibrary()) {
                LogUtil.e("[PBX]PBXService", "PJSIP_init Failed. PJSIP stack is not detected");
                getState().set(1,
                        EasiioSIP.SipCode.PJSIP_SC_SIP_LIBS_LOADING_FAILED_EXTENDED);
                return false;
            }

            if (!startPJSIPAllSetup()) {
                return false;
            }

            synchronized(getState()) {
                getState().setSipStackCreated(true);
            }

            LogUtil.i("[PBX]PBXService", "PJSIP_init. pjsip_init finished successfully");

        } else {
            LogUtil.i("[PBX]PBXService", "PJSIP_init. PJSIP stack is initilized already");
        }

        return true;
    }

    private boolean startPJSIPAllSetup() {
        LogUtil.w("[PBX]PBXService", "startPJSIPAllSetup start...");
        int ret;
        SipInfo sip_info = PbxVariables.getSipInfo();

        if (sip_info == null) {
            LogUtil.e("[PBX]PBXService", "PJSIP.setupuac failed : sipInfo is null.");
            getState().set(1, EasiioSIP.SipCode.PJSIP_SC_NO_LOGIN_STATUS_CODE_EXTENDED);
            return false;
        }
         String ua_version = PreferenceUtil.getUserAgent();
         LogUtil.i("[PBX]PBXService", "PJSIP.setuaversion to: " + ua_version);
         ret = PJSIP.setuaversion(ua_version);
         LogUtil.i("[PBX]PBXService", "PJSIP.setuaversion result : " + ret);

        int isP2pEnabled = PreferenceUtil.getInt(INT.IS_P2P_ENABLED);
        LogUtil.i("[PBX]PBXService", "videoSupportP2P ====== " + isP2pEnabled);
        PJSIP.videoSupportP2P(isP2pEnabled);

        boolean isTurnEnabled = PBXApplication.getContextEasiio().getSharedPreferences(PbxConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).getBoolean("com.lanvazo.pbx.preference.PREFERENCE_TURN_ENABLED", true);
        if (isTurnEnabled) {
            LogUtil.w("[PBX]PBXService", "set_enable_turn ====== 1");
            PJSIP.set_enable_turn(1);
        } else {
            LogUtil.w("[PBX]PBXService", "set_enable_turn ====== 0");
            PJSIP.set_enable_turn(0);
        }

        // Only for rockchip hardware platform.
        if (isHasRkVpu()) {
            boolean isVpuEnabled = PBXApplication.getContextEasiio().getSharedPreferences(PbxConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).getBoolean("com.lanvazo.pbx.preference.PREFERENCE_VPU_ENABLED", true);
            setEnableRKVpu(isVpuEnabled ? 1 : 0);
        } else {
            setEnableRKVpu(0);
        }

        int cameraWidth = PreferenceUtil.getInt(INT.CAMERA_WIDTH);
        int cameraHeight = PreferenceUtil.getInt(INT.CAMERA_HEIGHT);
        int fps = PreferenceUtil.getInt(INT.VIDEO_FPS);
        PJSIP.videoSetSettings(cameraWidth, cameraHeight, fps, 0);
        set_enabled_mcu_mode(PreferenceUtil.getInt(INT.IS_MCU_ENABLED));

        setMonitoringCameraLayout(PreferenceUtil.getInt(INT.MONITOR_LAYOUT_MODE));

        boolean isRecordEnabled = PBXApplication.getContextEasiio().getSharedPreferences(PbxConstants.getSharedPreferencesName(),
                Context.MODE_PRIVATE).getBoolean("com.lanvazo.pbx.preference.PREFERENCE_RECORD_ENABLED", false);
        enableLocalRecording(isRecordEnabled ? 1 : 0);

        String instanceID = UserInfoUtil.getPJSIPInstanceId(PbxVariables.getCurrentEasiioId());
        LogUtil.i("[PBX]PBXService", "SipInfo:" + sip_info.toString());

        String host = sip_info.sip_proxies_host1;
        String transport = sip_info.sip_proxies_transport1;
        String port = sip_info.sip_proxies_port1;

        if (mInitType == 0){
            Map<String, Integer> proxyInfoList = new HashMap<>();
            if (!TextUtils.isEmpty(sip_info.sip_proxies_transport1)) {
                proxyInfoList.put(sip_info.sip_proxies_transport1.toUpperCase(), 1);
            }
            if (!TextUtils.isEmpty(sip_info.sip_proxies_transport2)) {
                proxyInfoList.put(sip_info.sip_proxies_transport2.toUpperCase(), 2);
            }
            if (!TextUtils.isEmpty(sip_info.sip_proxies_transport3)) {
                proxyInfoList.put(sip_info.sip_proxies_transport3.toUpperCase(), 3);
            }
            int proxyNum = getProxyNumByPriority(proxyInfoList);
            if (proxyNum < 0) {
                proxyNum = 1;
            }
            switch (proxyNum) {
                case 1:
                    host = sip_info.sip_proxies_host1;
                    transport = sip_info.sip_proxies_transport1;
                    port = sip_info.sip_proxies_port1;
                    break;
                case 2:
                    host = sip_info.sip_proxies_host2;
                    transport = sip_info.sip_proxies_transport2;
                    port = sip_info.sip_proxies_port2;
                    break;
                case 3:
                    host = sip_info.sip_proxies_host3;
                    transport = sip_info.sip_proxies_transport3;
                    port = sip_info.sip_proxies_port3;
                    break;
            }
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime >= PJSIP.TIME_OUT) {
            LogUtil.w("[PBX]PBXService", "startPJSIPAllSetup failed: timeout: " + PJSIP.TIME_OUT + " currentTime: " + currentTime);
            return false;
        }

        PJSIP.setVideoStreamIsEasiio(0);
        PJSIP.setEchoType(2);

        ret = setupuac(1, sip_info.sip_phone,
                sip_info.sip_password, sip_info.sip_realm,
                host, 1,
                sip_info.sip_authid, transport,
                port, instanceID);

        LogUtil.i("[PBX]PBXService", "PJSIP.setupuac result : " + ret);
        if (ret != 0) {
            getState().set(1, EasiioSIP.SipCode.PJSIP_SC_SIP_STACK_CREATION_FAILED_EXTENDED);
            return false;
        }

        ret = PJSIP.resetcodec();
        LogUtil.i("[PBX]PBXService", "PJSIP.resetcodec result : " + ret);
        List<SipCodec> sip_codec_list = getCurrentSipCodecList();

        int codec_set_count = 0;

        if (sip_codec_list != null && sip_codec_list.size() > 0) {
            for (SipCodec sip_codec : sip_codec_list) {
                try {
                    String codec = sip_codec.codec;
                    LogUtil.i("[PBX]PBXService", "PJSIP Set codec : "+codec+","+sip_codec.priority);
                    PJSIP.setcodec(codec, Integer.valueOf(sip_codec.priority));
                    codec_set_count++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (codec_set_count <= 0) {
            LogUtil.e("[PBX]PBXService","No codec in database, set codec by default.");
            LogUtil.i("[PBX]PBXService", "PJSIP Set codec : SILK, 220, OPUS, 240");
            PJSIP.setcodec("SILK", 220);
            PJSIP.setcodec("OPUS", 240);
        }

        PJSIP.keepAliveFunction(300);

        // check AVC codec support.
        boolean isAvcEncoderSupported = MediaCodecUtil.isEncoderSupported("video/avc");
        boolean isAvcDecoderSupported = MediaCodecUtil.isDecoderSupported("video/avc");
        boolean isAvcHardEncoderSupported = MediaCodecUtil.isHardEncoderSupported("video/avc");
        boolean isAvcHardDecoderSupported = MediaCodecUtil.isHardDecoderSupported("video/avc");
        int defaultEncoderColorFormat = MediaCodecUtil.getDefaultEncoderColorFormat("video/avc");
        int defaultDecoderColorFormat = MediaCodecUtil.getDefaultDecoderColorFormat("video/avc");
        LogUtil.i("[PBX]PBXService", "avc isAvcEncoderSupported: " + isAvcEncoderSupported);
        LogUtil.i("[PBX]PBXService", "avc isAvcDecoderSupported: " + isAvcDecoderSupported);
        LogUtil.i("[PBX]PBXService", "avc isAvcHardEncoderSupported: " + isAvcHardEncoderSupported);
        LogUtil.i("[PBX]PBXService", "avc isAvcHardDecoderSupported: " + isAvcHardDecoderSupported);
        LogUtil.i("[PBX]PBXService", "avc getDefaultEncoderColorFormat: " + defaultEncoderColorFormat);
        LogUtil.i("[PBX]PBXService", "avc getDefaultDecoderColorFormat: " + defaultDecoderColorFormat);
        boolean isEnableAvc = false;
        // Only encoder color formats 19 and 21 are supported.
        if (isAvcEncoderSupported
                && isAvcDecoderSupported
                && defaultEncoderColorFormat > 0 && defaultDecoderColorFormat > 0) {
            isEnableAvc = true;
            if (defaultEncoderColorFormat == 19) {
                PJSIP.set_app_encoding_format(1);   // 1=yuv420p
            } else if (defaultEncoderColorFormat == 21) {
                PJSIP.set_app_encoding_format(2);   // 2=nv12
            } else {
                isEnableAvc = false;
            }
        }
        LogUtil.i("[PBX]PBXService", "enable avc encoding & decoding", isEnableAvc);
        PJSIP.enable_app_encoding(isEnableAvc ? 1 : 0);
        PreferenceUtil.setInt(INT.IS_AVC_ENABLED, isEnableAvc ? 1 : 0);

        sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_SUCCESS);

        return true;
    }

    class RestartMedia extends CommandProcessor.Command{
        public RestartMedia(){
            super("Restart_Media");
        }
        @Override
        public void run() {
            try{
                Thread.sleep(2000);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            PJSIP.restartMedia();
        }
    }

    public void restartMedia(){
        LogUtil.i("[PBX]PBXService", "restartMedia");
        RestartMedia cmd = new RestartMedia();
        if (mCommandProcessor != null){
            mCommandProcessor.execute(cmd);
        }
    }
}
