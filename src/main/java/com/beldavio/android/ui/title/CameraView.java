/*
 * Shows which camera is in use and at what resolution, with a button that cycles local cameras.
 * All text comes from stored preferences. It is refreshed through mHandler when the view attaches
 * and whenever a PreviewStartedEvent arrives, from any thread. The switch click itself does not
 * refresh the labels; they change on the next PreviewStartedEvent.
 */
package com.beldavio.android.ui.title;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.CameraType;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.event.PreviewStartedEvent;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.utils.HandlerUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraView extends LinearLayout {
    private final static String TAG = ConfApp.getTagPrefix() + CameraView.class.getName();

    private final ImageButton mSwitchImageButton;
    private final TextView mCameraTextView;
    private final TextView mResolutionTextView;

    private enum What implements HandlerUtil.What {
        UPDATE_CAMERA_INFO;

        public int what() {
            return this.ordinal();
        }
    }

    private final Handler mHandler = new UiHandler();

    private class UiHandler extends Handler {
        public void handleMessage(Message msg) {
            try {
                // Codes outside the enum are ignored, and any Throwable from the refresh is logged
                // rather than thrown on the looper.
                if (msg.what < 0 || msg.what >= What.values().length) return;

                switch (What.values()[msg.what]) {
                    case UPDATE_CAMERA_INFO:
                        updateCameraInfo();
                        break;
                }
            } catch (Throwable t) {
                LogUtil.w(TAG, "handleMessage error", t);
            }
        }
    }

    private final View.OnClickListener mOnClickSwitch = new View.OnClickListener() {
        public void onClick(View view) {
            // Wraps to the first camera after the last: with 2 cameras, index 1 gives (1 + 1) % 2
            // = 0. With fewer than two cameras the click does nothing.
            int cameraCount = Camera.getNumberOfCameras();
            if (cameraCount < 2) return;
            int cameraIndex = PBXProxy.getInstance().getInt(INT.CAMERA_INDEX);
            int newCameraIndex = (cameraIndex + 1) % cameraCount;
            PBXProxy.getInstance().pausePreview();
            PBXProxy.getInstance().setCameraIndex(newCameraIndex);
        }
    };

    public CameraView(Context context) {
        super(context);

        final Context ctx = context;
        LayoutInflater.from(ctx).inflate(R.layout.view_title_camera, this);
        mSwitchImageButton = (ImageButton) findViewById(R.id.switch_image_button);
        mCameraTextView = (TextView) findViewById(R.id.camera_text_view);
        mResolutionTextView = (TextView) findViewById(R.id.resolution_text_view);

        mSwitchImageButton.setOnClickListener(mOnClickSwitch);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        PBXProxy.getInstance().registerSubscriber(this);

        // The refresh is queued rather than called, so it runs on mHandler's thread after
        // attaching completes.
        HandlerUtil.sendMessage(mHandler, What.UPDATE_CAMERA_INFO);
    }

    @Override
    protected void onDetachedFromWindow() {
        PBXProxy.getInstance().unregisterSubscriber(this);

        super.onDetachedFromWindow();
    }

    private String getLocalCameraName(int cameraIndex) {
        // A negative index yields an empty name. When HAS_HDMI_CAMERA is 1, index 0 gives the HDMI
        // label and index 2 gives the camera label plus "2". Otherwise indexes show one higher:
        // index 0 gives the camera label plus "1", and index 2 gives it plus "3".
        if (cameraIndex < 0) {
            return "";
        } else {
            // With an HDMI camera, index 0 is the HDMI camera and the rest are numbered from 1
            final boolean hasCamera = (PreferenceUtil.getInt(INT.HAS_HDMI_CAMERA) == 1);
            String pBxCamera = "";
            if (cameraIndex == 0) {
                pBxCamera = (hasCamera ?
                        getContext().getString(R.string.camera_home_hdmi_camera)
                        : getContext().getString(R.string.camera_home_camera) + (cameraIndex + 1));
            } else {
                pBxCamera = (hasCamera ?
                        getContext().getString(R.string.camera_home_camera) + (cameraIndex)
                        : getContext().getString(R.string.camera_home_camera) + (cameraIndex + 1));
            }

            return pBxCamera;
        }
    }

    private void updateCameraInfo() {
        // Only the LOCAL and ONVIF types set the camera text; any other type leaves the previous
        // text in place.
        if (PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.LOCAL.getValue()) {
            int cameraIndex = PreferenceUtil.getInt(INT.CAMERA_INDEX);
            String cameraName = getLocalCameraName(cameraIndex);
            mCameraTextView.setText(cameraName);
        } else if (PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.ONVIF.getValue()) {
            mCameraTextView.setText(R.string.camera_home_remote_camera);
        }
        // For every camera type the resolution is shown as width x height, so 1280 and 720 give
        // "1280x720".
        mResolutionTextView.setText(PreferenceUtil.getInt(INT.CAMERA_WIDTH)
                + "x" + PreferenceUtil.getInt(INT.CAMERA_HEIGHT));
    }

    /**
     * This handles PreviewStartedEvent. POSTING delivery runs on the poster's thread, so it only
     * queues a refresh.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRegisterStatus(PreviewStartedEvent event) {
        HandlerUtil.sendMessage(mHandler, What.UPDATE_CAMERA_INFO);
    }

}
