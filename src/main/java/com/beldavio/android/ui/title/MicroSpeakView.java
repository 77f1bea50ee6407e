/*
 * Shows microphone and speaker mute toggles as two images, where an image's selected state stands
 * for a level of zero or below. The constructor inflates the layout, gives each image a click
 * listener and reads the current levels from VoipUtil to set the starting states. A click flips
 * the selected state, mutes or unmutes through VoipUtil and shows a volume toast. While attached
 * to a window the view is registered with PBXProxy, so a posted VolumeEvent refreshes the matching
 * image from the current level.
 */
package com.beldavio.android.ui.title;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvazo.pbx.PBXProxy;
import com.beldavio.android.R;
import com.beldavio.android.event.VolumeEvent;
import com.beldavio.android.util.VoipUtil;
import com.beldavio.android.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MicroSpeakView extends LinearLayout{

    private ImageView			            mMicroImag;
    private ImageView			            mSpeakImag;

    public MicroSpeakView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_title_micro_speak, this);
        mMicroImag = (ImageView) findViewById(R.id.micro_imag);
        mSpeakImag = (ImageView) findViewById(R.id.speak_imag);

        mMicroImag.setOnClickListener(getMicroClickListener(context));
        mSpeakImag.setOnClickListener(getSpeakClickListener(context));

        setMicroImgState();
        setSpeakImgState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PBXProxy.getInstance().registerSubscriber(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PBXProxy.getInstance().unregisterSubscriber(this);
    }

    private View.OnClickListener getSpeakClickListener(final Context context){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is flipped before it is tested, so the new selected state decides the
                // action: selected means mute.
                mSpeakImag.setSelected(!mSpeakImag.isSelected());
                if (mSpeakImag.isSelected()) {
                    VoipUtil.muteSpeaker();
                    // After muting, the toast shows whatever level VoipUtil reports at that
                    // moment, passed as a string.
                    ToastUtils.showToast(context.getString(R.string.prompt_speaker_volume, VoipUtil.getSpeakerLevel() + ""), Toast.LENGTH_SHORT);
                }else {
                    // unmuteSpeaker returns the restored level, and that number goes into the
                    // toast.
                    int volume = VoipUtil.unmuteSpeaker();
                    ToastUtils.showToast(context.getString(R.string.prompt_speaker_volume, volume), Toast.LENGTH_SHORT);
                }
            }
        };
    }

    private View.OnClickListener getMicroClickListener(final Context context){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMicroImag.setSelected(!mMicroImag.isSelected());
                if (mMicroImag.isSelected()) {
                    VoipUtil.muteMic();
                    // A muted microphone is always reported as "0", without asking VoipUtil for
                    // its level.
                    ToastUtils.showToast(context.getString(R.string.prompt_mic_volume, "0"), Toast.LENGTH_SHORT);
                }else {
                    int volume = VoipUtil.unmuteMic();
                    ToastUtils.showToast(context.getString(R.string.prompt_mic_volume, volume), Toast.LENGTH_SHORT);
                }
            }
        };
    }

    public void setMicroImgState(){
        int volume = VoipUtil.getMicLevel();
        // Any level at or below zero counts as muted: level 0 selects the image, and level 5
        // deselects it.
        if(volume <= 0){
            mMicroImag.setSelected(true);
        }else{
            mMicroImag.setSelected(false);
        }
    }

    public void setSpeakImgState(){
        int volume = VoipUtil.getSpeakerLevel();
        if(volume <= 0){
            mSpeakImag.setSelected(true);
        }else{
            mSpeakImag.setSelected(false);
        }
    }

    /**
     * Delivered on the main thread, so the image states can be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VolumeEvent event) {
        try{
            // Only CMD_VOLUME_CHANGE is handled; other cmds, and other types, are ignored.
            if(event.getCmd() == VolumeEvent.CMD_VOLUME_CHANGE){
                switch (event.getType()) {
                    case VolumeEvent.TYPE_MIC:
                        setMicroImgState();
                        break;
                    case VolumeEvent.TYPE_SPEAKER:
                        setSpeakImgState();
                        break;
                }
            }
        }catch (Throwable t){

        }


    }
}
