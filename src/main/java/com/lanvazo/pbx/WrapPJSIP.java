/*
 * Wraps a native SIP and media layer, the PJSIP class, behind protected methods, and logs most
 * calls and their results through DevLog or MarketLog. Ringing and call-placing methods first
 * check the SIP stack state held by the PBXService singleton. When the stack is not created they
 * return early, which for call placement means a result of -1. Every other method forwards its
 * arguments straight to PJSIP without that check. The ring, call-placing, hang-up-with-header,
 * transfer and message methods are synchronized on the instance, so they never run at the same
 * time as one another. The rest are not synchronized.
 */
package com.lanvazo.pbx;

import android.text.TextUtils;

import com.lanvazo.pbx.log.DevLog;
import com.lanvazo.pbx.log.MarketLog;

/**
 * Keeps no mutable state of its own. The only state it reads is the stack flag in PBXService,
 * which it reads again on every guarded call.
 */
public class WrapPJSIP  {
    /**
     * Prefix for every log line this class writes, so its output can be filtered in both loggers.
     */
    private static final String TAG = "[VOXLINE]WrapPJSIP";

    /**
     * Asks PBXService for its current state on each call rather than caching the answer, so a
     * stack created or destroyed later is seen by the next guarded call.
     */
    protected boolean isSipStackCreated(){
    	return PBXService.getInstance().getState().isSipStackCreated();
    }

    // for ringing
    protected synchronized void PJSIP_pjsip_ring_start() 
    {
    	// Logged before the guard, so a ring request shows up in the log even when it is dropped
    	// because the stack is missing.
    	MarketLog.i(TAG, "RING START");
    	if(!isSipStackCreated()){
    		MarketLog.w(TAG, "PJSIP_pjsip_ring_start: Failed! SIP Stack is not loaded yet.");
    		return;
    	}
    	// Ringing is driven by PBXService's delayed start/stop logic rather than by native code,
    	// so this wrapper makes no PJSIP call at all.
    	PBXService.getInstance().startStopRingDelay();
    };
    
    protected synchronized void PJSIP_pjsip_ring_stop() 
    {
    	// Mirrors ring start. When the stack is not created it returns without calling
    	// removeDelayRingStop on PBXService.
    	MarketLog.i(TAG, "RING STOP");
    	if(!isSipStackCreated()){
    		MarketLog.w(TAG, "PJSIP_pjsip_ring_stop: Failed! SIP Stack is not loaded yet.");
    		return;
    	}
    	PBXService.getInstance().removeDelayRingStop();
    };
    
    
    protected synchronized int PJSIP_make_call(String callnumer, String fromnumber, String domain, int hasvideo) {
        // Supplies nat 0, so this overload reaches makecall2 with the same value as an explicit
        // nat of 0 or any negative nat.
        return PJSIP_make_call(callnumer, fromnumber, domain, hasvideo, 0);
    }

    protected synchronized int PJSIP_make_call(String callnumer, String fromnumber, String domain,
            int hasvideo, int nat) {
        // Stays -1 when the number is null or empty, because TextUtils.isEmpty is true for both,
        // or when the stack is not created. Otherwise it holds whatever makecall2 returns, which
        // is logged as the call id.
        int lResult = -1;
        DevLog.d(TAG, "PJSIP_make_call : callnumer=" + callnumer + ", domain=" + domain);
        if (!TextUtils.isEmpty(callnumer)) {
            if (!isSipStackCreated()) {
                MarketLog.w(TAG, "PJSIP_make_call : Failed! SIP Stack is not loaded yet.");
                return lResult;
            }

            // Negative nat values are clamped to 0 before reaching native code. For example, nat
            // -1 becomes makecall2(..., 0), while nat 2 is passed as 2.
            if (nat < 0) {
                lResult = PJSIP.makecall2(callnumer, fromnumber, domain, hasvideo, 0);
            } else {
                lResult = PJSIP.makecall2(callnumer, fromnumber, domain, hasvideo, nat);
            }
            DevLog.d(TAG, "PJSIP_make_call : callId=" + lResult);
        }
        return lResult;
    }
    
    /**
     * This overload without nat calls makecallwithheader, a different native entry from the
     * makecallwithheader2 used by the overload with nat. The two are not equivalent paths.
     */
    protected synchronized int PJSIP_make_call_with_header(String callnumer, String fromnumber, String domain, int hasvideo, String headname, String headvalue){
    	int lResult = -1;
    	// Writes the custom header name and value to the debug log.
    	DevLog.d(TAG, "PJSIP_make_call_with_header : callnumer=" + callnumer + ", domain=" + domain + ", hasVideo = " + hasvideo + ", headerName = " + headname + ", headerValue = " + headvalue);
    	if( TextUtils.isEmpty( callnumer ) == false ) {
    		if(!isSipStackCreated()){
        		MarketLog.w(TAG, "PJSIP_make_call_with_header : Failed! SIP Stack is not loaded yet.");
    			return lResult;
    		}
    		 lResult = PJSIP.makecallwithheader(callnumer, fromnumber, domain, hasvideo, headname, headvalue);
    		 DevLog.d(TAG, "PJSIP_make_call_with_header : callId=" + lResult); 
    	}
    	return lResult;
    };
        
    protected synchronized int PJSIP_make_call_with_header(String callnumer, String fromnumber, String domain, int hasvideo, String headname, String headvalue, int nat){
        int lResult = -1;
        DevLog.d(TAG, "PJSIP_make_call_with_header : callnumer=" + callnumer + ", domain=" + domain + ", hasVideo = " + hasvideo + ", headerName = " + headname + ", headerValue = " + headvalue);
        if( TextUtils.isEmpty( callnumer ) == false ) {
            if(!isSipStackCreated()){
                MarketLog.w(TAG, "PJSIP_make_call_with_header : Failed! SIP Stack is not loaded yet.");
                return lResult;
            }
            // Same clamp as PJSIP_make_call: nat -1 becomes 0, and nat 0 or above is passed
            // through unchanged.
            if(nat < 0) {
                lResult = PJSIP.makecallwithheader2(callnumer, fromnumber, domain, hasvideo, headname, headvalue, 0);
            } else {
                lResult = PJSIP.makecallwithheader2(callnumer, fromnumber, domain, hasvideo, headname, headvalue, nat);
            }
            DevLog.d(TAG, "PJSIP_make_call_with_header : callId=" + lResult); 
        }
        return lResult;
    };	
    
    
    /**
     * Has no stack check and is not synchronized, so it can run at the same time as the
     * synchronized call-placing methods. The initial -1 is always overwritten by the native
     * result.
     */
    protected int PJSIP_hang_call(int callid) {
        int iResult = -1;
        DevLog.d(TAG, "PJSIP_hang_call, callId=" + callid);
        iResult = PJSIP.hangcall(callid);
        DevLog.d(TAG, "PJSIP_hang_call : result=" + iResult);
        return iResult;
    }

    /**
     * Unlike the plain hang-up, this one is synchronized and sends one custom header, named and
     * valued by the caller, along with hasvideo.
     */
    protected synchronized int PJSIP_hang_call_with_head(int callid, int hasvideo, String headname,
            String headvalue) {
        int iResult = -1;
        DevLog.d(TAG, "PJSIP_hang_call_with_head, callId=" + callid + ", hasVideo = " + hasvideo + ", headName = " + headname + ", headValue = " + headvalue);
        iResult = PJSIP.hangcallwithheader(callid, hasvideo, headname, headvalue);
        DevLog.d(TAG, "PJSIP_hang_call_with_head : result=" + iResult);
        return iResult;
    }
    
    protected int PJSIP_answer_call(int callid, int code, int hasvideo)
    {
    	int iResult = -1;
    	DevLog.d(TAG, "PJSIP_answer_call, callId=" + callid);
    	// The response code and hasvideo flag go to native answercall unchanged. This wrapper
    	// neither checks nor maps them.
    	iResult = PJSIP.answercall(callid, code, hasvideo);
    	DevLog.d(TAG, "PJSIP_answer_call : result=" + iResult);
    	return iResult;
    };
    
    protected int PJSIP_reject_call(int callid){	
    	int iResult = -1;
    	DevLog.d(TAG, "PJSIP_reject_call, callId=" + callid);
      	// Uses the same native hangcall as PJSIP_hang_call, so a reject and a hang-up differ here
      	// only in their log text.
      	iResult=PJSIP.hangcall(callid);
    	DevLog.d(TAG, "PJSIP_reject_call : result=" + iResult);
    	return iResult;			
    };
    
    protected int PJSIP_hold(int callid){
    	int iResult = -1;
    	DevLog.d(TAG, "PJSIP_hold, callId=" + callid);
      	// Has no stack guard. Whether an unknown call id fails is decided entirely by native hold,
      	// and its result is returned as is.
      	iResult=PJSIP.hold(callid);
    	DevLog.d(TAG, "PJSIP_hold : result=" + iResult);
    	return iResult;			
    };
    
    protected int PJSIP_unhold(int callid){
    	int iResult = -1;
    	DevLog.d(TAG, "PJSIP_unhold, callId=" + callid);
      	iResult=PJSIP.unhold(callid);
    	DevLog.d(TAG, "PJSIP_unhold : result=" + iResult);
    	return iResult;			
    };
    
    protected synchronized int PJSIP_transfer_call(int callid, String destUri, String domain) {
        int iResult = -1;
        DevLog.d(TAG, "PJSIP_transfer_call, callId=" + callid);
        // Passes the destination URI and domain through together. The int result comes straight
        // from native transferCall.
        iResult = PJSIP.transferCall(callid, destUri, domain);
        DevLog.d(TAG, "PJSIP_transfer_call : result=" + iResult);
        return iResult;
    };

    protected String PJSIP_getnotify(){
    	// String.valueOf turns whatever PJSIP.getnotify returns into text, so callers always
    	// receive a String, never the raw native value.
    	return String.valueOf(PJSIP.getnotify());
    };
        
    // message    
    protected synchronized int PJSIP_send_message(String sdesturl,String fromnumber, String smimetype, String scontent)
    {
    	// Message sending has no stack guard, unlike call placement. The native sendmessage result
    	// replaces -1 directly.
    	int iResult=-1;
    	// Logs the full message body at debug level along with the addresses and MIME type.
    	DevLog.d(TAG, "PJSIP_send_message : desturl=" + sdesturl + ", fromnumber=" + fromnumber + ", mimetype=" + smimetype + ", content=" + scontent);
    	iResult=PJSIP.sendmessage(sdesturl,fromnumber,smimetype,scontent);
    	DevLog.d(TAG, "PJSIP_send_message : result=" + iResult);
    	return iResult;				
    };
     
    protected int PJSIP_dial_dtmf(int callid, String digit){
    	int iResult = -1;
     	DevLog.d(TAG, "PJSIP_dial_dtmf, callId=" + callid + ", digit = " + digit);
       	// The digit is passed as a String, so the native side decides how many characters it
       	// accepts.
       	iResult = PJSIP.dialdtmf(callid,digit);
    	DevLog.d(TAG, "PJSIP_dial_dtmf : result=" + iResult);
    	return iResult;
    };
    
    protected int PJSIP_adjust_mic_level(int level){
    	int iResult = -1;
    	
     	DevLog.d(TAG, "PJSIP_adjust_mic_level, level=" + level);
       	// The level is forwarded without any range check. Limits, if any, are enforced by native
       	// adjustmiclevel.
       	iResult = PJSIP.adjustmiclevel(level);
    	DevLog.d(TAG, "PJSIP_adjust_mic_level : result=" + iResult);
    	return iResult;
    };
      
    protected int PJSIP_adjust_speaker_level(int level){
    	int iResult = -1;
    	
    	DevLog.d(TAG, "PJSIP_adjust_speaker_level, level=" + level);
       	iResult = PJSIP.adjustspeakerlevel(level);
    	DevLog.d(TAG, "PJSIP_adjust_speaker_level : result=" + iResult);
    	return iResult;
    };
    
    protected int PJSIP_set_incoming_video_renderer_(Object surface, int callID)
    {
    	DevLog.d(TAG, "PJSIP_set_incoming_video_renderer_");
    	// Returns 0 whatever the native call does, because setIncomingVideoRenderer's result is
    	// not read here.
    	PJSIP.setIncomingVideoRenderer(surface, callID);
        DevLog.d(TAG, "PJSIP_set_incoming_video_renderer_ ");
    	return 0;
    	
    }

    protected int PJSIP_set_incoming_slides_renderer_(Object surface, int callID) {
        DevLog.d(TAG, "PJSIP_set_incoming_slides_renderer_");
        // Like the video renderer setter, this reports 0 regardless of the native outcome.
        PJSIP.setIncomingSlidesRenderer(surface, callID);
        DevLog.d(TAG, "PJSIP_set_incoming_slides_renderer_ ");
        return 0;
    }
    
    protected void PJSIP_fix_speaker_screen(int callid, int index)
    {
    	DevLog.d(TAG, "PJSIP_fix_speaker_screen");
    	
    	// 0 and -1 are passed through; any other value uses the current speaker screen index
    	if( index==0 || index == -1)
    	{
    		PJSIP.fix_speaker_screen(callid,index);
    	}
    	else
    	{
    		// For any index other than 0 or -1 the passed value is discarded. For example, index 3
    		// makes the method ask native code for the call's current speaker screen index and fix
    		// the screen to that index instead.
    		int idex=PJSIP.get_speaker_screen_index(callid);
        	PJSIP.fix_speaker_screen(callid, idex);
    	}
    	
    	DevLog.d(TAG, "PJSIP_fix_speaker_screen ");
    }
    
   
    protected void PJSIP_rotate_video_window(int rotation)
    { 
    	DevLog.d(TAG, "PJSIP_rotate_video_window");
    	// Rotates the whole video window and takes no call id, unlike most video methods here.
    	PJSIP.rotateVideoWindow(rotation);
        DevLog.d(TAG, "PJSIP_rotate_video_window finished.");
    } 
    protected void PJSIP_position_video_window(int snapshotX, int snapshotY)
    {
    	DevLog.d(TAG, "PJSIP_position_video_window_");
    	PJSIP.positionVideoWindow(snapshotX, snapshotY);
    	DevLog.d(TAG, "PJSIP_position_video_window finished.");
    }
    
    protected void PJSIP_stop_send_video(int callid)
    {
    	DevLog.d(TAG, "PJSIP_stop_send_video_");
    	// The stop and start send-video pair each act on one call id and can be called in either
    	// order. No state is tracked here.
    	PJSIP.stopSendVideo(callid);
    	DevLog.d(TAG, "PJSIP_stop_send_video_ finished.");
    } 

    protected void PJSIP_start_send_video(int callid)
    {
    	DevLog.d(TAG, "PJSIP_start_send_video");
    	PJSIP.startSendVideo(callid);
    	DevLog.d(TAG, "PJSIP_start_send_video finished.");
    } 
    
    protected void PJSIP_send_info_xml_request(int callid,String xml)
    {
    	DevLog.d(TAG, "PJSIP_send_info_xml_request");
    	// The XML body is forwarded as given, with no validation or escaping here.
    	PJSIP.sendInfoXmlRequest(callid,xml);
    	DevLog.d(TAG, "PJSIP_send_info_xml_request finished.");
    }
    
    protected void PJSIP_video_support_p2p(int flag)
    {
    	DevLog.d(TAG, "PJSIP_video_support_p2p flag = " + flag);
    	// The flag is an int, not a boolean, and goes to native code unchanged.
    	PJSIP.videoSupportP2P(flag);
    	DevLog.d(TAG, "PJSIP_video_support_p2p finished.");
    }
    
    protected void PJSIP_set_open_gl_rotation(long rotation)
    {
    	DevLog.d(TAG, "PJSIP_set_opengl_rotation, degree = " + rotation);
    	// Takes a long, while PJSIP_set_camera_rotation takes an int, so the two rotations are
    	// separate native settings.
    	PJSIP.setOpenGlRotation(rotation);
    	DevLog.d(TAG, "PJSIP_set_opengl_rotation finished.");
    } 
    
    protected void PJSIP_send_user_data(int callid, int type, int seq, int length, String content)
    {
    	DevLog.d(TAG, "PJSIP_send_user_data, content = " + content);
    	// The declared length and the content are sent separately, and nothing here checks that
    	// they agree.
    	PJSIP.sendUserData(callid, type, seq, length, content);
    	DevLog.d(TAG, "PJSIP_send_user_data finished.");
    } 

    protected void PJSIP_notify_screen_orientation_changed(int call_id, int orientation)
    {
    	// Logged through MarketLog at warning level, so orientation changes appear in market logs,
    	// while the completion line goes only to DevLog.
    	MarketLog.w(TAG, "PJSIP_notify_screen_orientation_changed, callid = " + call_id + ", orientation = " + orientation);
    	PJSIP.notifyScreenOrientationChanged(call_id, orientation);
    	DevLog.d(TAG, "PJSIP_notify_screen_orientation_changed finished.");
    }
    
    protected void PJSIP_set_open_gl_translation(float x, float y, float z)
    {
    	DevLog.d(TAG, "PJSIP_set_opengl_translation, x = " + x + ", y = " + y + ", z = " + z);
    	PJSIP.setOpenGlTranslation(x, y, z);
    	DevLog.d(TAG, "PJSIP_set_opengl_translation finished.");
    } 
    
    protected void PJSIP_set_camera_rotation(int rotation)
    {
    	DevLog.d(TAG, "PJSIP_set_camera_rotation, degree = " + rotation);
    	PJSIP.setCameraRotation(rotation);
    	DevLog.d(TAG, "PJSIP_set_camera_rotation finished.");
    } 

    protected void PJSIP_start_send_key_frame(int callId) {
        DevLog.d(TAG, "PJSIP_start_send_key_frame");
        PJSIP.startSendKeyFrame(callId);
        DevLog.d(TAG, "PJSIP_start_send_key_frame finished.");
    }

    protected void PJSIP_request_send_key_frame(int callId) {
        // Unlike PJSIP_start_send_key_frame, this writes nothing to the log.
        PJSIP.requestSendKeyFrame(callId);
    }
   
    protected int PJSIP_get_video_stream_width()
   	{
    	DevLog.d(TAG, "PJSIP_get_video_stream_width");
    	// Returns the native width directly, with nothing cached. Calling it before a stream
    	// exists yields whatever native code reports.
    	return PJSIP.getVideoStreamWidth();
   	}
       
    protected int PJSIP_get_video_stream_height()
   	{
    	DevLog.d(TAG, "PJSIP_get_video_stream_height");
   		return PJSIP.getVideoStreamHeight();
   	}
    
   	protected void PJSIP_stop_share_desktop()
   	{
   		DevLog.d(TAG, "PJSIP_stop_share_desktop");
   		// Desktop share start and stop take no call id, so they act on native-wide state.
   		PJSIP.stopDesktopShare();
   	}
   
   	protected void PJSIP_start_share_desktop()
   	{
   		DevLog.d(TAG, "PJSIP_start_share_desktop");
   		PJSIP.startDesktopShare();
   	}

	protected void PJSIP_video_set_settings(int width, int height, int frameRate, int bitRate){
		// Width, height, frame rate and bit rate are forwarded in that order with no logging or
		// bounds checks.
		PJSIP.videoSetSettings(width,height,frameRate,bitRate);
	}
	
	protected void PJSIP_swich_camera(int callid, int camera){
		// The native method name is spelled swicthCamera, and the call id and camera index are
		// passed through as they stand.
		PJSIP.swicthCamera(callid,camera);
	}

    protected int PJSIP_get_mic_count() {
        // The count getters pair with the name getters below, which take an index. Index bounds
        // are not checked on this side.
        return PJSIP.getMicCount();
    }

    protected String PJSIP_get_mic_name(int index) {
        return PJSIP.getMicName(index);
    }

    protected int PJSIP_get_snd_device_count() {
        return PJSIP.getSndDeviceCount();
    }

    protected String PJSIP_get_snd_device_name(int index) {
        return PJSIP.getSndDeviceName(index);
    }

    protected int PJSIP_get_camera_count() {
        return PJSIP.getCameraCount();
    }

    protected String PJSIP_get_camera_name(int index) {
        return PJSIP.getCameraName(index);
    }

    protected void PJSIP_set_mic_and_plyback_device(int mic, int playback) {
        // Sets microphone and playback together in one native call, so changing one requires
        // passing the current id of the other, such as values read from PJSIP_get_mic_id and
        // PJSIP_get_snd_device_id.
        PJSIP.setMicAndPlaybackDevice(mic, playback);
    }

    protected void PJSIP_set_video_device(int device) {
        PJSIP.setVideoDevice(device);
    }

    protected void PJSIP_slides_capture_device(int device) {
        // Slides capture uses its own device setter, separate from the main video device set by
        // PJSIP_set_video_device.
        PJSIP.setSlidesCaptureDevice(device);
    }

    protected int PJSIP_get_video_device() {
        return PJSIP.getVideoDevice();
    }

    protected int PJSIP_get_mic_id() {
        return PJSIP.getMicId();
    }

    protected int PJSIP_get_snd_device_id() {
        return PJSIP.getSndDeviceId();
    }

    protected void PJSIP_set_video_stream_is_easiio(int value){
        PJSIP.setVideoStreamIsEasiio(value);
    }

    protected void PJSIP_set_enabled_bfcp(int enable) {
        // The BFCP enable flag, command sender and thread restart all forward straight to native
        // code with no state kept here.
        PJSIP.setEnabledBfcp(enable);
    }

    protected void PJSIP_send_bfcp_command(int callid, int command) {
        PJSIP.sendBfcpCommand(callid, command);
    }

    protected void PJSIP_set_enable_rk_vpu(int enable) {
        // no vpu yet
    }

    protected void PJSIP_restart_bfcp_thread() {
        PJSIP.restartBfcpThread();
    }

    protected void set_display_layout_mode(int mode) {
        // The layout mode is set first, and then motion detection is switched to match it.
        PJSIP.set_display_layout_mode(mode);
        // Mode 7 turns motion detection on and every other mode turns it off. For example, mode 7
        // leads to enable_motion_detect(1) and mode 3 leads to enable_motion_detect(0). A later
        // layout change therefore overrides an earlier PJSIP_enable_motion_detect call.
        if (mode == 7) {
            // layout mode 7 needs video motion detection
            PJSIP.enable_motion_detect(1);
        } else {
            PJSIP.enable_motion_detect(0);
        }

    }
    protected void set_enabled_mcu_mode(int MCUMode) {
        PJSIP.set_enabled_mcu_mode(MCUMode);
    }

    protected void setMute_unmute_multi_party_caller(int callid, int IsMyself, int mute) {
        // IsMyself and mute are int flags passed to native code together with the call id.
        PJSIP.mute_unmute_multi_party_caller(callid, IsMyself, mute);
    }

    protected int PJSIP_get_onvif_device_count() {
        return PJSIP.getOnvifDeviceCount();
    }

    protected String PJSIP_get_onvif_device_info(int index) {
        // Device info and the service URL are both looked up by the same index, which is bounded
        // by PJSIP_get_onvif_device_count.
        return PJSIP.getOnvifDeviceInfo(index);
    }

    protected void PJSIP_start_onvif_video_stream(int callid, String url) {
        PJSIP.startOnvifVideoStream(callid, url);
    }

    protected void PJSIP_stop_onvif_video_stream(int callid) {
        PJSIP.stopOnvifVideoStream(callid);
    }

    protected void PJSIP_start_onvif() {
        PJSIP.startOnvif();
    }

    protected void PJSIP_stop_onvif() {
        PJSIP.stopOnvif();
    }

    protected void PJSIP_start_onvif_preview(String serviceUrl, Object window) {
        // The window object is handed to native code as is, so its expected type is set by
        // PJSIP.startOnvifPreview.
        PJSIP.startOnvifPreview(serviceUrl, window);
    }

    protected void PJSIP_stop_onvif_preview() {
        PJSIP.stopOnvifPreview();
    }

    protected void PJSIP_add_rtsp_camera(String cameraInfo) {
        // Cameras are added one at a time as info strings. PJSIP_reset_rtsp_camera is the only
        // call shown here that removes them.
        PJSIP.addRtspCamera(cameraInfo);
    }

    protected void PJSIP_reset_rtsp_camera() {
        PJSIP.resetRtspCamera();
    }

    protected void PJSIP_set_monitoring_camera_layout(int layoutIndex) {
        PJSIP.set_monitoring_camera_layout(layoutIndex);
    }

    protected void PJSIP_add_remote_monitoring_user(String extension) {
        // Calls add_remote_monitoring_user, which is a different native entry from
        // add_remote_monitor_user used by PJSIP_add_remote_monitor_user further down.
        PJSIP.add_remote_monitoring_user(extension);
    }

    protected void PJSIP_reset_remote_monitoring_user() {
        PJSIP.reset_remote_monitoring_user();
    }

    protected void PJSIP_set_enable_turn(int enable) {
        PJSIP.set_enable_turn(enable);
    }

    protected void PJSIP_set_turn_svr(int enabled, String serverName, String realm,
            String userName, String password, String nonce, int conn_type) {
        // TURN settings, including the user name, password and nonce, are passed straight through
        // with the enabled flag and connection type.
        PJSIP.setTurnSvr(enabled, serverName, realm, userName, password, nonce, conn_type);
    }

    protected void PJSIP_set_stun_svr(int num, String stun1, String stun2, String stun3,
            String stun4, int ignoreFailure) {
        // All four STUN strings are forwarded together with num, whatever num's value, along with
        // the ignoreFailure flag.
        PJSIP.setStunSvr(num, stun1, stun2, stun3, stun4, ignoreFailure);
    }

    protected void PJSIP_enable_ice(int enable) {
        // The ICE enable flag and the TURN enable flag are set by separate native calls.
        PJSIP.enable_ice(enable);
    }

    protected int PJSIP_get_layout_style() {
        return PJSIP.get_layout_style();
    }

    protected void PJSIP_enable_motion_detect(int enable) {
        // Shares native state with set_display_layout_mode, so whichever of the two runs last
        // decides whether motion detection is on.
        PJSIP.enable_motion_detect(enable);
    }

    protected String PJSIP_getOnvifDeviceServiceUrl(int index) {
        return PJSIP.getOnvifDeviceServiceUrl(index);
    }

    protected void PJSIP_set_monitoring_auto_style(int style) {
        PJSIP.set_monitoring_auto_style(style);
    }

    protected void PJSIP_setVideoSkipFrames(int frames) {
        PJSIP.setVideoSkipFrames(frames);
    }
    
    protected void PJSIP_setCallUsedCamera(int useLocal, int rtspCameraCount){
        // Passes the local-camera flag and the RTSP camera count in a single call.
        PJSIP.setCallUsedCamera(useLocal, rtspCameraCount);
    }

    protected void PJSIP_enable_local_recording(int enable){
        PJSIP.enable_local_recording(enable);
    }

    protected String PJSIP_startRecording(int callId, String fileName, int perMinRecording) {
        // The native return value, a String, is handed back unchanged. The int returned by
        // PJSIP_stopRecording is likewise unchanged.
        return PJSIP.startRecording(callId, fileName, perMinRecording);

    }

    protected int PJSIP_stopRecording(int callid) {
        return PJSIP.stopRecording(callid);

    }

    protected double PJSIP_getVideoPacketLossRate(int callid) {
        // Returns the loss rate as a double exactly as native code computes it for that call.
        return PJSIP.getVideoPacketLossRate(callid);
    }

    protected void PJSIP_enable_low_level_capture_screen(int enable){
        PJSIP.enable_low_level_capture_screen(enable);
    }
    protected void PJSIP_set_echo_cancellation_delay(int delay){
        // The delay is forwarded without a range check.
        PJSIP.set_echo_cancellation_delay(delay);
    }
    protected void PJSIP_request_show_dual_stream(int callid){
        // The dual stream, main screen and desktop share requests each select a view for one call
        // id.
        PJSIP.request_show_dual_stream(callid);
    }
    protected void PJSIP_request_show_main_screen(int callid) {
        PJSIP.request_show_main_screen(callid);
    }
    protected void PJSIP_request_show_desktopshare(int callid) {
        PJSIP.request_show_desktopshare(callid);
    }
    protected void PJSIP_set_onvif_preview_show_camera(int index) {
        PJSIP.set_onvif_preview_show_camera(index);
    }
    protected void PJSIP_set_screen_as_active_speaker(int callid, int screenId) {
        PJSIP.set_screen_as_active_speaker(callid, screenId);
    }
    protected void PJSIP_set_is_desktop_share_mode(int callid, int mode) {
        PJSIP.set_is_desktop_share_mode(callid, mode);
    }
    protected void PJSIP_set_is_ds_master_mode(int callid, int ds_mode) {
        // The desktop share mode and the master mode are separate per-call native settings, each
        // set by its own method.
        PJSIP.set_is_ds_master_mode(callid, ds_mode);
    }
    protected void PJSIP_add_remote_monitor_user(String extension) {
        // Calls add_remote_monitor_user, which is distinct from the add_remote_monitoring_user
        // native entry used earlier in this class.
        PJSIP.add_remote_monitor_user(extension);
    }
    protected void PJSIP_reset_remote_monitor_user() {
        PJSIP.reset_remote_monitor_user();
    }
    protected void PJSIP_enable_app_encoding(int enable) {
        // App encoding, app decoding and the encoding format are three independent native
        // switches.
        PJSIP.enable_app_encoding(enable);
    }
    protected void PJSIP_enable_app_decoding(int enable) {
        PJSIP.enable_app_decoding(enable);
    }
    protected void PJSIP_set_app_encoding_format(int format) {
        PJSIP.set_app_encoding_format(format);
    }
}
