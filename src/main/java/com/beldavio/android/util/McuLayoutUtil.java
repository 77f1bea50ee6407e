/*
 * Stores the MCU layout mode and the monitor layout mode in preferences and forwards them to
 * PBXProxy, refusing with a toast when screen sharing is on or MCU is off. The monitor mode is
 * also the 1-based index into the ONVIF camera list. The rotate methods use that index to send a
 * direction step to the chosen camera, and the same index is used to pick the preview camera when
 * no call is active.
 */
package com.beldavio.android.util;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.CameraType;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.OnvifCameraUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.api.RemoteCameraDirectionApi;
import com.beldavio.android.event.NotifyMonitorLayoutEvent;
import com.beldavio.android.utils.ToastUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")

public class McuLayoutUtil {
    private static final String TAG = ConfApp.getTagPrefix() + McuLayoutUtil.class.getSimpleName();

    public static int getMcuLayout() {
        return PreferenceUtil.getInt(INT.MCU_LAYOUT_MODE);
    }

    public static void setMcuLayout(int mode) {
        // Screen sharing blocks the change entirely, and the preference is left unchanged.
        if (PreferenceUtil.getInt(INT.IS_SHARING_SCREEN) == 1) {
            ToastUtils.showToast(R.string.toast_cannot_set_layout_in_screen_share);
        } else {

            // The mode is stored before the MCU check, so it persists even when MCU is off;
            // LayoutUtil pushes the stored mode on its first MCU layout.
            PreferenceUtil.setInt(INT.MCU_LAYOUT_MODE, mode);
            if (PreferenceUtil.getInt(INT.IS_MCU_ENABLED) == 1) {
                // A new Timer with zero delay runs the PBX call on the Timer's own thread instead
                // of the caller's.
                new Timer().schedule(new TimerTask() {
                    public void run() {
                        PBXProxy.getInstance().set_display_layout_mode(mode);
                    }
                }, 0);
            } else {
                ToastUtils.showToast(R.string.mcu_layout_fragment_toast_mcu_is_not_enabled);
            }
        }
    }

    public static int getMonitorLayout() {
        return PreferenceUtil.getInt(INT.MONITOR_LAYOUT_MODE);
    }

    public static void setMonitorLayout(int mode) {
        if (PreferenceUtil.getInt(INT.IS_MCU_ENABLED) != 1) {
            ToastUtils.showToast(R.string.mcu_layout_fragment_toast_mcu_is_not_enabled);
        } else if (PreferenceUtil.getInt(INT.IS_SHARING_SCREEN) == 1) {
            ToastUtils.showToast(R.string.toast_cannot_set_layout_in_screen_share);
        } else {
            PreferenceUtil.setInt(INT.MONITOR_LAYOUT_MODE, mode);
            // The service and the toast are updated only during a call; mode 0 gets the
            // all-cameras prompt, and any other mode is shown by its number.
            if (ConfApp.isCalling()) {
                PBXProxy.getInstance().getService().setMonitoringCameraLayout(mode);
                if (mode == 0) {
                    ToastUtils.showToast(R.string.prompt_set_monitor_all);
                } else {
                    ToastUtils.showToast(ConfApp.getContext().getString(R.string.prompt_set_monitor_remote_camera,
                            mode + ""));
                }
            }

            // The event is posted whether or not a call is active.
            PBXProxy.getInstance().postEvent(new NotifyMonitorLayoutEvent().setLayoutMode(mode));

            if (ConfApp.isCalling() == false) {
                final int onvifCameraCount = OnvifCameraUtil.getInfoList().size();
                // Converts the 1-based mode to a 0-based camera index, capped at the last camera.
                // Example: with 3 cameras, mode 5 gives 2 and mode 2 gives 1; mode 0, or an empty
                // list, gives -1.
                final int previewShowCamera = (onvifCameraCount < mode) ? (onvifCameraCount - 1) : (mode - 1);
                if (PBXProxy.getInstance().getInt(INT.CAMERA_TYPE) == CameraType.ONVIF.getValue()) {
                    PBXProxy.getInstance().getService().setOnvifPreviewShowCamera(previewShowCamera);
                }
            }
        }
    }

    /**
     * Each helper sends a step of 10 on one axis: positive y for up, negative y for down, negative
     * x for left and positive x for right.
     */
    public static void rotateCameraUp() {
        rotateCamera(0, 10);
    }

    public static void rotateCameraDown() {
        rotateCamera(0, -10);
    }

    public static void rotateCameraLeft() {
        rotateCamera(-10, 0);
    }

    public static void rotateCameraRight() {
        rotateCamera(10, 0);
    }

    public static void rotateCamera(int x, int y) {
        try {
            // Monitor mode 0 gives -1 and sends nothing; mode 2 selects index 1, and only if the
            // list has at least two entries.
            final int mode = getMonitorLayout() - 1;
            if (mode >= 0) {
                final List<String> infoList = OnvifCameraUtil.getInfoList();
                if (mode < infoList.size()) {
                    final String info = infoList.get(mode);
                    LogUtil.v(TAG, "rotateCamera", x, y, info);
                    RemoteCameraDirectionApi.enqueue(OnvifCameraUtil.getServiceUrl(info),
                            OnvifCameraUtil.getProfileToken(info), x, y);
                }
            }
        } catch (Throwable t) {
            // Failures, such as an error from the camera list or the request, are only logged, and
            // nothing is rethrown.
            LogUtil.w(TAG, "rotateCamera error", t);
        }
    }

}
