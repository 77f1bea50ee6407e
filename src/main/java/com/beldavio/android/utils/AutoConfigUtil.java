/*
 * Configures the device from a server by its MAC address in two chained asynchronous requests.
 * startAutoConfig registers the singleton on the PBXProxy event bus and starts a domain lookup
 * tagged with a fresh uuid. onGetDomainInfoResult answers by requesting device info under the same
 * uuid, and onGetDeviceInfoResult writes the returned video, audio, call and account settings and
 * logs in. The uuid field is the shared state: while it is set, new starts are ignored, and each
 * ending path unregisters the subscriber and clears it.
 */
package com.beldavio.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.api.GetDeviceInfoByMacApi;
import com.lanvazo.pbx.api.GetDomainInfoByMacApi;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.AppConstants;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.ShowToastEvent;
import com.beldavio.android.settings.SettingsUtils;
import com.beldavio.android.settings.status.StatusBean;
import com.beldavio.android.settings.status.StatusUtils;
import com.beldavio.android.settings.videoaudio.VideoAudioBean;
import com.beldavio.android.settings.videoaudio.VideoAudioDAO;
import com.beldavio.android.settings.videoaudio.VideoAudioUtils;
import com.beldavio.android.util.LoginUtil;

import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoConfigUtil {
    public static final String TAG = "[EASIIO_CONF]AutoConfigUtil";

    /**
     * Tags the request chain in flight; null or empty means no run is active.
     */
    private String mGetAutoConfigUuid;

    /**
     * The holder class creates the single instance the first time this is called.
     */
    private static AutoConfigUtil getInstance() {
        return AutoConfigUtilHolder.sInstance;
    }

    private AutoConfigUtil() {
    }

    public static void startAutoConfig(){
        // A call while a run is active does nothing, so only one run is in progress at a time.
        if(TextUtils.isEmpty(getInstance().mGetAutoConfigUuid)) {
            // Registering before enqueueing puts the subscriber in place before any result event
            // can be posted.
            PBXProxy.getInstance().registerSubscriber(getInstance());
            getInstance().mGetAutoConfigUuid = UUID.randomUUID().toString();

            StatusBean statusBean = StatusUtils.getLocalStatus(ConfApp.getContext());
            if(null == statusBean){
                // Without a saved status an empty StatusBean is used, so the lookup is sent with
                // its default mac_address.
                statusBean = new StatusBean();
            }
            GetDomainInfoByMacApi.enqueue(getInstance().mGetAutoConfigUuid, statusBean.mac_address);
        }
    }


    /**
     * POSTING runs the handler on whichever thread posts the result event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetDomainInfoResult(GetDomainInfoByMacApi.ResultEvent resultEvent) {
        try {
            // Accepts results tagged with the current uuid, or any result when none is set. A
            // failed lookup sends no device request and clears the uuid.
            if((null == mGetAutoConfigUuid || mGetAutoConfigUuid.equals(resultEvent.getUuid()))) {
                if (resultEvent.isSuccess()) {
                    StatusBean statusBean = StatusUtils.getLocalStatus(ConfApp.getContext());
                    if (null == statusBean) {
                        statusBean = new StatusBean();
                    }
                    // The device request reuses the same uuid, so onGetDeviceInfoResult accepts
                    // it, and the subscription stays registered.
                    GetDeviceInfoByMacApi.enqueue(mGetAutoConfigUuid ,statusBean.mac_address, resultEvent.getResult().domains.device_primary_id);
                } else {
                    PBXProxy.getInstance().unregisterSubscriber(getInstance());
                    mGetAutoConfigUuid = null;
                }
            }
        }catch (Exception e){
            // Any exception here, such as missing domain data in the result, ends the run with a
            // failure toast.
            LogUtil.i(TAG, "onGetDomainInfoResult error", e);
            PBXProxy.getInstance().postEvent(new ShowToastEvent().setMsgId(R.string.prompt_settings_status_reset_failed).setDuration(Toast.LENGTH_SHORT));
            PBXProxy.getInstance().unregisterSubscriber(getInstance());
            mGetAutoConfigUuid = null;
        }

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetDeviceInfoResult(GetDeviceInfoByMacApi.ResultEvent resultEvent) {
        try{
            // Other requests' results leave the subscription in place
            if (null != mGetAutoConfigUuid && !mGetAutoConfigUuid.equals(resultEvent.getUuid())) {
                return;
            }
            if (!resultEvent.isSuccess()) {
                PBXProxy.getInstance().unregisterSubscriber(getInstance());
                mGetAutoConfigUuid = null;
                return;
            }
            GetDeviceInfoByMacApi.Result result = resultEvent.getResult();

            // Settings are merged into the stored bean, so fields the server does not set keep
            // their saved values.
            VideoAudioBean videoAudioBean = VideoAudioDAO.getVideoAudio(ConfApp.getContext());
            if(null == videoAudioBean){
                videoAudioBean = new VideoAudioBean();
            }

            //硬编
            boolean is_video_hardware_encode_enable = "1".equals(result.video_hardware_encode.status) ? true : false;

            // Each feature flag is on only when the server status is exactly "1"; any other value,
            // null included, turns it off; commit writes synchronously.
            PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE)
                    .edit().putBoolean("com.lanvazo.pbx.preference.PREFERENCE_VPU_ENABLED", is_video_hardware_encode_enable).commit();

            //mcu
            boolean is_mcu_enable = "1".equals(result.mcu.status) ? true : false;
            // Some flags are stored as 1/0 ints through PreferenceUtil, others as booleans in the
            // app SharedPreferences; each key keeps its own storage.
            PreferenceUtil.setInt(INT.IS_MCU_ENABLED,is_mcu_enable?1:0);

            //bfcp 双流
            boolean is_bfcp_enable = "1".equals(result.slides.status) ? true : false;
            PreferenceUtil.setInt(INT.IS_BFCP_ENABLED, is_bfcp_enable?1:0);

            //P2P
            boolean is_p2p_enable = "1".equals(result.p2p.status) ? true : false;
            PreferenceUtil.setInt(INT.IS_P2P_ENABLED, is_p2p_enable?1:0);

            //Turn
            boolean is_turn_enable = "1".equals(result.turn.status) ? true : false;
            PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE)
                    .edit().putBoolean("com.lanvazo.pbx.preference.PREFERENCE_TURN_ENABLED", is_turn_enable).commit();

            //自动应答
            boolean is_auto_answer_enable = "1".equals(result.auto_answer.status) ? true : false;
            PreferenceUtil.setInt(INT.IS_MONITOR_CALL_ENABLED, is_auto_answer_enable?1:0);

            // Joins the auto-answer numbers with commas, e.g. values 101 and 102 give "101,102";
            // an empty list stores an empty string.
            String phone = "";
            for (int i = 0; i < result.auto_answer_list.size(); i++) {
                if (i == 0) {
                    phone = result.auto_answer_list.get(i).value;
                } else {
                    phone += "," + result.auto_answer_list.get(i).value;
                }
            }
            PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE)
                    .edit().putString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", phone).commit();

            // Takes the first server codec, in list order, whose uppercased name equals a known
            // AudioCodec string; if none matches, the saved codec is kept.
            boolean ac_is_matchAcc = false;
            for (int i = 0; i < result.audio_codec.size(); i++) {
                String ac_value = result.audio_codec.get(i).value.toUpperCase();
                for (SettingsUtils.AudioCodec ac : SettingsUtils.AudioCodec.values()) {
                    if (ac.getStr().equals(ac_value)) {
                        ac_is_matchAcc = true;
                        videoAudioBean.audio_codec = ac_value;
                        break;
                    }
                }
                if(ac_is_matchAcc){
                    break;
                }
            }

            // Whichever of H264 or VP8 appears first gets priority 200 and the other 100; other
            // names are skipped, and if neither appears the saved priorities stay.
            for (int i = 0; i < result.video_codec.size(); i++) {
                String vc_value = result.video_codec.get(i).value.toUpperCase();
                if ("H264".equals(vc_value)) {
                    videoAudioBean.h264_priority = "200";
                    videoAudioBean.vp8_priority = "100";

                    break;
                } else if ("VP8".equals(vc_value)) {
                    videoAudioBean.h264_priority = "100";
                    videoAudioBean.vp8_priority = "200";

                    break;
                }
            }

            if(!TextUtils.isEmpty(result.video_frames.value)){
                // The server gives a bare number, so "fps" is appended to form the VideoFPS key,
                // e.g. 30 becomes "30fps".
                videoAudioBean.video_fps = SettingsUtils.VideoFPS.get(result.video_frames.value+"fps").getStr();
            }
            // Saved before the resolution update below, which reads the bean back from the database.
            VideoAudioDAO.saveVideoAudio(ConfApp.getContext(), videoAudioBean);

            int resolution_width = Integer.valueOf(result.video_resolution.width);
            int resolution_height = Integer.valueOf(result.video_resolution.height);
            // The preview is paused before its size changes to the server resolution, which is
            // then also written to the stored settings.
            PBXProxy.getInstance().pausePreview();
            PBXProxy.getInstance().setPreviewSize(resolution_width, resolution_height);
            VideoAudioUtils.updateVideoResolutionSetting(ConfApp.getContext(), resolution_width, resolution_height);

            //自动注册
            LoginUtil.login(result.account.id, result.account.password);

            // Settings are applied step by step, so an exception midway keeps the earlier commits
            // and shows the failure toast instead of this one.
            PBXProxy.getInstance().postEvent(new ShowToastEvent().setMsgId(R.string.prompt_settings_status_reset_success).setDuration(Toast.LENGTH_SHORT));
        }catch (Exception e){
            LogUtil.i(TAG, "onGetDeviceInfoResult error", e.getMessage());
            PBXProxy.getInstance().postEvent(new ShowToastEvent().setMsgId(R.string.prompt_settings_status_reset_failed).setDuration(Toast.LENGTH_SHORT));
        }
        // Reached after success or a caught exception and ends the run; the early return for a
        // foreign uuid skips this, and the failure return already did the same.
        PBXProxy.getInstance().unregisterSubscriber(getInstance());
        mGetAutoConfigUuid = null;
    }


    /**
     * Loading the holder class creates the instance once, on first use.
     */
    private static class AutoConfigUtilHolder{
        private static AutoConfigUtil sInstance = new AutoConfigUtil();
    }

}
