package com.lanvazo.pbx;
import android.app.Service;
import android.view.Surface;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.execution.CommandProcessor;
import com.lanvazo.pbx.user.SipCodec;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.utils.BroadcastUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Each nested Command names itself through super(...) and wraps one call into the native wrapper
 * or PJSIP. Most commands fix their arguments when they are built, and run() uses them without
 * checking current state. MakeCallCommand and AdjustMicLevelCMD are the exceptions.
 */
public class PBXService extends Service implements IPBXCallback {

    private class MakeCallCommand extends CommandProcessor.Command {

        public MakeCallCommand() {
            super("MakeCall");
        }

        @Override
        public void run() {
            // The call is looked up when the command runs, not when it is built, so it acts on
            // whatever the call manager holds as current at that moment. Every early exit below
            // stops the rings, so a skipped dial never leaves a ringtone playing.
            CallInfo callInfo = getCallMng().getCurrentCallInfo();

            if (null == callInfo) {
                LogUtil.w("[PBX]PBXService","MakeCallCommand","ignore for null call number");
                stopRings();
                return;
            }
            // Only a live outgoing call is dialed from here. Incoming calls are never placed
            // through this command.
            if (!callInfo.isAlive() || callInfo.isIncoming()) {
                LogUtil.w("[PBX]PBXService","MakeCallCommand","ignore callInfo: " + callInfo.toString());
                stopRings();
                return;
            }

            // 40: SIP service running
            if (getState().state() != 40) {
                LogUtil.w("[PBX]PBXService","MakeCallCommand", "ignore for sip service is not running",
                        "remove callInfo: " + callInfo.toString());
                // The cancel runs while holding the call manager's monitor, so other code that
                // synchronizes on the same manager cannot interleave with it.
                synchronized (getCallMng()) {
                    getCallMng().cancelCallMng();
                }
                stopRings();
                return;
            }

            LogUtil.i("[PBX]PBXService","MakeCallCommand", "callInfo: " + callInfo.toString());

            // This call sets BFCP and the stored media type only while fewer than two calls are
            // listed. A second concurrent call dials with the settings the first one left behind.
            if (getCallMng().getCallInfoList().size() < 2) {
                // A call whose hasVideo() equals 1 always dials with BFCP off. Any other value
                // uses the saved IS_BFCP_ENABLED preference.
                if(callInfo.hasVideo() != 1){
                    getWrapper().PJSIP_set_enabled_bfcp(PreferenceUtil.getInt(INT.IS_BFCP_ENABLED));
                }else{
                    getWrapper().PJSIP_set_enabled_bfcp(0);
                }
                // The stored media type is this call's raw hasVideo() value.
                PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, callInfo.hasVideo());
            }
            int callId;
            String domain = PbxVariables.getSipDomain();
            String fromNumber = PbxVariables.getCurrentEasiioId();

            // Both paths pass the same partner, number, domain, video flag and NAT value. The
            // header variant adds one header name and value.
            if (callInfo.withHeader()) {
                callId = getWrapper().PJSIP_make_call_with_header(callInfo.getPartnerContact(), fromNumber, domain,
                        callInfo.hasVideo(), callInfo.getHeaderName(), callInfo.getHeaderValue(), callInfo.getNat());
            } else {
                callId = getWrapper().PJSIP_make_call(callInfo.getPartnerContact(), fromNumber, domain, callInfo.hasVideo(), callInfo.getNat());
            }

            // The id returned by the wrapper is stored on the current call before the broadcast,
            // so listeners reading the call info see the new id.
            getCallMng().updateCallId(callId);

            BroadcastUtils.on_update_call_info();
        }
    }

    private class HangupCall extends CommandProcessor.Command {
        private int result;
        private int callId;

        public HangupCall(int callid) {
            super("PJSIP_hangup_call");
            callId = callid;
        }

        @Override
        public void run() {
            result = getWrapper().PJSIP_hang_call(callId);
        }
    }

    private class HangupAllCall extends CommandProcessor.Command {
        private int result;

        private final List<CallInfo> list;

        public HangupAllCall(List<CallInfo> mlist) {
            super("PJSIP_hangup_all_call");
            // The list is copied when the command is built, so later changes to the caller's list
            // do not change which calls are hung up. A null argument throws here rather than in
            // run().
            list = new ArrayList<CallInfo>(mlist);
        }


        @Override
        public void run() {
            if (null != list) {
                for (CallInfo info : list) {
                    // result keeps only the return value of the last hangup, so earlier return
                    // values are overwritten.
                    result = getWrapper().PJSIP_hang_call(info.getCallId());
                }
            }
        }
    }

    private class HangupCallWithHeader extends CommandProcessor.Command {
        private int result;

        private String headerName;
        private String headerValue;

        private int callId;
        private int hasVideo;

        public HangupCallWithHeader(int callid, int video, String name, String value) {
            // This shares the command name "PJSIP_hangup_call" with HangupCall, so the name alone
            // does not tell the two apart.
            super("PJSIP_hangup_call");
            callId = callid;
            hasVideo = video;
            headerName = name;
            headerValue = value;
        }

        @Override
        public void run() {
            // The video flag and header are passed alongside the call id, and nothing is looked up
            // from the call manager.
            result = getWrapper().PJSIP_hang_call_with_head(callId, hasVideo, headerName, headerValue);
        }
    }

    private class HoldCall extends CommandProcessor.Command {
        private int result;
        private int callId;

        public HoldCall(int callid) {
            super("PJSIP_hold_call");
            callId = callid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService","HoldCall Starting...");
            result = getWrapper().PJSIP_hold(callId);
        }
    }

    private class UNHoldCall extends CommandProcessor.Command {
        private int result;
        private int callId;

        public UNHoldCall(int callid) {
            super("PJSIP_unhold_call");
            callId = callid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService","UNHoldCall Starting...");
            result = getWrapper().PJSIP_unhold(callId);
        }
    }

    private class AdjustMicLevelCMD extends CommandProcessor.Command {
        private int result;
        private int level;

        public AdjustMicLevelCMD(int aLevel) {
            super("PJSIP_adjust_mic_level");
            this.level = aLevel;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "Adjust mic level Starting...");
            // The state is checked when the command runs, not when it is built, so a level
            // requested earlier is still skipped if the service is in state 1 or 50 at run time.
            int state = getState().state();
            // mic level is left alone in service states 1 and 50
            if ((1 == state || 50 == state)) {
                return;
            }
            result = getWrapper().PJSIP_adjust_mic_level(level);
        }
    }

    private class AdjustSpeakerLevelCMD extends CommandProcessor.Command {
        private int result;
        private int level;

        public AdjustSpeakerLevelCMD(int aLevel) {
            super("PJSIP_adjust_speaker_level");
            this.level = aLevel;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "Adjust speaker level Starting...");
            result = getWrapper().PJSIP_adjust_speaker_level(level);
        }
    }


    private class ResetCodecCmd extends CommandProcessor.Command {

        public ResetCodecCmd() {
            super("PJSIP_reset_codec_cmd");
        }

        @Override
        public void run() {
            // The reset runs before any setcodec call. Its result is only logged, and a failed
            // reset does not stop the codecs below from being set.
            int result_resetcodec = PJSIP.resetcodec();
            LogUtil.i("[PBX]PBXService", "PJSIP.resetcodec result : " + result_resetcodec);
            int successCount = 0;
            List<SipCodec> codecList = getCurrentSipCodecList();
            if ((codecList != null) && (codecList.size() > 0)) {
                for (SipCodec sipCodec : codecList) {
                    // Each entry is tried on its own. A priority that is not a valid integer makes
                    // Integer.valueOf throw, which skips just that codec and leaves the rest to be
                    // set.
                    try {
                        LogUtil.i("[PBX]PBXService", "PJSIP Set codec : " + sipCodec.codec + "," + sipCodec.priority);
                        PJSIP.setcodec(sipCodec.codec, Integer.valueOf(sipCodec.priority));
                        successCount++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // successCount counts only entries whose setcodec did not throw. A null list, an empty
            // list, or a list where every entry failed all fall back to the SILK and OPUS
            // defaults.
            if (successCount <= 0) {
                LogUtil.e("[PBX]PBXService", "No codec in database, set codec by default.");
                LogUtil.i("[PBX]PBXService", "PJSIP Set codec : " + "OPUS" + ", " + "240" + ", " + "SILK" + ", " + "220");
                PJSIP.setcodec("SILK", 220);
                PJSIP.setcodec("OPUS", 240);

            }
            // OPUS is set with priority 240 after every path above, so it is always the last codec
            // call, whatever the database list held.
            PJSIP.setcodec("OPUS", 240);
        }
    }

    private class SetVideoCodecCmd extends CommandProcessor.Command {

        public SetVideoCodecCmd() {
            super("PJSIP_SetVideo_codec_cmd");
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "run SetVideoCodecCmd... ");
            // There is no reset and no fallback here. A null or empty list makes no native call at
            // all.
            List<SipCodec> codecList = getCurrentSipVideoCodecList();
            if ((codecList != null) && (codecList.size() > 0)) {
                for (SipCodec sipCodec : codecList) {
                    try {
                        LogUtil.i("[PBX]PBXService", "PJSIP Set codec : " + sipCodec.codec + "," + sipCodec.priority);
                        PJSIP.setVideoCodec(sipCodec.codec, Integer.valueOf(sipCodec.priority));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class RejectCall extends CommandProcessor.Command {
        private int result;
        private int callId;

        public RejectCall(int callid) {
            super("PJSIP_reject_call");
            callId = callid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService","RejectCall Starting...");
            result = getWrapper().PJSIP_reject_call(callId);
        }
    }

    private class CallDtmfCmd extends CommandProcessor.Command {
        private int result;
        private int callId;
        private String digit;


        public CallDtmfCmd(int aCallId, String aDigit) {
            super("PJSIP_call_dtmf");
            this.callId = aCallId;
            this.digit = aDigit;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "Call dtmf Starting...");
            result = getWrapper().PJSIP_dial_dtmf(callId, digit);
        }
    }

    private class PositionVideoWindow extends CommandProcessor.Command {
        private int x;
        private int y;
        public PositionVideoWindow(int mx, int my) {
            super("PJSIP_position_video_window");
            x = mx;
            y = my;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "PositionVideoWindow Starting...");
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

    private class StartSendVideo extends CommandProcessor.Command {
        private int callid;

        public StartSendVideo(int mCallid) {
            super("PJSIP_start_send_video");
            callid = mCallid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StartSendVideo Starting...");
            getWrapper().PJSIP_start_send_video(callid);
        }
    }

    private class StopSendVideo extends CommandProcessor.Command {
        private int callid;

        public StopSendVideo(int mCallid) {
            super("PJSIP_stop_send_video");
            callid = mCallid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StopSendVideo Starting...");
            getWrapper().PJSIP_stop_send_video(callid);
        }
    }

    private class SwitchCameraCMD extends CommandProcessor.Command {
        private int callId;
        private int camera;

        public SwitchCameraCMD(int aCallId, int aCamera) {
            super("PJSIP_switch_camera");
            callId = aCallId;
            camera = aCamera;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SwitchCameraCMD Starting...");
            getWrapper().PJSIP_swich_camera(callId, camera);
        }
    }

    private class DestroyVideoRenderer extends CommandProcessor.Command {
        private int result;
        private int callId;

        public DestroyVideoRenderer(int aCallId) {
            super("PJSIP_destroy_video_renderer");
            callId = aCallId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "DestroyVideoRenderer Starting...");
            // No surface is given. The setter that SetVideoRenderSurfaceCMD uses is called with
            // null for this call id.
            result = getWrapper().PJSIP_set_incoming_video_renderer_(null, callId);
        }
    }

    private class FixSpeakerScreen extends CommandProcessor.Command {
        private int callId;
        private int index;

        public FixSpeakerScreen(int aCallId, int aIndex) {
            super("PJSIP_fix_speaker_screen");
            callId = aCallId;
            index = aIndex;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "FixSpeakerScreen Starting...");
            getWrapper().PJSIP_fix_speaker_screen(callId, index);
        }
    }

    private class DestroySlidesRenderer extends CommandProcessor.Command {
        private int result;
        private int callId;

        public DestroySlidesRenderer(int aCallId) {
            super("PJSIP_destroy_slides_renderer");
            callId = aCallId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "DestroySlidesRenderer Starting...");
            // This is the slides counterpart of DestroyVideoRenderer: the slides renderer setter
            // is called with null for this call id.
            result = getWrapper().PJSIP_set_incoming_slides_renderer_(null, callId);
        }
    }

    private class VideoSupportP2PCMD extends CommandProcessor.Command {

        private int flag;

        public VideoSupportP2PCMD(int flag) {
            super("PJSIP_video_support_p2p");
            this.flag = flag;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "VideoSupportP2PCMD Starting...");
            getWrapper().PJSIP_video_support_p2p(flag);
        }
    }

    private class SetOpenGlRotationCMD extends CommandProcessor.Command {

        /**
         * degree is a long here, while RotateVideoWindow and SetCameraRotationCMD take an int.
         */
        private long degree;

        public SetOpenGlRotationCMD(long degrees) {
            super("PJSIP_set_open_gl_rotation");
            degree = degrees;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetOpenGlRotationCMD Starting...");
            getWrapper().PJSIP_set_open_gl_rotation(degree);
        }
    }

    private class SendUserDataCMD extends CommandProcessor.Command {

        private int callid;
        private int type;
        private int seq;
        private int length;
        private String content;

        public SendUserDataCMD(int sessionId, int typeId, int seqtion, int lengthof, String contentof) {
            super("PJSIP_send_user_data");
            this.callid = sessionId;
            this.type = typeId;
            this.seq = seqtion;
            this.length = lengthof;
            this.content = contentof;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SendUserDataCMD Starting...");
            getWrapper().PJSIP_send_user_data(callid, type, seq, length, content);
        }
    }

    private class NotifyScreenOrientationChanged extends CommandProcessor.Command {

        private int callid;
        private int orientation;

        public NotifyScreenOrientationChanged(int sessionId, int orientation) {
            super("PJSIP_notify_screen_orientation_changed");
            this.callid = sessionId;
            this.orientation = orientation;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "PJSIP_notify_screen_orientation_changed Starting...");
            getWrapper().PJSIP_notify_screen_orientation_changed(callid, orientation);
        }
    }

    private class SetOpenGlTranslationCMD extends CommandProcessor.Command {

        private float x;
        private float y;
        private float z;

        public SetOpenGlTranslationCMD(float mx, float my, float mz) {
            super("PJSIP_set_open_gl_translation");
            x = mx;
            y = my;
            z = mz;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetOpenGlTranslationCMD Starting...");
            getWrapper().PJSIP_set_open_gl_translation(x, y, z);
        }
    }

    private class SetVideoRenderSurfaceCMD extends CommandProcessor.Command {

        private Surface surface;
        private int callId;
        private int result;


        public SetVideoRenderSurfaceCMD(Surface surface, int aCallId) {
            super("PJSIP_set_video_render_surface");
            this.surface = surface;
            callId = aCallId;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetVideoRenderSurfaceCMD Starting...");
            result = getWrapper().PJSIP_set_incoming_video_renderer_(surface, callId);
        }
    }

    private class SetSlidesRenderSurfaceCMD extends CommandProcessor.Command {

        private Object surface;
        private int callId;
        private int result;

        /**
         * The surface is taken as Object, not Surface, and passed to the wrapper unchanged.
         */
        public SetSlidesRenderSurfaceCMD(Object surface, int callId) {
            super("PJSIP_set_slides_render_surface");
            this.surface = surface;
            this.callId = callId;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetSlidesRenderSurfaceCMD Starting...");
            result = getWrapper().PJSIP_set_incoming_slides_renderer_(surface, callId);
        }
    }

    private class StartDesktopShare extends CommandProcessor.Command {
        public StartDesktopShare() {
            super("PJSIP_start_desktop_share");
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StartDesktopShare Starting...");
            getWrapper().PJSIP_start_share_desktop();
        }
    }

    private class StopDesktopShare extends CommandProcessor.Command {
        public StopDesktopShare() {
            super("PJSIP_stop_desktop_share");
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StopDesktopShare Starting...");
            getWrapper().PJSIP_stop_share_desktop();
        }
    }

    private class SetCameraRotationCMD extends CommandProcessor.Command {

        private int degree;

        public SetCameraRotationCMD(int degrees) {
            super("PJSIP_set_camera_rotation");
            degree = degrees;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetCameraRotationCMD Starting...");
            getWrapper().PJSIP_set_camera_rotation(degree);
        }
    }

    private class SetVideoDevice extends CommandProcessor.Command {

        private int cameraId;

        public SetVideoDevice(int cameraId) {
            super("PJSIP_set_video_device");
            this.cameraId = cameraId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetVideoDevice Starting...");
            getWrapper().PJSIP_set_video_device(cameraId);
        }
    }

    private class SetSlidesCaptureDevice extends CommandProcessor.Command {

        private int cameraId;

        public SetSlidesCaptureDevice(int cameraId) {
            super("PJSIP_set_Slides_Capture_device");
            this.cameraId = cameraId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetSlidesCaptureDevice Starting...");
            getWrapper().PJSIP_slides_capture_device(cameraId);
        }
    }

    private class SetVideoStreamIsEasiio extends CommandProcessor.Command {

        private int flag;

        public SetVideoStreamIsEasiio(int flag) {
            super("PJSIP_set_video_stream_is_easiio");
            this.flag = flag;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetVideoStreamIsEasiio Starting...");
            getWrapper().PJSIP_set_video_stream_is_easiio(flag);
        }
    }

    private class SetEnabledBfcp extends CommandProcessor.Command {

        private int enable;


        public SetEnabledBfcp(int enable) {
            super("PJSIP_set_enabled_bfcp");
            this.enable = enable;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetEnabledBfcp Starting...");
            getWrapper().PJSIP_set_enabled_bfcp(enable);
        }
    }

    private class SendBfcpCommand  extends CommandProcessor.Command {

        private int callId;
        private int command;


        public SendBfcpCommand(int callId,int command) {
            super("PJSIP_send_bfcp_command");
            this.callId =callId;
            this.command = command;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SendBfcpCommand Starting...");
            getWrapper().PJSIP_send_bfcp_command(callId,command);
        }
    }



    private class SetEnableRKVpu extends CommandProcessor.Command {

        private int enable;


        public SetEnableRKVpu(int enable) {
            super("PJSIP_set_enable_rk_vpu");
            this.enable = enable;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetEnableRKVpu Starting...");
        }
    }

    private class RestartBfcpThread extends CommandProcessor.Command {


        public RestartBfcpThread() {
            super("PJSIP_restart_bfcp_thread");
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "RestartBfcpThread Starting...");
           getWrapper().PJSIP_restart_bfcp_thread();
        }
    }

    private class StartSendKeyFrame extends CommandProcessor.Command {

        private int callid;

        public StartSendKeyFrame(int sessionId) {
            super("PJSIP_start_send_key_frame");
            this.callid = sessionId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StartSendKeyFrame Starting...");
            getWrapper().PJSIP_start_send_key_frame(callid);
        }
    }

    private class RequestSendKeyFrame extends CommandProcessor.Command {

        private int callid;

        public RequestSendKeyFrame(int sessionId) {
            super("PJSIP_request_send_key_frame");
            this.callid = sessionId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "RequestSendKeyFrame Starting...");
            getWrapper().PJSIP_request_send_key_frame(callid);
        }
    }

    private class StartSendXMLRequest extends CommandProcessor.Command {

        private int callid;
        private String xml;

        public StartSendXMLRequest(int sessionId, String xmlStr) {
            super("PJSIP_start_send_xml_request");
            this.callid = sessionId;
            this.xml = xmlStr;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StartSendXMLRequest Starting...");
            getWrapper().PJSIP_send_info_xml_request(callid, xml);
        }
    }

    private class SetMicAndPlaybackDevice extends CommandProcessor.Command {

        private int micId;
        private int sndId;

        public SetMicAndPlaybackDevice(int micId, int sndId) {
            super("PJSIP_set_mic_and_playback_divice");
            this.micId = micId;
            this.sndId = sndId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetMicAndPlaybackDevice Starting...");
            getWrapper().PJSIP_set_mic_and_plyback_device(micId, sndId);
        }
    }

    private class VideoSetSetting extends CommandProcessor.Command {

        private int width;
        private int height;
        private int frame_rate;
        private int bit_rate;

        public VideoSetSetting(int width, int height, int frame_rate, int bit_rate) {
            super("PJSIP_video_set_settings");
            this.width = width;
            this.height = height;
            this.frame_rate = frame_rate;
            this.bit_rate = bit_rate;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "VideoSetSetting Starting...");
            getWrapper().PJSIP_video_set_settings(width, height, frame_rate, bit_rate);
        }
    }

}
