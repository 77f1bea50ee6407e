package org.pjsip.pjsua;

import com.lanvazo.pbx.PBXService;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN, not the real thing: a plain-Java replacement for the native SIP stack binding
 * (libpjsua_app*.so behind org.pjsip.pjsua.pjsua_appJNI), which no registry serves for a JVM.
 * Written from its callers (com.lanvazo.pbx.PJSIP); it sends no SIP and does no media.
 * <p>
 * It plays the native side just enough for the app's own code to run its jobs: setupuac reports
 * the registration as answered "200"; a call placed with makecall* gets a call id and is reported
 * early, connecting, then confirmed, as if the far end answered; hangcall* reports it
 * disconnected; answercall confirms (or, with a code of 300 and above, ends) an incoming call;
 * sendmessage to the app's own SIP address comes back as an incoming message. Every report goes,
 * as the native side's do, through PBXService.notifyStart, from a thread of the stand-in, a few
 * tens of milliseconds after the request (the time a SIP answer would take). Device lists hold
 * one camera, one microphone and one speaker. The ONVIF discovery finds the network cameras that
 * the system property beldavio.onvif.cameras names by their service URLs (comma-separated; unset:
 * none), each with its info record "index|address|profile token|RTSP URL". Every other member
 * returns success (0) and keeps the values it was given, so that a getter returns what its setter set.
 * <p>
 * What it was asked is readable for tests: getLastDialledNumber, getSentMessages,
 * getLastArguments; incomingCall plays a call coming in; reset forgets everything.
 */
public class pjsua_appJNI {

    private static final int SUCCESS = 0;
    private static final int FAILED = -1;
    /** Delay between a request and each report that answers it, in ms. */
    private static final long STEP_MS = 50;

    private static final String[] CAMERAS = {"Built-in camera"};
    private static final String[] MICROPHONES = {"Built-in microphone"};
    private static final String[] SPEAKERS = {"Built-in speaker"};
    /** The setting naming the network cameras on the LAN: their ONVIF service URLs, comma-separated. */
    private static final String CAMERAS_PROPERTY = "beldavio.onvif.cameras";

    private static final Object LOCK = new Object();
    private static final Map<String, Object[]> LAST_ARGUMENTS = new ConcurrentHashMap<String, Object[]>();
    private static final List<String[]> SENT_MESSAGES = new ArrayList<String[]>();
    private static final Map<Integer, Call> CALLS = new HashMap<Integer, Call>();
    private static final Map<Integer, Integer> SPEAKER_SCREENS = new HashMap<Integer, Integer>();
    private static final ScheduledExecutorService REPORTER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "pjsua-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });

    /** The SIP account set up by setupuac, null while there is none. */
    private static Account sAccount;
    /** Changes with every account change and reset; a report made under another value is dropped. */
    private static int sGeneration = 0;
    private static String sLastDialledNumber;

    private static class Account {
        String number;
        String domain;
    }

    private static class Call {
        final int id;
        final boolean incoming;

        Call(int id, boolean incoming) {
            this.id = id;
            this.incoming = incoming;
        }
    }

    // ---------------------------------------------------------------- for tests

    /** The number of the last call placed with a makecall* member. */
    public static String getLastDialledNumber() {
        synchronized (LOCK) {
            return sLastDialledNumber;
        }
    }

    /** Every message given to sendmessage, oldest first: {destination, from, mime type, body}. */
    public static List<String[]> getSentMessages() {
        synchronized (LOCK) {
            return new ArrayList<String[]>(SENT_MESSAGES);
        }
    }

    /** The arguments of the last call of the named member, or null if it was never called. */
    public static Object[] getLastArguments(String member) {
        return LAST_ARGUMENTS.get(member);
    }

    /**
     * Plays a call from the given number coming in to the registered account (reported through
     * notifyStart "onIncomingCall"). Returns its call id, or -1 without an account.
     */
    public static int incomingCall(String fromNumber, int hasVideo, String headerValue) {
        synchronized (LOCK) {
            if (sAccount == null) {
                return FAILED;
            }
            Call call = newCall(true);
            report(STEP_MS, call, "onIncomingCall", contactOf(fromNumber), ownAddress(), String.valueOf(call.id),
                    null, String.valueOf(hasVideo), headerValue);
            return call.id;
        }
    }

    /** Forgets the account, the calls and everything it was asked; pending reports are dropped. */
    public static void reset() {
        synchronized (LOCK) {
            sGeneration++;
            sAccount = null;
            sLastDialledNumber = null;
            CALLS.clear();
            SPEAKER_SCREENS.clear();
            SENT_MESSAGES.clear();
            LAST_ARGUMENTS.clear();
        }
    }

    // ---------------------------------------------------------------- the stand-in's own machinery

    private static void remember(String member, Object... args) {
        LAST_ARGUMENTS.put(member, args);
    }

    private static int intArgument(String member, int index, int defaultValue) {
        Object[] args = LAST_ARGUMENTS.get(member);
        return args != null && args.length > index && args[index] instanceof Integer
                ? (Integer) args[index] : defaultValue;
    }

    /** Called under LOCK. Takes the lowest free call id, as the native call slots do. */
    private static Call newCall(boolean incoming) {
        int id = 0;
        while (CALLS.containsKey(id)) {
            id++;
        }
        Call call = new Call(id, incoming);
        CALLS.put(id, call);
        return call;
    }

    /** Called under LOCK. */
    private static String ownAddress() {
        return "sip:" + sAccount.number + "@" + sAccount.domain;
    }

    /** Called under LOCK. A bare number becomes a SIP URI in the account's domain. */
    private static String contactOf(String number) {
        if (number != null && number.contains(":")) {
            return number;
        }
        return "sip:" + number + "@" + (sAccount != null ? sAccount.domain : "");
    }

    /** The user part of "sip:user@host;params" (angle brackets allowed), or the text itself. */
    private static String userOf(String uri) {
        String s = uri.replace("<", "").replace(">", "").trim();
        int colon = s.indexOf(':');
        int at = s.indexOf('@');
        if (at < 0) {
            return colon >= 0 ? s.substring(colon + 1) : s;
        }
        return s.substring(colon >= 0 && colon < at ? colon + 1 : 0, at);
    }

    private static String hostOf(String uri) {
        String s = uri.replace("<", "").replace(">", "").trim();
        int at = s.indexOf('@');
        if (at < 0) {
            return null;
        }
        String host = s.substring(at + 1);
        int end = host.length();
        for (char c : new char[]{';', ':', '?'}) {
            int i = host.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return host.substring(0, end);
    }

    /**
     * Called under LOCK. Reports through PBXService.notifyStart after the delay, unless the
     * account changed meanwhile or the given call (when not null) has ended.
     */
    private static void report(long delayMs, final Call call, final String function, final String... params) {
        final int generation = sGeneration;
        final String[] p = new String[8];
        System.arraycopy(params, 0, p, 0, Math.min(params.length, 8));
        REPORTER.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (generation != sGeneration || (call != null && CALLS.get(call.id) != call)) {
                        return;
                    }
                }
                PBXService service = PBXService.getInstance();
                if (service != null) {
                    service.notifyStart(function, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Called under LOCK. The far end answers: early, connecting, confirmed. */
    private static int placeCall(String callnumber) {
        sLastDialledNumber = callnumber;
        if (sAccount == null) {
            return FAILED;
        }
        Call call = newCall(false);
        String id = String.valueOf(call.id);
        report(STEP_MS, call, "onCallState", "early", id, "180", "Ringing");
        report(2 * STEP_MS, call, "onCallState", "connecting", id, "200", "OK");
        report(3 * STEP_MS, call, "onCallState", "confirmed", id, "200", "OK");
        return call.id;
    }

    /** Called under LOCK. */
    private static int endCall(int callId, int code, String reason) {
        Call call = CALLS.remove(callId);
        if (call == null) {
            return FAILED;
        }
        SPEAKER_SCREENS.remove(callId);
        report(STEP_MS, null, "onCallState", "disconnected", String.valueOf(callId), String.valueOf(code), reason);
        return SUCCESS;
    }

    // ---------------------------------------------------------------- the native members

    /**
     * Sets the account up (replacing any earlier one) and reports it registered: "200".
     */
    public static int setupuac(int a0, String a1, String a2, String a3, String a4, int a5, String a6, String a7, String a8, String a9) {
        remember("setupuac", a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
        synchronized (LOCK) {
            sGeneration++;
            CALLS.clear();
            sAccount = new Account();
            sAccount.number = a1;
            sAccount.domain = a3;
            report(STEP_MS, null, "onRegisterStatus", "200");
        }
        return SUCCESS;
    }

    public static int teardownuac() {
        remember("teardownuac");
        synchronized (LOCK) {
            sGeneration++;
            CALLS.clear();
            sAccount = null;
        }
        return SUCCESS;
    }

    public static int makecall(String a0, String a1, String a2, int a3) {
        remember("makecall", a0, a1, a2, a3);
        synchronized (LOCK) {
            return placeCall(a0);
        }
    }

    public static int makecall2(String a0, String a1, String a2, int a3, int a4) {
        remember("makecall2", a0, a1, a2, a3, a4);
        synchronized (LOCK) {
            return placeCall(a0);
        }
    }

    public static int makecallwithheader(String a0, String a1, String a2, int a3, String a4, String a5) {
        remember("makecallwithheader", a0, a1, a2, a3, a4, a5);
        synchronized (LOCK) {
            return placeCall(a0);
        }
    }

    public static int makecallwithheader2(String a0, String a1, String a2, int a3, String a4, String a5, int a6) {
        remember("makecallwithheader2", a0, a1, a2, a3, a4, a5, a6);
        synchronized (LOCK) {
            return placeCall(a0);
        }
    }

    public static int hangcall(int a0) {
        remember("hangcall", a0);
        synchronized (LOCK) {
            return endCall(a0, 200, "Normal call clearing");
        }
    }

    public static int hangcallwithheader(int a0, int a1, String a2, String a3) {
        remember("hangcallwithheader", a0, a1, a2, a3);
        synchronized (LOCK) {
            return endCall(a0, 200, "Normal call clearing");
        }
    }

    /**
     * For an incoming call: 1xx reports it early, 2xx connecting then confirmed, 300 and above
     * ends it with that code.
     */
    public static int answercall(int a0, int a1, int a2) {
        remember("answercall", a0, a1, a2);
        synchronized (LOCK) {
            Call call = CALLS.get(a0);
            if (call == null || !call.incoming) {
                return FAILED;
            }
            String id = String.valueOf(a0);
            if (a1 >= 300) {
                return endCall(a0, a1, "Call rejected");
            } else if (a1 >= 200) {
                report(STEP_MS, call, "onCallState", "connecting", id, String.valueOf(a1), "OK");
                report(2 * STEP_MS, call, "onCallState", "confirmed", id, String.valueOf(a1), "OK");
            } else {
                report(STEP_MS, call, "onCallState", "early", id, String.valueOf(a1), "Ringing");
            }
            return SUCCESS;
        }
    }

    /**
     * Keeps the message; one addressed to the account's own SIP address comes back as an incoming
     * message ("onMessage"). Fails without an account.
     */
    public static int sendmessage(String a0, String a1, String a2, String a3) {
        remember("sendmessage", a0, a1, a2, a3);
        synchronized (LOCK) {
            SENT_MESSAGES.add(new String[]{a0, a1, a2, a3});
            if (sAccount == null || a0 == null) {
                return FAILED;
            }
            String host = hostOf(a0);
            if (userOf(a0).equals(sAccount.number) && (host == null || host.equalsIgnoreCase(sAccount.domain))) {
                report(STEP_MS, null, "onMessage", contactOf(a1), ownAddress(), null, a2, a3);
            }
            return SUCCESS;
        }
    }

    /** The stand-in reports through notifyStart only, so there is never a queued notification. */
    public static Object getnotify() {
        remember("getnotify");
        return null;
    }

    public static int getMicCount() {
        return MICROPHONES.length;
    }

    public static String getMicName(int a0) {
        return a0 >= 0 && a0 < MICROPHONES.length ? MICROPHONES[a0] : null;
    }

    public static int getSndDeviceCount() {
        return SPEAKERS.length;
    }

    public static String getSndDeviceName(int a0) {
        return a0 >= 0 && a0 < SPEAKERS.length ? SPEAKERS[a0] : null;
    }

    public static int getCameraCount() {
        return CAMERAS.length;
    }

    public static String getCameraName(int a0) {
        return a0 >= 0 && a0 < CAMERAS.length ? CAMERAS[a0] : null;
    }

    /** As set by setVideoDevice, 0 before. */
    public static int getVideoDevice() {
        return intArgument("setVideoDevice", 0, 0);
    }

    /** As set by setMicAndPlaybackDevice, 0 before. */
    public static int getMicId() {
        return intArgument("setMicAndPlaybackDevice", 0, 0);
    }

    /** As set by setMicAndPlaybackDevice, 0 before. */
    public static int getSndDeviceId() {
        return intArgument("setMicAndPlaybackDevice", 1, 0);
    }

    /** As set by videoSetSettings, 0 before. */
    public static int getVideoStreamWidth() {
        return intArgument("videoSetSettings", 0, 0);
    }

    /** As set by videoSetSettings, 0 before. */
    public static int getVideoStreamHeight() {
        return intArgument("videoSetSettings", 1, 0);
    }

    /** As set by set_display_layout_mode, 0 before. */
    public static int get_layout_style() {
        return intArgument("set_display_layout_mode", 0, 0);
    }

    public static void fix_speaker_screen(int a0, int a1) {
        remember("fix_speaker_screen", a0, a1);
        synchronized (LOCK) {
            SPEAKER_SCREENS.put(a0, a1);
        }
    }

    /** As set for the call by fix_speaker_screen, 0 before. */
    public static int get_speaker_screen_index(int a0) {
        synchronized (LOCK) {
            Integer index = SPEAKER_SCREENS.get(a0);
            return index != null ? index : 0;
        }
    }

    /** The network (ONVIF) cameras of the setting, one service URL each; none while it is unset. */
    private static String[] onvifCameras() {
        String setting = System.getProperty(CAMERAS_PROPERTY, "").trim();
        return setting.isEmpty() ? new String[0] : setting.split("\\s*,\\s*");
    }

    /** The cameras that the setting beldavio.onvif.cameras names, as a discovery finds them now. */
    public static int getOnvifDeviceCount() {
        return onvifCameras().length;
    }

    /**
     * "index|address|profile token|RTSP URL" of the camera: the address is the host and port of its
     * service URL, its one media profile is profile_N (N = index + 1), streamed at rtsp://host:554/profile_N.
     */
    public static String getOnvifDeviceInfo(int a0) {
        String[] cameras = onvifCameras();
        if (a0 < 0 || a0 >= cameras.length) {
            return null;
        }
        URI service = URI.create(cameras[a0]);
        String profile = "profile_" + (a0 + 1);
        return a0 + "|" + service.getAuthority() + "|" + profile + "|rtsp://" + service.getHost() + ":554/" + profile;
    }

    public static String getOnvifDeviceServiceUrl(int a0) {
        String[] cameras = onvifCameras();
        return a0 >= 0 && a0 < cameras.length ? cameras[a0] : null;
    }

    /** No media, so nothing is lost. */
    public static double get_video_packet_loss_rate(int a0) {
        return 0.0;
    }

    /** Returns the file it was given (nothing is written to it). */
    public static String startRecording(int a0, String a1, int a2) {
        remember("startRecording", a0, a1, a2);
        return a1;
    }

    public static int hold(int a0) {
        remember("hold", a0);
        return SUCCESS;
    }

    public static int unhold(int a0) {
        remember("unhold", a0);
        return SUCCESS;
    }

    public static int reinittoneplayer() {
        remember("reinittoneplayer");
        return SUCCESS;
    }

    public static int destroytoneplayer() {
        remember("destroytoneplayer");
        return SUCCESS;
    }

    public static int playtone(String a0) {
        remember("playtone", a0);
        return SUCCESS;
    }

    public static int playfile(String a0) {
        remember("playfile", a0);
        return SUCCESS;
    }

    public static int dialdtmf(int a0, String a1) {
        remember("dialdtmf", a0, a1);
        return SUCCESS;
    }

    public static int streamfile(int a0, String a1) {
        remember("streamfile", a0, a1);
        return SUCCESS;
    }

    public static int adjustmiclevel(int a0) {
        remember("adjustmiclevel", a0);
        return SUCCESS;
    }

    public static int adjustspeakerlevel(int a0) {
        remember("adjustspeakerlevel", a0);
        return SUCCESS;
    }

    public static int resetcodec() {
        remember("resetcodec");
        return SUCCESS;
    }

    public static int setcodec(String a0, int a1) {
        remember("setcodec", a0, a1);
        return SUCCESS;
    }

    public static void setVideoCodec(String a0, int a1) {
        remember("setVideoCodec", a0, a1);
    }

    public static int setuaversion(String a0) {
        remember("setuaversion", a0);
        return SUCCESS;
    }

    public static void keepAliveFunction(int a0) {
        remember("keepAliveFunction", a0);
    }

    public static int transfercall(int a0, String a1, String a2) {
        remember("transfercall", a0, a1, a2);
        return SUCCESS;
    }

    public static void setEchoType(int a0) {
        remember("setEchoType", a0);
    }

    public static void rotateVideoWindow(int a0) {
        remember("rotateVideoWindow", a0);
    }

    public static void positionVideoWindow(int a0, int a1) {
        remember("positionVideoWindow", a0, a1);
    }

    public static void stopSendVideo(int a0) {
        remember("stopSendVideo", a0);
    }

    public static void startSendVideo(int a0) {
        remember("startSendVideo", a0);
    }

    public static void sendInfoXmlRequest(int a0, String a1) {
        remember("sendInfoXmlRequest", a0, a1);
    }

    public static void setIncomingVideoRenderer(Object a0, int a1) {
        remember("setIncomingVideoRenderer", a0, a1);
    }

    public static void setIncomingSlidesRenderer(Object a0, int a1) {
        remember("setIncomingSlidesRenderer", a0, a1);
    }

    public static void videoSupportP2P(int a0) {
        remember("videoSupportP2P", a0);
    }

    public static void setOpenGlRotation(float a0) {
        remember("setOpenGlRotation", a0);
    }

    public static void setOpenGlTranslation(float a0, float a1, float a2) {
        remember("setOpenGlTranslation", a0, a1, a2);
    }

    public static void videoSetSettings(int a0, int a1, int a2, int a3) {
        remember("videoSetSettings", a0, a1, a2, a3);
    }

    public static void setCameraRotation(int a0) {
        remember("setCameraRotation", a0);
    }

    public static void startSendKeyframe(int a0) {
        remember("startSendKeyframe", a0);
    }

    public static void requestSendKeyFrame(int a0) {
        remember("requestSendKeyFrame", a0);
    }

    public static void startDesktopShare() {
        remember("startDesktopShare");
    }

    public static void stopDesktopShare() {
        remember("stopDesktopShare");
    }

    public static int sendUserData(int a0, int a1, int a2, int a3, String a4) {
        remember("sendUserData", a0, a1, a2, a3, a4);
        return SUCCESS;
    }

    public static int notifyScreenOrientationChanged(int a0, int a1) {
        remember("notifyScreenOrientationChanged", a0, a1);
        return SUCCESS;
    }

    public static void switchCamera(int a0, int a1) {
        remember("switchCamera", a0, a1);
    }

    public static void setMicAndPlaybackDevice(int a0, int a1) {
        remember("setMicAndPlaybackDevice", a0, a1);
    }

    public static void setVideoDevice(int a0) {
        remember("setVideoDevice", a0);
    }

    public static void setSlidesCaptureDevice(int a0) {
        remember("setSlidesCaptureDevice", a0);
    }

    public static void setVideoStreamIsEasiio(int a0) {
        remember("setVideoStreamIsEasiio", a0);
    }

    public static void setEnabledBfcp(int a0) {
        remember("setEnabledBfcp", a0);
    }

    public static void sendBfcpCommand(int a0, int a1) {
        remember("sendBfcpCommand", a0, a1);
    }

    public static void setEnableRKVpu(int a0) {
        remember("setEnableRKVpu", a0);
    }

    public static void restartBfcpThread() {
        remember("restartBfcpThread");
    }

    public static void restartVideoSubSystem() {
        remember("restartVideoSubSystem");
    }

    public static void set_display_layout_mode(int a0) {
        remember("set_display_layout_mode", a0);
    }

    public static void set_enabled_mcu_mode(int a0) {
        remember("set_enabled_mcu_mode", a0);
    }

    public static void mute_unmute_multi_party_caller(int a0, int a1, int a2) {
        remember("mute_unmute_multi_party_caller", a0, a1, a2);
    }

    public static void startOnvifVideoStream(int a0, String a1) {
        remember("startOnvifVideoStream", a0, a1);
    }

    public static void stopOnvifVideoStream(int a0) {
        remember("stopOnvifVideoStream", a0);
    }

    public static void startOnvif() {
        remember("startOnvif");
    }

    public static void stopOnvif() {
        remember("stopOnvif");
    }

    public static void startOnvifPreview(String a0, Object a1) {
        remember("startOnvifPreview", a0, a1);
    }

    public static void stopOnvifPreview() {
        remember("stopOnvifPreview");
    }

    public static void add_rtsp_camera(String a0) {
        remember("add_rtsp_camera", a0);
    }

    public static void reset_rtsp_camera() {
        remember("reset_rtsp_camera");
    }

    public static void set_monitoring_camera_layout(int a0) {
        remember("set_monitoring_camera_layout", a0);
    }

    public static void add_remote_monitoring_user(String a0) {
        remember("add_remote_monitoring_user", a0);
    }

    public static void reset_remote_monitoring_user() {
        remember("reset_remote_monitoring_user");
    }

    public static void set_enable_turn(int a0) {
        remember("set_enable_turn", a0);
    }

    public static void setTurnSvr(int a0, String a1, String a2, String a3, String a4, String a5, int a6) {
        remember("setTurnSvr", a0, a1, a2, a3, a4, a5, a6);
    }

    public static void setStunSvr(int a0, String a1, String a2, String a3, String a4, int a5) {
        remember("setStunSvr", a0, a1, a2, a3, a4, a5);
    }

    public static void enable_ice(int a0) {
        remember("enable_ice", a0);
    }

    public static void enable_motion_detect(int a0) {
        remember("enable_motion_detect", a0);
    }

    public static void set_monitoring_auto_style_delay(int a0) {
        remember("set_monitoring_auto_style_delay", a0);
    }

    public static void setVideoSkipFrames(int a0) {
        remember("setVideoSkipFrames", a0);
    }

    public static void setCallUsedCamera(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {
        remember("setCallUsedCamera", a0, a1, a2, a3, a4, a5, a6, a7);
    }

    public static void enable_local_recording(int a0) {
        remember("enable_local_recording", a0);
    }

    public static int stopRecording(int a0) {
        remember("stopRecording", a0);
        return SUCCESS;
    }

    public static void enable_low_level_capture_screen(int a0) {
        remember("enable_low_level_capture_screen", a0);
    }

    public static void set_echo_cancellation_delay(int a0) {
        remember("set_echo_cancellation_delay", a0);
    }

    public static void request_show_dual_stream(int a0) {
        remember("request_show_dual_stream", a0);
    }

    public static void request_show_main_screen(int a0) {
        remember("request_show_main_screen", a0);
    }

    public static void request_show_desktopshare(int a0) {
        remember("request_show_desktopshare", a0);
    }

    public static void set_onvif_preview_show_camera(int a0) {
        remember("set_onvif_preview_show_camera", a0);
    }

    public static void set_screen_as_active_speaker(int a0, int a1) {
        remember("set_screen_as_active_speaker", a0, a1);
    }

    public static void set_is_desktop_share_mode(int a0, int a1) {
        remember("set_is_desktop_share_mode", a0, a1);
    }

    public static void set_is_ds_master_mode(int a0, int a1) {
        remember("set_is_ds_master_mode", a0, a1);
    }

    public static void add_remote_monitor_user(String a0) {
        remember("add_remote_monitor_user", a0);
    }

    public static void reset_remote_monitor_user() {
        remember("reset_remote_monitor_user");
    }

    public static void enable_app_encoding(int a0) {
        remember("enable_app_encoding", a0);
    }

    public static void enable_app_decoding(int a0) {
        remember("enable_app_decoding", a0);
    }

    public static void set_app_encoding_format(int a0) {
        remember("set_app_encoding_format", a0);
    }
}
