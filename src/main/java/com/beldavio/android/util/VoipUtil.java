/*
 * Keeps call audio levels. The microphone level lives in an app preference and is pushed to
 * PBXProxy. The speaker level is the system STREAM_VOICE_CALL volume, also copied to a preference.
 * Setters clamp their input, remember the pre-mute level when the result is zero, apply it, then
 * post a VolumeEvent, and the unmute methods restore that remembered level.
 */
package com.beldavio.android.util;

import android.content.Context;
import android.media.AudioManager;

import com.lanvazo.pbx.PBXProxy;
import com.beldavio.android.ConfApp;
import com.beldavio.android.constant.IntPreference;
import com.beldavio.android.event.MuteEvent;
import com.beldavio.android.event.VolumeEvent;

public class VoipUtil {

	private static AudioManager sAudioManager = null;

	/**
	 * Both are filled when the class loads, so ConfApp's context must already exist by then; they
	 * hold the level to return to on unmute.
	 */
	private static int mMicLevelBeforeMute = getMicLevel();
	private static int mSpeakerLevelBeforeMute = getSpeakerLevel();

	public static final int MAX_MIC_LEVEL = 20;

	private static AudioManager getAudioManager() {
		return sAudioManager != null ?
				sAudioManager :
				((sAudioManager = (AudioManager) ConfApp.getContext().
						getSystemService(Context.AUDIO_SERVICE)));
	}

	public static int getMaxMicLevel() {
		return MAX_MIC_LEVEL;
	}

	public static int getDefaultMicLevel() {
		return MAX_MIC_LEVEL / 2;
	}

	public static int getMaxSpeakerLevel() {
		return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}

	public static int getDefaultSpeakerLevel() {
		// Rounds half of the maximum up: a maximum of 5 gives 3.
		return (getAudioManager().getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) + 1) / 2;
	}

	public static int getMicLevel() {

		int micLevel = AppPreferenceUtil.getInt(IntPreference.MIC_LEVEL);
		// A negative stored value falls back to the default, half of MAX_MIC_LEVEL, which is 10.
		return micLevel < 0 ? getDefaultMicLevel() : micLevel;
	}

	public static void setMicLevel(int micLevel) {

		// Clamps to 0..20, e.g. 25 becomes 20 and -3 becomes 0.
		micLevel = micLevel <= 0 ? 0 : (micLevel >= VoipUtil.getMaxMicLevel() ? VoipUtil.getMaxMicLevel() : micLevel);
		// Only a mute (result 0) records the current stored level before it is overwritten, e.g.
		// muting at 12 stores 12 for unmuteMic.
		mMicLevelBeforeMute = micLevel <= 0 ? getMicLevel() : mMicLevelBeforeMute;

		PBXProxy.getInstance().adjustMicLevel(micLevel);
		AppPreferenceUtil.setInt(IntPreference.MIC_LEVEL, micLevel);
		PBXProxy.getInstance().postEvent(new VolumeEvent(VolumeEvent.TYPE_MIC, VolumeEvent.CMD_VOLUME_CHANGE));
	}

	public static void upMicLevel() {
		setMicLevel(getMicLevel() + 1);
	}

	public static void downMicLevel() {
		setMicLevel(getMicLevel() - 1);
	}

	public static void muteMic() {
		if (getMicLevel() != 0) {
			setMicLevel(0);
		}
	}

	public static int unmuteMic() {

		int micLevel = getMicLevel();

		if (micLevel <= 0) {
			// A remembered level below 1 is replaced by the default, so unmute never restores
			// silence.
			mMicLevelBeforeMute = mMicLevelBeforeMute < 1 ? getDefaultMicLevel() : mMicLevelBeforeMute;
			setMicLevel(mMicLevelBeforeMute);
			micLevel = mMicLevelBeforeMute;
		}
		return micLevel;
	}

	public static int getSpeakerLevel() {

		// Read from the system stream rather than the preference, so volume changes made outside
		// this class are seen here.
		return getAudioManager().getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	public static void setSpeakerLevel(int speakerLevel) {

		int level = speakerLevel <= 0 ? 0 : (speakerLevel > VoipUtil.getMaxSpeakerLevel() ? VoipUtil.getMaxSpeakerLevel() : speakerLevel);
		// Same pre-mute bookkeeping as setMicLevel, taken from the live stream volume.
		mSpeakerLevelBeforeMute = level <= 0 ? getSpeakerLevel() : mSpeakerLevelBeforeMute;

		getAudioManager().setStreamVolume(AudioManager.STREAM_VOICE_CALL, level, 0);
		AppPreferenceUtil.setInt(IntPreference.SPEAKER_LEVEL, level);
		PBXProxy.getInstance().postEvent(new VolumeEvent(VolumeEvent.TYPE_SPEAKER, VolumeEvent.CMD_VOLUME_CHANGE));
	}

	public static void upSpeakerLevel() {
		setSpeakerLevel(getSpeakerLevel() + 1);
	}

	public static void downSpeakerLevel() {
		setSpeakerLevel(getSpeakerLevel() - 1);
	}

	public static void muteSpeaker() {
		if (getSpeakerLevel() != 0) {
			setSpeakerLevel(0);
		}
	}

	public static int unmuteSpeaker() {

		int speakerLevel = getSpeakerLevel();

		if (speakerLevel <= 0) {
			mSpeakerLevelBeforeMute = mSpeakerLevelBeforeMute < 1 ? getDefaultSpeakerLevel() : mSpeakerLevelBeforeMute;
			setSpeakerLevel(mSpeakerLevelBeforeMute);
			speakerLevel = mSpeakerLevelBeforeMute;
		}

		return speakerLevel;
	}

	public static void muteCaller(int callSequenceNumber, boolean isMute) {
		PBXProxy.getInstance().muteCaller(callSequenceNumber, isMute);
		// Posted after the proxy call so listeners see the updated mute state.
		PBXProxy.getInstance().postEvent(new MuteEvent());
	}

	public static void muteAll(boolean isMuteAll) {
		PBXProxy.getInstance().muteAll(isMuteAll);
		PBXProxy.getInstance().postEvent(new MuteEvent());
	}
}
