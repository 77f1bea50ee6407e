/*
 * Keeps microphone and speaker volumes on a 0–100 scale and maps them to the PBX mic level (0–20)
 * or the voice-call stream's levels. Each set value is saved in shared preferences and followed by
 * a VolumeEvent. Static fields cache the current volumes and the values held before a mute, and
 * mute, unmute and up/down steps all go through setMicVolume or setSpeakerVolume. The mute helpers
 * forward per-call or all-call muting to PBXProxy.
 */
package com.beldavio.android.utils;

import android.content.Context;
import android.media.AudioManager;

import com.lanvazo.pbx.PBXProxy;
import com.beldavio.android.ConfApp;
import com.beldavio.android.event.MuteEvent;
import com.beldavio.android.event.VolumeEvent;

public class VoipUtils {

    public final static int MAX_VOLUME = 100; 
    public final static int MAX_MIC_LEVEL = 20;
    public final static int DEFAULT_MIC_VOLUME = 50;
    public final static int DEFAULT_SPEAKER_VOLUME = 50;

    /**
     * Declared before the volume fields so that its null initializer runs first; getSpeakerVolume
     * below caches the manager here during class initialization.
     */
    private static AudioManager sAudioManager = null;
    /**
     * Class loading reads the saved mic volume and the stream volume, so ConfApp's preferences and
     * context must already be available.
     */
    private static int mMicVolume = getMicVolume();
    private static int mMicVolumeBeforeMute = DEFAULT_MIC_VOLUME;
    private static int mSpeakerVolume = getSpeakerVolume();
    private static int mSpeakerVolumeBeforeMute = DEFAULT_SPEAKER_VOLUME;

    /***********************************************************************/
    /***************** Microphone ***************************/
    /***********************************************************************/
    public static void setMicVolume(int volume) {
        int micVolume = 0;

        // Saves the previous volume before mMicVolume is overwritten, so unmute can restore it.
        if (volume <= 0) {
            micVolume = 0;
            mMicVolumeBeforeMute = mMicVolume;
        } else if (volume >= MAX_VOLUME) {
            micVolume = MAX_MIC_LEVEL;
        } else {
            // Integer scaling of 0–100 onto 0–20: 50 gives 10, 7 gives 1.
            micVolume = MAX_MIC_LEVEL * volume / MAX_VOLUME;
        }

        PBXProxy.getInstance().adjustMicLevel(micVolume);

        // Stores the requested 0–100 value, not the mic level, so stepping and unmute work on that
        // scale.
        mMicVolume = volume;
        ConfApp.getSharedPreferences().edit()
                .putInt("com.beldavio.android.preference.PREFERENCE_MICRO_VALUE", volume).commit();

        PBXProxy.getInstance().postEvent(new VolumeEvent(VolumeEvent.TYPE_MIC, VolumeEvent.CMD_VOLUME_CHANGE));
    }

    public static int getMicVolume() {
        return (ConfApp.getSharedPreferences()
                .getInt("com.beldavio.android.preference.PREFERENCE_MICRO_VALUE", DEFAULT_MIC_VOLUME));
    }

    /**
     * Steps one mic level and converts back: 50 → level 10 → 11 → 55, so steps are 5 and an
     * in-between value such as 53 snaps to 55.
     */
    public static void upMicVolume() {
        int micVolumeLevel = MAX_MIC_LEVEL * mMicVolume / MAX_VOLUME;

        micVolumeLevel += 1;
        if (micVolumeLevel > MAX_MIC_LEVEL) {
            micVolumeLevel = MAX_MIC_LEVEL;
        }

        mMicVolume = (micVolumeLevel * MAX_VOLUME / MAX_MIC_LEVEL);
        setMicVolume(mMicVolume);
    }

    /**
     * Going down, 50 → level 9 → 45; at 0, setMicVolume(0) runs again and saves 0 as the pre-mute
     * value, so unmute then uses the default.
     */
    public static void downMicVolume() {
        int micVolumeLevel = MAX_MIC_LEVEL * mMicVolume / MAX_VOLUME;

        micVolumeLevel -= 1;
        if (micVolumeLevel < 0) {
            micVolumeLevel = 0;
        }

        mMicVolume = (micVolumeLevel * MAX_VOLUME / MAX_MIC_LEVEL);
        setMicVolume(mMicVolume);
    }

    public static void muteMicVolume() {
        if (mMicVolume != 0) {
            setMicVolume(0);
        }
    }

    /**
     * Returns the current volume unchanged if not muted; otherwise restores the pre-mute volume,
     * or DEFAULT_MIC_VOLUME when none above 0 was saved.
     */
    public static int unmuteMicVolume() {
        int volume = DEFAULT_MIC_VOLUME;

        if (mMicVolume != 0) {
            volume = mMicVolume;
        } else {
            if (mMicVolumeBeforeMute <= 0) {
                mMicVolumeBeforeMute = DEFAULT_MIC_VOLUME;
            }
            volume = mMicVolumeBeforeMute;
            setMicVolume(mMicVolumeBeforeMute);
        }

        return volume;
    }

    /***********************************************************************/
    /***************** Speaker ***************************/
    /***********************************************************************/
    private static AudioManager getAudioManager() {
        if (sAudioManager != null) {
            return sAudioManager;
        } else {
            sAudioManager = (AudioManager) ConfApp.getContext().getSystemService(Context.AUDIO_SERVICE);
            return sAudioManager;
        }
    }

    public static int getSpeakerVolume() {
        int volume = getAudioManager().getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        return getSpeakerVolumeByLevel(volume);
    }

    /**
     * Truncating conversion: level 3 of 7 gives 42; levels above the maximum give 100, negative
     * levels 0.
     */
    public static int getSpeakerVolumeByLevel(int level) {
        AudioManager mgr = getAudioManager();
        int streamMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int volume = 0;

        if (level < 0) {
            volume = 0;
        } else if (level > streamMaxVolume) {
            volume = 100;
        } else {
            volume = MAX_VOLUME * level / streamMaxVolume;
        }

        return volume;
    }

    public static int getSpeakerLevelByVolume(int volume) {
        AudioManager mgr = getAudioManager();
        int streamMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int level = 0;

        if (volume < 0) {
            level = 0;
        } else if (volume > MAX_VOLUME) {
            level = streamMaxVolume;
        } else {
            // Rounds to the nearest level: 42 with a maximum of 7 gives level 3.
            level = (streamMaxVolume * volume + MAX_VOLUME / 2) / MAX_VOLUME;
        }

        return level;
    }

    public static void setSpeakerVolume(int volume) {
        int voiceCallVolume = 0;
        int streamMaxVolume = getAudioManager().getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

        if (volume <= 0) {
            voiceCallVolume = 0;
            mSpeakerVolumeBeforeMute = mSpeakerVolume;
        } else if (volume > MAX_VOLUME) {
            voiceCallVolume = streamMaxVolume;
        } else {
            // Rounds to the nearest stream level: 57 with a maximum of 7 gives (399 + 50) / 100 =
            // 4.
            voiceCallVolume = (streamMaxVolume * volume + MAX_VOLUME / 2) / MAX_VOLUME;
        }

        // Flags 0 sets the stream without showing the system volume UI.
        getAudioManager().setStreamVolume(AudioManager.STREAM_VOICE_CALL, voiceCallVolume, 0);

        mSpeakerVolume = volume;
        ConfApp.getSharedPreferences().edit()
                .putInt("com.beldavio.android.preference.PREFERENCE_SPEAKER_VALUE", volume).commit();

        PBXProxy.getInstance().postEvent(new VolumeEvent(VolumeEvent.TYPE_SPEAKER, VolumeEvent.CMD_VOLUME_CHANGE));
    }

    /**
     * Round-trips through stream levels so each press moves one device step: 42 → level 3 → 4 →
     * 57; at level 7 of 7, level 8 maps to 100 and stays at 7.
     */
    public static void upSpeakerVolume() {
        int level = getSpeakerLevelByVolume(mSpeakerVolume);
        int volume = getSpeakerVolumeByLevel(level+1);
        setSpeakerVolume(volume);
    }

    /**
     * Below level 0 the volume becomes 0, which mutes and saves the current value as the pre-mute
     * volume.
     */
    public static void downSpeakerVolume() {
        int level = getSpeakerLevelByVolume(mSpeakerVolume);
        int volume = getSpeakerVolumeByLevel(level-1);
        setSpeakerVolume(volume);
    }

    public static void muteSpeakerVolume() {
        if (mSpeakerVolume != 0) {
            setSpeakerVolume(0);
        }
    }

    public static int unmuteSpeakerVolume() {
        int volume = DEFAULT_SPEAKER_VOLUME;

        if (mSpeakerVolume != 0) {
            volume = mSpeakerVolume;
        } else {
            if (mSpeakerVolumeBeforeMute <= 0) {
                mSpeakerVolumeBeforeMute = DEFAULT_SPEAKER_VOLUME;
            }
            volume = mSpeakerVolumeBeforeMute;
            setSpeakerVolume(mSpeakerVolumeBeforeMute);
        }

        return volume;
    }

    /***********************************************************************/
    /***************** Mute ***************************/
    /***********************************************************************/
    public static void muteCaller(int callId, boolean isMute) {
        PBXProxy.getInstance().muteCaller(callId, isMute);
        PBXProxy.getInstance().postEvent(new MuteEvent());
    }

    public static void muteAll(boolean isMute) {
        PBXProxy.getInstance().muteAll(isMute);
        PBXProxy.getInstance().postEvent(new MuteEvent());
    }

}
