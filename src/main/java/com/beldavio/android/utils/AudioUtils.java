/*
 * Direct AudioManager helpers that act on the global microphone-mute flag and the STREAM_MUSIC
 * volume, apart from the call-volume levels and preferences kept in VoipUtil. Each method fetches
 * the AudioManager from the given context and keeps no state.
 */
package com.beldavio.android.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {

	public static void mute(Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setMicrophoneMute(true);// 静音
		// Flag 0 changes the volume without showing the system volume UI.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,0);
	}

	public static void muteMic(Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setMicrophoneMute(true);
	}
	
	public static void muteSpeaker(Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,0);
	}
		
	public static void unmute(Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setMicrophoneMute(false);// 取消静音
		int maxStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Unmuting does not restore a previous volume; it sets half the maximum using integer
		// division, so a maximum of 15 gives 7.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxStreamVolume / 2,0);
	}
	
	public static void unmuteMic(Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setMicrophoneMute(false);// 取消静音
	}

	public static void unmuteSpeaker(Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,maxStreamVolume / 2,0);
	}

	//增大音量
	public static void speakerVolumeUp(Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// FLAG_SHOW_UI makes the system display its volume panel for each step, unlike the silent
		// set calls above.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	//减小音量
	public static void speakerVolumeDown(Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

}
