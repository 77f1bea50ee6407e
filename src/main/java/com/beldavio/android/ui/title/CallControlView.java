/*
 * Title-bar call controls: switch camera, mute own microphone, and mute all calls. The mute
 * buttons' selected states mirror the current mute state and are not flipped by a click. They are
 * recomputed from VoipUtil and PBXProxy in the constructor, and on VolumeEvent or MuteEvent
 * delivered on the main thread while attached. Each mute click reads the selected state to decide
 * which way to toggle.
 */
package com.beldavio.android.ui.title;

import android.content.Context;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.INT;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.MuteEvent;
import com.beldavio.android.event.VolumeEvent;
import com.beldavio.android.util.VoipUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallControlView extends LinearLayout {
    private final static String TAG = ConfApp.getTagPrefix() + CallControlView.class.getName();

    private final ImageButton mSwitchImageButton;
    private ImageButton mMuteMyselfButton;
    private ImageButton mMuteAllButton;

    private final View.OnClickListener mOnClickSwitch = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cycles to the next camera and wraps to 0: with 3 cameras and index 2, (2 + 1) % 3 =
            // 0. With fewer than two cameras the click does nothing. The preview is paused before
            // the new index is set.
            int cameraCount = Camera.getNumberOfCameras();
            if (cameraCount < 2) return;
            int cameraIndex = PBXProxy.getInstance().getInt(INT.CAMERA_INDEX);
            int newCameraIndex = (cameraIndex + 1) % cameraCount;
            PBXProxy.getInstance().pausePreview();
            PBXProxy.getInstance().setCameraIndex(newCameraIndex);
        }
    };

    private final View.OnClickListener mOnClickMuteMyself = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Not selected means the mic is live, so the click mutes it. The button's look changes
            // only later, through updateMuteMyselfImage.
            if (!mMuteMyselfButton.isSelected()){
                VoipUtil.muteMic();
            } else {
                VoipUtil.unmuteMic();
            }
        }
    };

    private final View.OnClickListener mOnClickMuteAll = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Passes the opposite of the current all-muted state, so the button acts as a toggle.
            VoipUtil.muteAll(!mMuteAllButton.isSelected());
        }
    };

    public CallControlView(Context context) {
        super(context);

        final Context ctx = context;
        LayoutInflater.from(ctx).inflate(R.layout.view_title_call_control, this);

        mSwitchImageButton = (ImageButton) findViewById(R.id.switch_image_button);
        mMuteMyselfButton = (ImageButton) findViewById(R.id.mute_myself_image_button);
        mMuteAllButton = (ImageButton) findViewById(R.id.mute_all_image_button);

        mSwitchImageButton.setOnClickListener(mOnClickSwitch);
        mMuteMyselfButton.setOnClickListener(mOnClickMuteMyself);
        mMuteAllButton.setOnClickListener(mOnClickMuteAll);

        updateMuteMyselfImage();
        updateMuteAllImage();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        PBXProxy.getInstance().registerSubscriber(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        PBXProxy.getInstance().unregisterSubscriber(this);

        super.onDetachedFromWindow();
    }

    public void updateMuteMyselfImage() {
        // A mic level of zero or below counts as muted, so level 0 selects the button.
        mMuteMyselfButton.setSelected(VoipUtil.getMicLevel() <= 0 ? true : false);
    }

    public void updateMuteAllImage() {
        List<CallInfo> callInfoList = PBXProxy.getInstance().getCallInfoList();
        // With no calls the method returns early and the button keeps its previous selected state.
        if (callInfoList.size() < 1) return;

        // Selected only when every call is muted
        for (CallInfo callInfo : PBXProxy.getInstance().getCallInfoList()) {
            if (!callInfo.isMute) {
                mMuteAllButton.setSelected(false);
                return;
            }
        }
        mMuteAllButton.setSelected(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VolumeEvent event) {
        // Any Throwable from the refresh is swallowed here, so it does not propagate into the
        // event delivery.
        try {
            switch (event.getType()) {
                // Only TYPE_MIC affects the mic image. Other types are ignored.
                case VolumeEvent.TYPE_MIC:
                    updateMuteMyselfImage();
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MuteEvent event) {
        try {
            // No data from MuteEvent is used; the all-mute state is recomputed from the whole call
            // list each time.
            updateMuteAllImage();
        } catch (Throwable t) {

        }
    }
}
