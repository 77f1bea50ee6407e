package org.pjsip;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanvazo.pbx.constant.CameraState;
import com.lanvazo.pbx.constant.CameraType;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;

/**
 * The local camera as the screens drive it: its settings (type, index, preview size), kept in the
 * preferences that the screens and PBXService read, and the preview of the local camera on the
 * main surface view. The preview state (INT.CAMERA_STATE) tells the main activity whether the
 * preview still has to be started; the screen-share flag (INT.IS_SHARING_SCREEN) tells the layout
 * code that the screen is being shared.
 */
public class PjCamera {
    private static final String TAG = "PjCamera";

    private static final Object sLock = new Object();
    private static SurfaceView sSurfaceView;
    private static SurfaceTexture sSurfaceTexture;
    private static Camera sCamera;
    private static boolean sHasIncomingCall = false;

    /**
     * A network (ONVIF) camera is shown by the SIP stack, so only a LOCAL camera is opened here.
     */
    public static void setCameraType(CameraType type) {
        LogUtil.i(TAG, "setCameraType", type);
        PreferenceUtil.setInt(INT.CAMERA_TYPE, type.getValue());
    }

    /**
     * Takes effect on the next startPreview.
     */
    public static void setCameraIndex(int index) {
        LogUtil.i(TAG, "setCameraIndex", index);
        PreferenceUtil.setInt(INT.CAMERA_INDEX, index);
    }

    /**
     * Takes effect on the next startPreview; the SIP stack reads the same size for its video.
     */
    public static void setPreviewSize(int width, int height) {
        LogUtil.i(TAG, "setPreviewSize", width, height);
        PreferenceUtil.setInt(INT.CAMERA_WIDTH, width);
        PreferenceUtil.setInt(INT.CAMERA_HEIGHT, height);
    }

    /**
     * The view the preview is shown on; a running preview moves to it.
     */
    public static void setVideoSurfaceView(SurfaceView surfaceView) {
        synchronized (sLock) {
            if (sSurfaceView == surfaceView) {
                return;
            }
            sSurfaceView = surfaceView;
            if (sCamera != null) {
                releaseCamera();
                openCamera();
            }
        }
    }

    /**
     * Marks that a call's video is shown on the main surface; cleared by stopPreview.
     */
    public static void setHasIncomingCall() {
        LogUtil.i(TAG, "setHasIncomingCall");
        synchronized (sLock) {
            sHasIncomingCall = true;
        }
    }

    /**
     * Opens the camera of the stored index at the stored size and shows it on the surface view
     * (off screen while there is none). The state becomes START, except when a local camera could
     * not be opened, so the caller tries again later.
     */
    public static void startPreview() {
        synchronized (sLock) {
            boolean started = true;
            if (PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.LOCAL.getValue() && sCamera == null) {
                started = openCamera();
            }
            if (started) {
                PreferenceUtil.setInt(INT.CAMERA_STATE, CameraState.START.getValue());
            }
        }
    }

    /**
     * Releases the camera; the next startPreview opens it again with the current settings.
     */
    public static void pausePreview() {
        synchronized (sLock) {
            releaseCamera();
            PreferenceUtil.setInt(INT.CAMERA_STATE, CameraState.PAUSE.getValue());
        }
    }

    public static void stopPreview() {
        synchronized (sLock) {
            releaseCamera();
            sHasIncomingCall = false;
            PreferenceUtil.setInt(INT.CAMERA_STATE, CameraState.STOP.getValue());
        }
    }

    /**
     * The screen of the given activity is sent instead of the camera (the SIP stack sends it).
     */
    public static void startScreenShare(Activity activity) {
        LogUtil.w(TAG, "startScreenShare");
        PreferenceUtil.setInt(INT.IS_SHARING_SCREEN, 1);
    }

    public static void stopScreenShare() {
        LogUtil.w(TAG, "stopScreenShare");
        PreferenceUtil.setInt(INT.IS_SHARING_SCREEN, 0);
    }

    /**
     * Called under sLock. An index beyond the cameras present falls back to the last camera.
     */
    private static boolean openCamera() {
        int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            LogUtil.w(TAG, "openCamera", "no camera", "hasIncomingCall: " + sHasIncomingCall);
            return false;
        }
        int index = Math.max(0, Math.min(PreferenceUtil.getInt(INT.CAMERA_INDEX), count - 1));
        Camera camera = null;
        try {
            camera = Camera.open(index);
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewSize(PreferenceUtil.getInt(INT.CAMERA_WIDTH), PreferenceUtil.getInt(INT.CAMERA_HEIGHT));
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                LogUtil.w(TAG, "openCamera", "preview size not taken", e);
            }
            SurfaceHolder holder = sSurfaceView != null ? sSurfaceView.getHolder() : null;
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            } else {
                if (sSurfaceTexture == null) {
                    sSurfaceTexture = new SurfaceTexture(10);
                }
                camera.setPreviewTexture(sSurfaceTexture);
            }
            camera.startPreview();
            sCamera = camera;
            LogUtil.i(TAG, "openCamera", "index: " + index);
            return true;
        } catch (Throwable t) {
            LogUtil.e(TAG, "openCamera failed", "index: " + index, t);
            if (camera != null) {
                try {
                    camera.release();
                } catch (Throwable ignored) {
                }
            }
            return false;
        }
    }

    /**
     * Called under sLock.
     */
    private static void releaseCamera() {
        if (sCamera != null) {
            try {
                sCamera.stopPreview();
                sCamera.release();
            } catch (Throwable t) {
                LogUtil.w(TAG, "releaseCamera", t);
            }
            sCamera = null;
        }
    }
}
