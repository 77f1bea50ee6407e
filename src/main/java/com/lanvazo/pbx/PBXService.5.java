package com.lanvazo.pbx;

import android.app.Service;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import com.lanvazo.pbx.execution.CommandProcessor;
import com.lanvazo.pbx.user.SipCodec;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.utils.BroadcastUtils;
import java.util.List;

import org.pjsip.PjCamera;

/**
 * Android service that fronts the native SIP stack for the app. Most public methods wrap one
 * native call in a CommandProcessor.Command and hand it to mCommandProcessor. While
 * mCommandProcessor is null, each such request is dropped without any error to the caller.
 */
public class PBXService extends Service implements IPBXCallback {

    /**
     * Every wrapper method checks this for null before calling execute. A null value means the
     * request is ignored, not deferred.
     */
    private CommandProcessor mCommandProcessor;

    /**
     * Sets the incoming video renderer of the call to null, which leaves that call without a
     * render target.
     */
    private class DestroyVideoRenderer extends CommandProcessor.Command {

        private int callId;
        /**
         * Stays 0 until run() stores the native return value.
         */
        private int result;

        public DestroyVideoRenderer(int callid) {
            super("PJSIP_destroy_video_renderer");
            this.callId = callid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "DestroyVideoRenderer Starting...");
            // Passing null as the surface is what makes this a teardown rather than a new
            // renderer.
            result = getWrapper().PJSIP_set_incoming_video_renderer_(null, callId);
        }
    }

    private class SwitchCameraCMD extends CommandProcessor.Command {

        private int callId;
        private int camera;

        public SwitchCameraCMD(int callid, int camera) {
            super("PJSIP_switch_camera");
            this.callId = callid;
            this.camera = camera;
        }

        @Override
        public void run() {
        	LogUtil.i("[PBX]PBXService", "SwitchCameraCMD Starting...");
            getWrapper().PJSIP_swich_camera(callId, camera);
        }
    }

    private class StopSendVideo extends CommandProcessor.Command {

        private int callid;

        public StopSendVideo(int callid) {
            super("PJSIP_stop_send_video");
            this.callid = callid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StopSendVideo Starting...");
            getWrapper().PJSIP_stop_send_video(callid);
        }
    }

    private class StartSendVideo extends CommandProcessor.Command {

        private int callid;

        public StartSendVideo(int callid) {
            super("PJSIP_start_send_video");
            this.callid = callid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StartSendVideo Starting...");
            getWrapper().PJSIP_start_send_video(callid);
        }
    }

    private class PositionVideoWindow extends CommandProcessor.Command {

        private int x;
        private int y;

        public PositionVideoWindow(int x, int y) {
            super("PJSIP_position_video_window");
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "RotateVideoWindow Starting...");
            getWrapper().PJSIP_position_video_window(x, y);
        }
    }

    private class RotateVideoWindow extends CommandProcessor.Command {

        private int degree;

        public RotateVideoWindow(int degree) {
            super("PJSIP_rotate_video_window");
            this.degree = degree;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "RotateVideoWindow Starting...");
            getWrapper().PJSIP_rotate_video_window(degree);
        }
    }

    /**
     * Pushes every codec from getCurrentSipVideoCodecList() to the native layer, each with its
     * priority.
     */
    private class SetVideoCodecCmd extends CommandProcessor.Command {

        public SetVideoCodecCmd() {
            super("PJSIP_SetVideo_codec_cmd");
        }

        @Override
        public void run() {
        	LogUtil.i("[PBX]PBXService", "run SetVideoCodecCmd... ");
            List<SipCodec> codecList = PBXService.getCurrentSipVideoCodecList();
            // A null or empty list leaves the native codec settings untouched.
            if (codecList != null && codecList.size() > 0) {
                for (SipCodec sipCodec : codecList) {
                    // Each codec is tried on its own. An exception for one is printed, and the
                    // remaining codecs are still applied.
                    try {
                    	LogUtil.i("[PBX]PBXService", "PJSIP Set codec : " + sipCodec.codec + ","
                                + sipCodec.priority);
                        PJSIP.setVideoCodec(sipCodec.codec, Integer.valueOf(sipCodec.priority));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private class AdjustSpeakerLevelCMD extends CommandProcessor.Command {

        private int result;
        private int level;

        public AdjustSpeakerLevelCMD(int level) {
            super("PJSIP_adjust_speaker_level");
            this.level = level;
        }

        @Override
        public void run() {
        	LogUtil.i("[PBX]PBXService", "Adjust speaker level Starting...");
            result = getWrapper().PJSIP_adjust_speaker_level(level);
        }
    }

    private class AdjustMicLevelCMD extends CommandProcessor.Command {

        private int result;
        private int level;

        public AdjustMicLevelCMD(int level) {
            super("PJSIP_adjust_mic_level");
            this.level = level;
        }

        /**
         * Skips the native call entirely when the service state is 1 or 50. In that case result
         * stays 0.
         */
        @Override
        public void run() {
        	LogUtil.i("[PBX]PBXService", "Adjust mic level Starting...");
            int state = getState().state();
            // Only state values 1 and 50 block the adjustment. Every other state, including 40,
            // goes through.
            if (state != 1 && state != 50) {
                result = getWrapper().PJSIP_adjust_mic_level(level);
            }
        }
    }

    private class UNHoldCall extends CommandProcessor.Command {

        private int result;
        private int callId;

        public UNHoldCall(int callId) {
            super("PJSIP_unhold_call");
            this.callId = callId;
        }

        @Override
        public void run() {
        	LogUtil.i("[PBX]PBXService", "UNHoldCall Starting...");
            result = getWrapper().PJSIP_unhold(callId);
        }
    }

    /**
     * Acts only on the current call, and only when it is alive and on hold. Otherwise nothing
     * changes and no command is queued.
     */
    public void unHoldCurrentCall() {
        LogUtil.i("[PBX]PBXService", "unHoldCurrentCall");
        CallInfo callInfo = getCallMng().getCurrentCallInfo();
        if (callInfo != null && callInfo.isAlive() && callInfo.isHold()) {
            // The local hold flag is cleared before the native unhold is queued. The flag is
            // cleared even when mCommandProcessor is null and the native call never runs.
            getCallMng().updateHoldState(callInfo.getCallId(), false);
            UNHoldCall runnable = new UNHoldCall(callInfo.getCallId());
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(runnable);
            }
        }
    }

    /**
     * Unlike unHoldCurrentCall, this does not check whether the call is alive or held. It always
     * clears the hold flag for callId.
     */
    public int unholdCall(int callId) {
    	LogUtil.i("[PBX]PBXService", "unholdCall, index = " + callId);
        getCallMng().updateHoldState(callId, false);
        UNHoldCall runnable = new UNHoldCall(callId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        // Read right after execute. It returns 0 when mCommandProcessor is null, because the
        // command never ran and int fields start at 0.
        return runnable.result;
    }

    /**
     * Muting sends mic level 0. Unmuting sends the given level.
     */
    public void muteCall(boolean is_mute, int level) {
    	LogUtil.i("[PBX]PBXService", "muteCall");
        adjustMicLevel(is_mute ? 0 : level);
        // The mute broadcast is sent whether or not the level command could be queued, so
        // listeners see the requested state.
        BroadcastUtils.media_manager_change_audio_mute_state(is_mute);
    }

    public void changeSpeakerRoute() {
    	LogUtil.i("[PBX]PBXService", "changeSpeakerRoute");
        BroadcastUtils.media_manager_toggle_speaker();
    }

    public int adjustMicLevel(int level) {
    	LogUtil.i("[PBX]PBXService", "adjustMicLevel", "" + level);
        AdjustMicLevelCMD runnable = new AdjustMicLevelCMD(level);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        // Returns 0 when the processor is null or when state 1 or 50 made run() skip the native
        // call.
        return runnable.result;
    }

    public int adjustSpeakerLevel(int level) {
    	LogUtil.i("[PBX]PBXService", "adjustSpeakerLevel");
        AdjustSpeakerLevelCMD runnable = new AdjustSpeakerLevelCMD(level);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        return runnable.result;
    }

    public CallInfo getCurrentCallInfo() {
        return getCallMng().getCurrentCallInfo();
    }

    public List<CallInfo> getCallInfoList() {
        return getCallMng().getCallInfoList();
    }

    /**
     * Returns the first call whose partner contact equals number. TextUtils.equals treats two
     * nulls as equal, so a null number matches a call whose contact is null.
     */
    public CallInfo getCallInfoByNumber(String number) {
        for (CallInfo callInfo : getCallMng().getCallInfoList()) {
            if (callInfo != null && TextUtils.equals(callInfo.getPartnerContact(), number)) {
                return callInfo;
            }
        }
        return null;
    }

    /**
     * Same match rule as getCallInfoByCallId: the first entry whose getCallId() equals id,
     * skipping null entries.
     */
    public CallInfo getCallInfoById(int id) {
        for (CallInfo callInfo : getCallMng().getCallInfoList()) {
            if (callInfo != null && callInfo.getCallId() == id) {
                return callInfo;
            }
        }
        return null;
    }

    public CallInfo getCallInfoByCallId(int callId) {
        for (CallInfo callInfo : getCallMng().getCallInfoList()) {
            if (callInfo != null && callInfo.getCallId() == callId) {
                return callInfo;
            }
        }
        return null;
    }

    /**
     * True if any call in the list is alive, whether or not it has been answered.
     */
    public boolean isCalling() {
        for (CallInfo callInfo : getCallMng().getCallInfoList()) {
            if (callInfo != null && callInfo.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stricter than isCalling: the call must also have an accept time above 0.
     */
    public boolean isCallConnected() {
        for (CallInfo callInfo : getCallMng().getCallInfoList()) {
            if (callInfo != null && callInfo.isAlive() && callInfo.getAcceptTime() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the raw state value with 40. No other state value counts as connected.
     */
    public boolean isConnected() {
        return getState().state() == 40;
    }

    /**
     * Passes null to hasCallAlive rather than scanning the list as isCalling does.
     */
    public boolean isCallAlive() {
        return getCallMng().hasCallAlive(null);
    }

    public void resetCodec() {
    	LogUtil.i("[PBX]PBXService", "ResetCodecCmd");
        ResetCodecCmd runnable = new ResetCodecCmd();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setVideoCodec() {
    	LogUtil.i("[PBX]PBXService", "setVideoCodecCmd");
        SetVideoCodecCmd runnable = new SetVideoCodecCmd();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }
    
    public void rotateVideoWindow(int degree) {
    	LogUtil.i("[PBX]PBXService", "rotateVideoWindow, degree = " + degree);
        RotateVideoWindow runnable = new RotateVideoWindow(degree);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void positionVideoWindow(int x, int y) {
    	LogUtil.i("[PBX]PBXService", "positionVideoWindow, x = " + x + ", y = " + y);
        PositionVideoWindow runnable = new PositionVideoWindow(x, y);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void stopSendVideo(int callid) {
    	LogUtil.i("[PBX]PBXService", "stopSendVideo, callid = " + callid);
        StopSendVideo runnable = new StopSendVideo(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void startSendVideo(int callid) {
    	LogUtil.i("[PBX]PBXService", "startSendVideo, callid = " + callid);
        StartSendVideo runnable = new StartSendVideo(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void switchCamera(int callId, int camera) {
    	LogUtil.i("[PBX]PBXService", "switchCamera, index = " + callId + ", camera = " + camera);
        SwitchCameraCMD runnable = new SwitchCameraCMD(callId, camera);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * The returned value has the same timing as unholdCall: it is 0 unless the command has already
     * run when result is read.
     */
    public int destroyVideoRenderer(int callid) {
    	LogUtil.i("[PBX]PBXService", "destroyVideoRenderer");
    	DestroyVideoRenderer runnable = new DestroyVideoRenderer(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        return runnable.result;
    }

    public int destroySlidesRenderer(int callid) {
    	LogUtil.i("[PBX]PBXService", "destroySlidesRenderer");
    	DestroySlidesRenderer runnable = new DestroySlidesRenderer(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        return runnable.result;
    }

    public void videoSupportP2P(int flag) {
    	LogUtil.i("[PBX]PBXService", "videoSupportP2P");
    	VideoSupportP2PCMD runnable = new VideoSupportP2PCMD(flag);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * The degree is passed on as a long and is not range-checked here.
     */
    public void setOpenGlRotation(long degree) {
    	LogUtil.i("[PBX]PBXService", "SetOpenGlRotationCMD degree = " + degree);
    	SetOpenGlRotationCMD runnable = new SetOpenGlRotationCMD(degree);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * The whole content string is written to the log along with the other fields.
     */
    public void sendUserData(int callid, int type, int seq, int length, String content) {
    	LogUtil.i("[PBX]PBXService", "sendUserData callid = " + callid
                + " type = " + type +  " seq = " + seq + " length = " + length + " content = " + content);
    	SendUserDataCMD runnable = new SendUserDataCMD(callid, type, seq, length, content);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void notifyScreenOrientationChanged(int callid, int orientation) {
        LogUtil.i("[PBX]PBXService", "notifyScreenOrientationChanged callid = " + callid + " orientation = " + orientation);
        NotifyScreenOrientationChanged runnable= new NotifyScreenOrientationChanged(callid, orientation);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setOpenGlTranslation(float x, float y, float z) {
    	LogUtil.i("[PBX]PBXService", "setOpenGlTranslation x = " + x + ", y = " + y + ", z = " + z);
        SetOpenGlTranslationCMD runnable = new SetOpenGlTranslationCMD(x, y, z);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setCameraRotation(int degree) {
    	LogUtil.i("[PBX]PBXService", "setCameraRotation degree = " + degree);
        SetCameraRotationCMD runnable = new SetCameraRotationCMD(degree);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void startDesktopShare() {
    	LogUtil.i("[PBX]PBXService", "starDesktopShare ");
    	StartDesktopShare runnable = new StartDesktopShare();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void stopDesktopShare() {
    	LogUtil.i("[PBX]PBXService", "stopDesktopShare ");
    	StopDesktopShare runnable = new StopDesktopShare();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * Goes straight to PjCamera on the caller's thread. It does not use the command processor and
     * runs even when mCommandProcessor is null.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        LogUtil.i("[PBX]PBXService", "setVideoSurfaceView", surfaceView);
        PjCamera.setVideoSurfaceView(surfaceView);
    }

    /**
     * Returns the command's result field. That value is 0 when mCommandProcessor is null.
     */
    public int setVideoRendererSurface(Surface surface, int callid) {
        LogUtil.i("[PBX]PBXService", "SetVideoRendererSurface");
        SetVideoRenderSurfaceCMD runnable = new SetVideoRenderSurfaceCMD(surface, callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        return runnable.result;
    }

    /**
     * Takes an Object rather than a Surface, so the type check is left to the command.
     */
    public int setSlidesRendererSurface(Object surface, int callid) {
        LogUtil.i("[PBX]PBXService", "setSlidesRendererSurface");
        SetSlidesRenderSurfaceCMD runnable = new SetSlidesRenderSurfaceCMD(surface, callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        return runnable.result;
    }

    /**
     * The command is built with 0 as its last argument. The bit_rate parameter is not forwarded.
     */
    private void videoSetSetting(int width, int height, int frame_rate, int bit_rate) {
    	LogUtil.i("[PBX]PBXService", "videoSetSetting");
    	VideoSetSetting runnable = new VideoSetSetting(width, height, frame_rate, 0);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void startSendKeyFrame(int callid) {
        LogUtil.i("[PBX]PBXService", "startSendKeyFrame, callid = " + callid);
        StartSendKeyFrame runnable = new StartSendKeyFrame(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void requestSendKeyFrame(int callid) {
        LogUtil.i("[PBX]PBXService", "requestSendKeyFrame, callid = " + callid);
        RequestSendKeyFrame runnable = new RequestSendKeyFrame(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * The full XML body is logged before the request is queued.
     */
    public void StartSendXMLRequest(int callid, String xml) {
        LogUtil.i("[PBX]PBXService", "StartSendXMLRequest, callid = " + callid + ", xml = " + xml);
        StartSendXMLRequest runnable = new StartSendXMLRequest(callid, xml);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setMicAndPlaybackDevice(int micId, int sndId) {
        LogUtil.i("[PBX]PBXService", "setMicAndPlaybackDevice, micId = " + micId + ", sndId = " + sndId);
        SetMicAndPlaybackDevice runnable = new SetMicAndPlaybackDevice(micId, sndId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setVideoDevice(int cameraId) {
        LogUtil.i("[PBX]PBXService", "setVideoDevice, cameraId = " + cameraId);
        SetVideoDevice runnable = new SetVideoDevice(cameraId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setSlidesCaptureDevice(int cameraId) {
        LogUtil.i("[PBX]PBXService", "setSlidesCaptureDevice, cameraId = " + cameraId);
        SetSlidesCaptureDevice runnable = new SetSlidesCaptureDevice(cameraId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setVideoStreamIsEasiio(int flag) {
        LogUtil.i("[PBX]PBXService", "setVideoStreamIsEasiio, flag = " + flag);
        SetVideoStreamIsEasiio runnable = new SetVideoStreamIsEasiio(flag);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setEnabledBfcp(int enable) {
        LogUtil.i("[PBX]PBXService", "setEnabledBfcp, enable = " + enable);
        SetEnabledBfcp runnable = new SetEnabledBfcp(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * Synchronous variant of setEnabledBfcp. It calls the wrapper directly on the caller's thread,
     * bypassing the processor queue and its null check.
     */
    public void setEnabledBfcpSync(int enable) {
        LogUtil.i("[PBX]PBXService", "setEnabledBfcpSync, enable = " + enable);
        getWrapper().PJSIP_set_enabled_bfcp(enable);
    }

    public void sendBfcpCommand(int callId, int command) {
        LogUtil.i("[PBX]PBXService", "sendBfcpCommand, index = " + callId + ", command = " + command);
        SendBfcpCommand runnable = new SendBfcpCommand(callId, command);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setEnableRKVpu(int enable) {
        LogUtil.i("[PBX]PBXService", "setEnableRKVpu, enable = " + enable);
        SetEnableRKVpu runnable = new SetEnableRKVpu(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void restartBfcpThread() {
        LogUtil.i("[PBX]PBXService", "restartBfcpThread");
        RestartBfcpThread runnable = new RestartBfcpThread();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * The result is not returned here. The method only queues the request for the given uuid.
     */
    public void getOnvifDeviceInfoList(String uuid) {
    	LogUtil.i("[PBX]PBXService", "getOnvifDeviceInfoList");
    	GetOnvifDeviceInfoList runnable = new GetOnvifDeviceInfoList(uuid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * The stream URL is logged under the label "number".
     */
    public void startOnvifVideoStream(int call_id, String url) {
        LogUtil.i("[PBX]PBXService", "startOnvifVideoStream, call_id = " + call_id + ", number = " + url);
        StartOnvifVideoStream runnable = new StartOnvifVideoStream(call_id, url);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void stopOnvifVideoStream(int call_id) {
        LogUtil.i("[PBX]PBXService", "stopOnvifVideoStream, call_id = " + call_id);
        StopOnvifVideoStream runnable = new StopOnvifVideoStream(call_id);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void startOnvif() {
        LogUtil.i("[PBX]PBXService", "startOnvif");
        StartOnvif runnable = new StartOnvif();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void stopOnvif() {
        LogUtil.i("[PBX]PBXService", "stopOnvif");
        StopOnvif runnable = new StopOnvif();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * Only the URL is logged. The surface is handed to the command unchanged.
     */
    public void startOnvifPreview(String url, Object surface) {
        LogUtil.i("[PBX]PBXService", "startOnvifPreview, url = " + url);
        StartOnvifPreview runnable = new StartOnvifPreview(url, surface);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * Runs directly on the caller's thread, unlike startOnvifPreview, which is queued. It still
     * runs when mCommandProcessor is null. It may also run before a queued start has executed.
     */
    public void stopOnvifPreview() {
        LogUtil.i("[PBX]PBXService", "stopOnvifPreview");
        getWrapper().PJSIP_stop_onvif_preview();
    }

    /**
     * The camera info string is logged under the label "number".
     */
    public void addRtspCamera(String info) {
        LogUtil.i("[PBX]PBXService", "addRtspCamera, number = " + info);
        AddRtspCamera runnable = new AddRtspCamera(info);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void resetRtspCamera() {
        LogUtil.i("[PBX]PBXService", "resetRtspCamera");
        ResetRtspCamera runnable = new ResetRtspCamera();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setMonitoringCameraLayout(int index) {
        LogUtil.i("[PBX]PBXService", "setMonitoringCameraLayout, index = " + index);
        SetMonitoringCameraLayout runnable = new SetMonitoringCameraLayout(index);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * The URL is logged under the label "number".
     */
    public void addRemoteMonitoringUser(String url) {
        LogUtil.i("[PBX]PBXService", "addRemoteMonitoringUser, number = " + url);
        AddRemoteMonitoringUser runnable = new AddRemoteMonitoringUser(url);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void resetRemoteMonitoringUser() {
        LogUtil.i("[PBX]PBXService", "resetRemoteMonitoringUser");
        ResetRemoteMonitoringUser runnable = new ResetRemoteMonitoringUser();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }
}
