/*
 * Exposes the native SIP, media, camera and monitoring engine in pjsua_appJNI through static
 * methods, and tells the loader which shared-library files to load for it. getLibPathList builds
 * absolute paths under a lib folder beside the app's files directory. It picks one engine library
 * by device type and API level. Most other methods pass their arguments unchanged to a
 * pjsua_appJNI entry point and return its result; setupuac is the only one that checks input
 * first. The class keeps no mutable state, and TIME_OUT is computed once during class
 * initialization.
 */
package com.lanvazo.pbx;

import android.os.Build;
import android.text.TextUtils;

import com.lanvazo.pbx.log.MarketLog;
import com.lanvazo.pbx.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.pjsip.pjsua.pjsua_appJNI;

public class PJSIP {
    /**
     * getLibPathList adds this file through the literal "libopencv_java3.so", not through this
     * constant, so changing the constant's value does not change the list.
     */
    public static final String sf_OPENCV_LIB_NAME = "libopencv_java3.so";
    /**
     * The ffmpeg names carry a version suffix that getLibPathList strips with a matching literal.
     * If a suffix changes here, the literal passed to replace must change too; otherwise replace
     * leaves the name as is and the versioned path is added twice.
     */
    public static final String sf_AVUTIL_LIB_NAME = "libavutil-54.so";
    public static final String sf_AVCODEC_LIB_NAME = "libavcodec-56.so";
    public static final String sf_AVFORMAT_LIB_NAME = "libavformat-56.so";
    public static final String sf_POSTPROC_LIB_NAME = "libpostproc-53.so";
    public static final String sf_SWRESAMPLE_LIB_NAME = "libswresample-1.so";
    public static final String sf_SWSCALE_LIB_NAME = "libswscale-3.so";
    public static final String sf_AVFILTER_LIB_NAME = "libavfilter-5.so";
    public static final String sf_AVDEVICE_LIB_NAME = "libavdevice-56.so";

    public static final String sf_PJSIP_LIB_NAME = "libpjsua_app.so";
    /**
     * This is the only engine variant taken from a constant. It is used only on RK devices below
     * API 21; the other three variants are literals in getLibPathList.
     */
    public static final String sf_PJSIP_RK_LIB_NAME = "libpjsua_app_rk.so";
    public static final String sf_MP4V2_LIB_NAME = "libmp4v2_hs_turkey.so"; // for
    // mp4v2.so
    public static final String sf_FAAC_LIB_NAME = "libfaac.so"; // for faac.so
    public static final String sf_VPU_LIB_NAME = "libvpu.so"; // for vpu.so
    public static final String sf_RK_VPUAPI_LIB_NAME = "librk_vpuapi.so"; // for
    // rk_vpuapi.so
    public static final String sf_RKON2_LIB_NAME = "librk_on2.so"; // for
    // rk_on2.so
    public static final String sf_ION_LIB_NAME = "libion.so"; // for ion.so
    public static final String sf_X264_LIB_NAME = "libx264.so"; // for x264.so
    public static final String sf_YUV_LIB_NAME = "libyuv.so"; // for yuv.so
    public static final String sf_VPX_LIB_NAME = "libvpx.so"; // for vpx.so

    /**
     * Also added a second time through the literal "liblive555.so", so this path appears twice in
     * the list.
     */
    public static final String sf_LIVE_LIB_NAME =  "liblive555.so";
    public static final String sf_LIVE_MEDIA_LIB_NAME =  "libliveMedia.so";
    public static final String sf_JPEG_LIB_NAME =  "libjpeg.so";
    public static final String sf_PJSIP_LIB_SSL = "libssl.so";
    public static final String sf_PJSIP_LIB_CRYPTO = "libcrypto.so";
    public static final String sf_RE_LIB_NAME = "libre.so";

    /**
     * VOIP_INVALID_CALL_ID and PJSIP_FAILED are both -1. A comparison of a returned value against
     * either constant gives the same answer, so the two cases cannot be told apart by value.
     */
    public static final int VOIP_INVALID_CALL_ID = -1;
    public static final int PJSIP_SUCCESS = 0;
    public static final int PJSIP_FAILED = -1;
    public static final int KEEP_ALIVE_TIME_OUT = 300;

    static {
        // Calendar.getInstance() starts from the current instant in the default time zone.
        Calendar time = Calendar.getInstance();
        // Calendar months are zero-based, so 1 selects the second month. set() overwrites year
        // through second but not MILLISECOND, so the result keeps the current millisecond (0 to
        // 999) and can differ by that much between runs.
        time.set(2100, 1, 1, 0, 0, 0);
        // Epoch milliseconds of a wall-clock time read in the default zone. Devices in different
        // zones therefore get different TIME_OUT values.
        TIME_OUT = time.getTimeInMillis();
    }

    /**
     * Builds absolute paths for the native libraries in the order they are added. Exactly one
     * pjsua_app variant is always appended, and always last; the list is empty when the binding
     * has no native members. sf_PJSIP_LIB_NAME,
     * sf_PJSIP_RK_LIB_NAME's sibling constants for video hardware (vpu, rk_vpuapi, rk_on2, ion)
     * and sf_LIVE_MEDIA_LIB_NAME are never added here. The list is not deduplicated, so a consumer
     * must tolerate the same path more than once.
     */
    public static List<String> getLibPathList() {
        // A new mutable list is built on each call, so a caller may change it without affecting
        // later calls.
        List<String> list = new ArrayList<>();
        // A binding without native members (the plain-Java stand-in in stubs/) loads no library.
        if (!isNativeBinding()) {
            return list;
        }

        // Entries go in the order of these add calls, and a loader that walks the list meets them
        // in that order.
        list.add(getLibPath(sf_FAAC_LIB_NAME));
        list.add(getLibPath(sf_MP4V2_LIB_NAME));
        list.add(getLibPath(sf_LIVE_LIB_NAME));
        list.add(getLibPath(sf_JPEG_LIB_NAME));
        list.add(getLibPath(sf_YUV_LIB_NAME));
        list.add(getLibPath(sf_X264_LIB_NAME));
        list.add(getLibPath(sf_VPX_LIB_NAME));
        list.add(getLibPath(sf_PJSIP_LIB_SSL));
        list.add(getLibPath(sf_PJSIP_LIB_CRYPTO));
        list.add(getLibPath(sf_RE_LIB_NAME));

        // versioned ffmpeg libraries, each followed by its unversioned name
        list.add(getLibPath(sf_AVUTIL_LIB_NAME));
        // Worked example: "libavutil-54.so".replace("-54", "") gives "libavutil.so", so both the
        // versioned and the plain file of each ffmpeg library are listed.
        list.add(getLibPath(sf_AVUTIL_LIB_NAME.replace("-54", "")));
        list.add(getLibPath(sf_AVCODEC_LIB_NAME));
        list.add(getLibPath(sf_AVCODEC_LIB_NAME.replace("-56", "")));
        list.add(getLibPath(sf_AVFILTER_LIB_NAME));
        // String.replace removes every "-5" in "libavfilter-5.so". Only one occurs, so the result
        // is "libavfilter.so".
        list.add(getLibPath(sf_AVFILTER_LIB_NAME.replace("-5", "")));
        list.add(getLibPath(sf_AVFORMAT_LIB_NAME));
        list.add(getLibPath(sf_AVFORMAT_LIB_NAME.replace("-56", "")));
        list.add(getLibPath(sf_POSTPROC_LIB_NAME));
        list.add(getLibPath(sf_POSTPROC_LIB_NAME.replace("-53", "")));
        list.add(getLibPath(sf_SWRESAMPLE_LIB_NAME));
        // "libswresample-1.so" minus "-1" gives "libswresample.so".
        list.add(getLibPath(sf_SWRESAMPLE_LIB_NAME.replace("-1", "")));
        list.add(getLibPath(sf_SWSCALE_LIB_NAME));
        list.add(getLibPath(sf_SWSCALE_LIB_NAME.replace("-3", "")));
        list.add(getLibPath(sf_AVDEVICE_LIB_NAME));
        list.add(getLibPath(sf_AVDEVICE_LIB_NAME.replace("-56", "")));

        // libonvif_cln.so has no constant and appears only here.
        list.add(getLibPath("libonvif_cln.so"));
        list.add(getLibPath("liblive555.so"));
        list.add(getLibPath("libopencv_java3.so"));
        list.add(getLibPath(sf_FAAC_LIB_NAME));
        list.add(getLibPath(sf_MP4V2_LIB_NAME));
        list.add(getLibPath(sf_PJSIP_LIB_SSL));
        list.add(getLibPath(sf_PJSIP_LIB_CRYPTO));
        list.add(getLibPath(sf_YUV_LIB_NAME));
        list.add(getLibPath(sf_VPX_LIB_NAME));
        list.add(getLibPath(sf_RE_LIB_NAME));

        // One of four engine files is chosen. RK with SDK_INT 21 or higher gives
        // libpjsua_app_rk_51.so. RK below 21 gives libpjsua_app_rk.so. A non-RK device with
        // SDK_INT 19 gives libpjsua_app_nv.so, and one with SDK_INT 21 gives
        // libpjsua_app_nv_51.so.
        if(DeviceUtils.isRkDevice()) {
            // The logged flag comes from a second isRkDevice() call, not from the one that chose
            // this branch.
            MarketLog.i("", "getLibPathList(), isRK 1: " + DeviceUtils.isRkDevice());
            // Build.VERSION.SDK_INT is the API level of the running device, so the choice is made
            // at run time, not at build time.
            if(Build.VERSION.SDK_INT >= 21) {
                list.add(getLibPath("libpjsua_app_rk_51.so"));
                MarketLog.i("", "getLibPathList(), load libpjsua_app_rk_51 1:");
            } else {
                list.add(getLibPath(sf_PJSIP_RK_LIB_NAME));
                MarketLog.i("", "getLibPathList(), load libpjsua_app_rk 1:");
            }
        } else {
            MarketLog.i("", "getLibPathList(), isRK 2: " + DeviceUtils.isRkDevice());
            if(Build.VERSION.SDK_INT >= 21) {
                list.add(getLibPath("libpjsua_app_nv_51.so"));
                MarketLog.i("", "getLibPathList(), load nv_51 1:");
            } else {
                list.add(getLibPath("libpjsua_app_nv.so"));
                MarketLog.i("", "getLibPathList(), load nv 2:");
            }
        }

        return list;
    }

    /**
     * Tells whether pjsua_appJNI declares at least one native method. getLibPathList uses the
     * answer to decide between an empty list and the full list.
     */
    private static boolean isNativeBinding() {
        // getDeclaredMethods returns methods of any access declared in pjsua_appJNI itself, but
        // not inherited ones. Their order is unspecified, which does not matter here because any
        // single match is enough.
        for (java.lang.reflect.Method method : pjsua_appJNI.class.getDeclaredMethods()) {
            if (java.lang.reflect.Modifier.isNative(method.getModifiers())) {
                return true;
            }
        }
        // Reached when the class declares no methods at all, or only non-native ones.
        return false;
    }

    /**
     * Declared after the static block that assigns it. Java permits that forward assignment by
     * simple name, and this blank final is set exactly once during class initialization, before
     * any static method here can run.
     */
    public static final long TIME_OUT;

    /**
     * Takes the parent of the application's files directory and appends lib and the file name.
     * With a files directory F whose parent is P, "libfaac.so" becomes P/lib/libfaac.so. Nothing
     * here checks that the file exists.
     */
    private static String getLibPath(String name) {
        return PBXApplication.getContextEasiio().getFilesDir().getParent() + File.separator + "lib" + File.separator +
                name;
    }

    /**
     * Returns PJSIP_FAILED without touching native code when activeNumber is missing. Otherwise it
     * returns whatever the native setupuac returns.
     */
    public static final int setupuac(int accountId, String activeNumber, String password,
                                     String domain, String proxy, int useproxy,
                                     String sipauthId, String transport, String port,
                                     String instanceId) {
        // TextUtils.isEmpty is true for both null and "". A number made only of spaces passes and
        // reaches native code.
        if(TextUtils.isEmpty(activeNumber)){
            return PJSIP_FAILED;
        }
        // Password, domain, proxy, port and the other strings are passed through unchecked,
        // including null.
        return pjsua_appJNI.setupuac(accountId, activeNumber, password, domain, proxy,
                useproxy, sipauthId, transport, port, instanceId);
    }

    /**
     * Same as makecall2 without the nat argument; each calls its own native entry point.
     */
    public static final int makecall(String callnumber, String fromnumber, String domain,
                                     int hasVideo) {
        return pjsua_appJNI.makecall(callnumber, fromnumber, domain, hasVideo);
    }

    public static final int makecall2(String callnumber, String fromnumber,
                                      String domain, int hasVideo, int nat) {
        return pjsua_appJNI.makecall2(callnumber, fromnumber, domain, hasVideo,
                nat);
    }

    /**
     * The id is not compared with VOIP_INVALID_CALL_ID here, so -1 reaches native code.
     */
    public static final int hangcall(int callId) {
        return pjsua_appJNI.hangcall(callId);
    }

    /**
     * The response code is passed through as given; no range check is made on the Java side.
     */
    public static final int answercall(int callId, int code, int hasVideo){
        return pjsua_appJNI.answercall(callId, code, hasVideo);
    }

    public static final int hold(int callid) {
        return pjsua_appJNI.hold(callid);
    }

    public static final int unhold(int callid){
        return pjsua_appJNI.unhold(callid);
    }

    /**
     * reinittoneplayer and destroytoneplayer are separate native calls. Nothing in this class
     * tracks whether the player currently exists.
     */
    public static final int reinittoneplayer(){
        return pjsua_appJNI.reinittoneplayer();
    }

    public static final int destroytoneplayer(){
        return pjsua_appJNI.destroytoneplayer();
    }

    public static final int playtone(String tone){
        return pjsua_appJNI.playtone(tone);
    }

    public static final int playfile(String fileName){
        return pjsua_appJNI.playfile(fileName);
    }

    /**
     * Unlike setupuac, it takes no account id.
     */
    public static final int teardownuac(){
        return pjsua_appJNI.teardownuac();
    }

    public static final int dialdtmf(int callId, String digits){
        return pjsua_appJNI.dialdtmf(callId, digits);
    }

    public static final int streamfile(int callId, String fileName){
        return pjsua_appJNI.streamfile(callId, fileName);
    }

    public static final int adjustmiclevel(int level){
        return pjsua_appJNI.adjustmiclevel(level);
    }

    public static final int adjustspeakerlevel(int volume){
        return pjsua_appJNI.adjustspeakerlevel(volume);
    }

    public static final int sendmessage(String sdesturl, String fromnumber, String smimetype, String scontent) {
        return pjsua_appJNI.sendmessage(sdesturl, fromnumber, smimetype, scontent);
    }

    /**
     * The native side decides the runtime type of the returned object; callers must cast it
     * themselves.
     */
    public static final Object getnotify(){
        return pjsua_appJNI.getnotify();
    }

    public static final int resetcodec() {
        return pjsua_appJNI.resetcodec();
    }

    public static final int setcodec(String codecstring, int codecpriority){
        return pjsua_appJNI.setcodec(codecstring, codecpriority);
    }

    /**
     * Returns void, unlike setcodec, so a caller cannot check the native result of setting a video
     * codec.
     */
    public static final void setVideoCodec(String codecstring,
                                           int codecpriority){
        pjsua_appJNI.setVideoCodec(codecstring, codecpriority);
    }

    public static final int setuaversion(String quacversion){
        return pjsua_appJNI.setuaversion(quacversion);
    }

    public static final void keepAliveFunction(int timeout) {
        pjsua_appJNI.keepAliveFunction(timeout);
    }

    /**
     * The native entry point is spelled transfercall, all lower case.
     */
    public static final int transferCall(int callId, String number, String domain){
        return pjsua_appJNI.transfercall(callId, number, domain);
    }

    public static final void setEchoType(int echoTp){
        pjsua_appJNI.setEchoType(echoTp);
    }

    /**
     * final on a parameter only stops reassignment inside the method and does not change what
     * callers may pass.
     */
    public static final void rotateVideoWindow(final int degree){
        pjsua_appJNI.rotateVideoWindow(degree);
    }

    public static final void positionVideoWindow(final int x, final int y){
        pjsua_appJNI.positionVideoWindow(x, y);
    }

    public static final void stopSendVideo(final int callid){ pjsua_appJNI.stopSendVideo(callid);}
    public static final void startSendVideo(final int callid){ pjsua_appJNI.startSendVideo(callid);}
    /**
     * The XML string is forwarded as is, and no Java-side check of its content is made.
     */
    public static final void sendInfoXmlRequest(final int callid,final String xmlreq){ pjsua_appJNI.sendInfoXmlRequest(callid,xmlreq);}

    /**
     * The surface is typed Object, so the compiler cannot check what kind of object is passed; the
     * native code receives it as given.
     */
    public static final void setIncomingVideoRenderer(Object surface, final int call_id){
        pjsua_appJNI.setIncomingVideoRenderer(surface, call_id);
    }

    public static final void setIncomingSlidesRenderer(Object surface, final int call_id){
        pjsua_appJNI.setIncomingSlidesRenderer(surface, call_id);
    }

    public static final void videoSupportP2P(int on){
        pjsua_appJNI.videoSupportP2P(on);
    }

    public static final void setOpenGlRotation(float angle){
        pjsua_appJNI.setOpenGlRotation(angle);
    }

    public static final void setOpenGlTranslation(float x, float y, float z){
        pjsua_appJNI.setOpenGlTranslation(x, y, z);
    }

    public static final void videoSetSettings(int width, int height, int frame_rate, int bit_rate){
        pjsua_appJNI.videoSetSettings(width, height, frame_rate, bit_rate);
    }

    /**
     * Unlike most wrappers here, this one and the methods that follow it without final can be
     * hidden by a static method of the same signature in a subclass.
     */
    public static int hangcallwithheader(int call_id, int has_video, String header_name, String header_value) {
        return pjsua_appJNI.hangcallwithheader(call_id, has_video, header_name, header_value);
    }

    public static int makecallwithheader(String sCallUrl, String sFromNumber,
                                         String sFromDomain, int Video, String header_name, String header_value) {
        return pjsua_appJNI.makecallwithheader(sCallUrl, sFromNumber,
                sFromDomain, Video, header_name, header_value);
    }

    /**
     * Same as makecallwithheader plus the trailing nat argument, forwarded to a separate native
     * entry point.
     */
    public static int makecallwithheader2(String sCallUrl, String sFromNumber,
                                          String sFromDomain, int Video, String header_name, String header_value, int nat) {
        return pjsua_appJNI.makecallwithheader2(sCallUrl, sFromNumber,
                sFromDomain, Video, header_name, header_value, nat);
    }

    public static void setCameraRotation(final int degree) {
        pjsua_appJNI.setCameraRotation(degree);
    }

    /**
     * The native name uses a lower-case f: startSendKeyframe.
     */
    public static void startSendKeyFrame(final int call_id) {
        pjsua_appJNI.startSendKeyframe(call_id);
    }

    public static void requestSendKeyFrame(final int call_id) {
        pjsua_appJNI.requestSendKeyFrame(call_id);
    }

    public static void startDesktopShare() {
        pjsua_appJNI.startDesktopShare();
    }

    public static void stopDesktopShare() {
        pjsua_appJNI.stopDesktopShare();
    }

    public static int getVideoStreamWidth() {
        return pjsua_appJNI.getVideoStreamWidth();
    }

    public static int getVideoStreamHeight() {
        return pjsua_appJNI.getVideoStreamHeight();
    }

    public static int sendUserData(int call_id, int type, int seq, int length, String content) {
        return pjsua_appJNI.sendUserData(call_id, type, seq, length, content);
    }

    public static int notifyScreenOrientationChanged(int call_id, int orientation){
        return pjsua_appJNI.notifyScreenOrientationChanged(call_id, orientation);
    }

    /**
     * The Java name is spelled swicthCamera while the native call is switchCamera; a search must
     * use both spellings.
     */
    public static void swicthCamera(int call_id, int cam_id) {
        pjsua_appJNI.switchCamera(call_id, cam_id);
    }

    /**
     * The get*Count and get*Name pairs work together: a count is read first, then names are
     * fetched by index. No bounds check on the index is made here.
     */
    public final static int getMicCount() {
        return pjsua_appJNI.getMicCount();
    }

    public final static String getMicName(int mic_id) {
        return pjsua_appJNI.getMicName(mic_id);
    }

    public final static int getSndDeviceCount() {
        return pjsua_appJNI.getSndDeviceCount();
    }

    public final static String getSndDeviceName(int snd_id) {
        return pjsua_appJNI.getSndDeviceName(snd_id);
    }

    public final static int getCameraCount() {
        return pjsua_appJNI.getCameraCount();
    }

    public final static String getCameraName(int cam_id) {
        return pjsua_appJNI.getCameraName(cam_id);
    }

    /**
     * Takes ids in the index space of getMicCount and getSndDeviceCount.
     */
    public final static void setMicAndPlaybackDevice(int mic_id, int snd_id) {
        pjsua_appJNI.setMicAndPlaybackDevice(mic_id, snd_id);
    }

    public final static void setVideoDevice(int cam_id) {
        pjsua_appJNI.setVideoDevice(cam_id);
    }

    public final static void setSlidesCaptureDevice(int cam_id) {
        pjsua_appJNI.setSlidesCaptureDevice(cam_id);
    }

    public final static int getVideoDevice() {
        return pjsua_appJNI.getVideoDevice();
    }

    public final static int getMicId() {
        return pjsua_appJNI.getMicId();
    }

    public final static int getSndDeviceId() {
        return pjsua_appJNI.getSndDeviceId();
    }

    public static final void setVideoStreamIsEasiio(int enabled) {
        pjsua_appJNI.setVideoStreamIsEasiio(enabled);
    }

    public static final void setEnabledBfcp(int enabled) {
        pjsua_appJNI.setEnabledBfcp(enabled);
    }

    public static final void sendBfcpCommand(int command_type, int usr_cmd) {
        pjsua_appJNI.sendBfcpCommand(command_type, usr_cmd);
    }

    /**
     * Forwards to setEnableRKVpu, with a different capitalisation.
     */
    public static final void setEnableRkVpu(int enabled) {
        pjsua_appJNI.setEnableRKVpu(enabled);
    }

    public static final void restartBfcpThread() {
        pjsua_appJNI.restartBfcpThread();
    }

    /**
     * The Java name differs from the native one; the call goes to restartVideoSubSystem.
     */
    public static final void restartMedia() {
        pjsua_appJNI.restartVideoSubSystem();
    }

    public static final void set_display_layout_mode(int mode) {
        pjsua_appJNI.set_display_layout_mode(mode);
    }

    public static final void fix_speaker_screen(int callid, int index) {
        pjsua_appJNI.fix_speaker_screen(callid, index);
    }

    public static final int get_speaker_screen_index(int callid) {
        return pjsua_appJNI.get_speaker_screen_index(callid);
    }

    public static final void set_enabled_mcu_mode(int mode) {
        pjsua_appJNI.set_enabled_mcu_mode(mode);
    }

    public static final void mute_unmute_multi_party_caller(int call_id, int is_myself, int is_mute) {
        pjsua_appJNI.mute_unmute_multi_party_caller(call_id, is_myself, is_mute);
    }

    public static final int getOnvifDeviceCount() {
        return pjsua_appJNI.getOnvifDeviceCount();
    }

    public static final String getOnvifDeviceInfo(int device_index) {
        return pjsua_appJNI.getOnvifDeviceInfo(device_index);
    }

    public static final void startOnvifVideoStream(int call_id, String ip_with_options) {
        pjsua_appJNI.startOnvifVideoStream(call_id, ip_with_options);
    }

    public static final void stopOnvifVideoStream(int call_id) {
        pjsua_appJNI.stopOnvifVideoStream(call_id);
    }

    public static final void startOnvif() {
        pjsua_appJNI.startOnvif();
    }

    public static final void stopOnvif() {
        pjsua_appJNI.stopOnvif();
    }

    public static final void startOnvifPreview(String ip_with_options, Object surface) {
        pjsua_appJNI.startOnvifPreview(ip_with_options, surface);
    }

    public static final void stopOnvifPreview() {
        pjsua_appJNI.stopOnvifPreview();
    }

    /**
     * Forwards to add_rtsp_camera, and resetRtspCamera below forwards to reset_rtsp_camera.
     */
    public static final void addRtspCamera(String ip_with_options) {
        pjsua_appJNI.add_rtsp_camera(ip_with_options);
    }

    public static final void resetRtspCamera(){
        pjsua_appJNI.reset_rtsp_camera();
    }

    public static final void set_monitoring_camera_layout(int layout) {
        pjsua_appJNI.set_monitoring_camera_layout(layout);
    }

    /**
     * add_remote_monitoring_user and add_remote_monitor_user further down are separate native
     * entry points, as are their reset calls. They cannot be merged without changing which native
     * function runs.
     */
    public static final void add_remote_monitoring_user(String url) {
        pjsua_appJNI.add_remote_monitoring_user(url);
    }

    public static final void reset_remote_monitoring_user() {
        pjsua_appJNI.reset_remote_monitoring_user();
    }

    public static final void set_enable_turn(int enabled) {
        pjsua_appJNI.set_enable_turn(enabled);
    }

    /**
     * All seven values, including the password, go to native code unchanged; nouce is forwarded
     * under that name.
     */
    public static final void setTurnSvr(int enabled, String turn_svr, String realm, String username,
                                        String password, String nouce, int conn_type) {
        pjsua_appJNI.setTurnSvr(enabled, turn_svr, realm, username, password, nouce, conn_type);
    }

    /**
     * The URLs sit in four fixed slots while count is passed separately. Nothing here checks that
     * count agrees with the number of URLs given.
     */
    public static final void setStunSvr(int count, String url1, String url2, String url3, String url4, int ignore_failure) {
        pjsua_appJNI.setStunSvr(count, url1, url2, url3, url4, ignore_failure);
    }

    public static final void enable_ice(int enabled) {
        pjsua_appJNI.enable_ice(enabled);
    }

    public static final int get_layout_style() {
        return pjsua_appJNI.get_layout_style();
    }

    public static final void enable_motion_detect(int enabled) {
        pjsua_appJNI.enable_motion_detect(enabled);
    }

    public static final String getOnvifDeviceServiceUrl(int index) {
        return pjsua_appJNI.getOnvifDeviceServiceUrl(index);
    }


    /**
     * Forwards to set_monitoring_auto_style_delay, passing delay as its only argument.
     */
    public static final void set_monitoring_auto_style(int delay) {
        pjsua_appJNI.set_monitoring_auto_style_delay(delay);
    }

    public static final void setVideoSkipFrames(int skip_frames) {
        pjsua_appJNI.setVideoSkipFrames(skip_frames);
    }

    public static final void setCallUsedCamera(int use_main_camera, int total_rstp_camera) {
        // The six trailing arguments are always the constants 0 through 5 in ascending order, so
        // callers of this method cannot choose them.
        pjsua_appJNI.setCallUsedCamera(use_main_camera, total_rstp_camera, 0 , 1, 2, 3, 4, 5);
    }

    public static final void enable_local_recording(int enabled) {
        pjsua_appJNI.enable_local_recording(enabled);
    }

    /**
     * Returns a String from native code, unlike stopRecording, which returns an int.
     */
    public static final String startRecording(int call_id, String file_name, int per_min_recording) {
        return pjsua_appJNI.startRecording(call_id, file_name, per_min_recording);
    }

    public static final int stopRecording(int call_id) {
        return pjsua_appJNI.stopRecording(call_id);
    }

    /**
     * Forwards to get_video_packet_loss_rate and returns its double unchanged.
     */
    public static final double getVideoPacketLossRate(int call_id) {
        return pjsua_appJNI.get_video_packet_loss_rate(call_id);
    }

    public static final void enable_low_level_capture_screen(int enabled) {
        pjsua_appJNI.enable_low_level_capture_screen(enabled);
    }

    public static final void set_echo_cancellation_delay(int delay) {
        pjsua_appJNI.set_echo_cancellation_delay(delay);
    }

    public static final void request_show_dual_stream(int call_id) {
        pjsua_appJNI.request_show_dual_stream(call_id);
    }

    public static final void request_show_main_screen(int call_id) {
        pjsua_appJNI.request_show_main_screen(call_id);
    }

    public static final void request_show_desktopshare(int call_id) {
        pjsua_appJNI.request_show_desktopshare(call_id);
    }

    public static final void set_onvif_preview_show_camera(int index) {
        pjsua_appJNI.set_onvif_preview_show_camera(index);
    }

    public static final void set_screen_as_active_speaker(int call_id, int active_index) {
        pjsua_appJNI.set_screen_as_active_speaker(call_id, active_index);
    }

    public static final void set_is_desktop_share_mode(int call_id, int enabled) {
        pjsua_appJNI.set_is_desktop_share_mode(call_id, enabled);
    }

    public static final void set_is_ds_master_mode(int call_id, int enabled) {
        pjsua_appJNI.set_is_ds_master_mode(call_id, enabled);
    }

    public static final void add_remote_monitor_user(String number) {
        pjsua_appJNI.add_remote_monitor_user(number);
    }

    public static final void reset_remote_monitor_user() {
        pjsua_appJNI.reset_remote_monitor_user();
    }

    /**
     * The encoding and decoding switches and set_app_encoding_format are separate native calls.
     * This class records none of them.
     */
    public static final void enable_app_encoding(int enabled) {
        pjsua_appJNI.enable_app_encoding(enabled);
    }

    public static final void enable_app_decoding(int enabled) {
        pjsua_appJNI.enable_app_decoding(enabled);
    }

    public static final void set_app_encoding_format(int format) {
        pjsua_appJNI.set_app_encoding_format(format);
    }
}
