/*
 * Shows a speaker volume slider and a speaker-on toggle. initView inflates and binds the widgets.
 * initController loads the maximum and current level from VoipUtil and the stored speaker-on flag,
 * then attaches the listeners. Moving the slider writes the level through VoipUtil. The toggle
 * flips the stored flag and the button state and asks PBXProxy to toggle the speaker. The fragment
 * is a PBXProxy subscriber from onCreateView until onDestroyView, so VolumeEvent can re-sync the
 * slider.
 */
package com.beldavio.android.camera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lanvazo.pbx.PBXProxy;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.constant.IntPreference;
import com.beldavio.android.event.VolumeEvent;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.util.AppPreferenceUtil;
import com.beldavio.android.util.VoipUtil;
import com.beldavio.android.utils.widgets.NumberSeekbar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeakerSettingFragment extends MenuFragment implements OnKeyDownFragment {

    private static final String TAG = ConfApp.getTagPrefix() + SpeakerSettingFragment.class.getSimpleName();

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return getKey();
    }

    private NumberSeekbar mSpeakerSeekBar;
    private ImageView mSpeakerOnButton;

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        // Paired with the unregister in onDestroyView.
        PBXProxy.getInstance().registerSubscriber(this);

        view = initView(inflater, container);
        initController();

        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    @Override
    public void onDestroyView() {

        PBXProxy.getInstance().unregisterSubscriber(this);

        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.camera_audio_video_setting_layout, container, false);

        mSpeakerSeekBar = (NumberSeekbar) view.findViewById(R.id.speaker_seekbar);
        mSpeakerOnButton = (ImageView) view.findViewById(R.id.speaker_on_button);

        return view;
    }

    private void initController() {
        // The maximum is set before the progress, because SeekBar clamps progress to the current
        // maximum.
        mSpeakerSeekBar.setMax(VoipUtil.getMaxSpeakerLevel());
        // Each key press moves the slider by exactly one level.
        mSpeakerSeekBar.setKeyProgressIncrement(1);
        mSpeakerSeekBar.setProgress(VoipUtil.getSpeakerLevel());
        // The listener is attached after the initial setProgress, so loading the stored level does
        // not write it back.
        mSpeakerSeekBar.setOnSeekBarChangeListener(getSpeakerSeekBarChangeListener());
        // A stored 1 means the speaker is on; any other value shows it off.
        mSpeakerOnButton.setSelected(AppPreferenceUtil.getInt(IntPreference.IS_SPEAKER_ON) == 1);
        mSpeakerOnButton.setOnClickListener(mOnClickSpeakerOn);
    }

    private View.OnClickListener mOnClickSpeakerOn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stores the inverse of the current selection before flipping the button, so a
            // selected button stores 0 and an unselected one stores 1.
            AppPreferenceUtil.setInt(IntPreference.IS_SPEAKER_ON, (mSpeakerOnButton.isSelected() ? 0 : 1));
            mSpeakerOnButton.setSelected(!mSpeakerOnButton.isSelected());
            // toggleSpeaker takes no argument; it is not given the new flag.
            PBXProxy.getInstance().toggleSpeaker();
        }
    };

    private SeekBar.OnSeekBarChangeListener getSpeakerSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            // fromUser is not checked, so the programmatic setProgress in onVolumeEvent also
            // writes the level back through VoipUtil.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VoipUtil.setSpeakerLevel(progress);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    @Override
    public void getFocus() {
        // Guarded because focus may be requested before the view is created.
        if (mSpeakerSeekBar != null) {
            mSpeakerSeekBar.requestFocus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeEvent(VolumeEvent event) {
        try {
            // Only an event with command 5 and type 2 re-reads the speaker level; every other
            // event is ignored.
            if (event.getCmd() == 5) {
                if (event.getType() == 2) {
                    mSpeakerSeekBar.setProgress(VoipUtil.getSpeakerLevel());
                }
            }
        } catch (Throwable e) {
        }
    }
}
