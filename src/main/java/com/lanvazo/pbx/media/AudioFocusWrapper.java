/*
 * Requests and releases transient audio focus on the in-call stream around a call. init must run
 * before focus or unFocus, because both read the stored AudioManager. The registered focus
 * listener only logs changes; it never touches the focused flag, so a focus loss reported by the
 * system does not reset it.
 */
package com.lanvazo.pbx.media;

import android.media.AudioManager;

import com.lanvazo.pbx.log.MarketLog;
import com.lanvazo.pbx.utils.Compatibility;

public class AudioFocusWrapper {

    private static final String TAG = "[EASIIO]AudioFocusWrapper";

    /**
     * Lets focus and unFocus each reach AudioManager at most once per transition, so repeated
     * calls are no-ops.
     */
    private boolean isFocused = false;

    private AudioManager audioManager = null;

    private AudioManager.OnAudioFocusChangeListener focusChangedListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            MarketLog.d(TAG, "Focus changed:" + focusChange + " isMusicActive:" + audioManager.isMusicActive());
        }
    };

    public void init(AudioManager manager) {
        audioManager = manager;
    }

    /**
     * Synchronized with unFocus so that checking the flag and requesting focus happen as one step.
     */
    public synchronized void focus() {

        MarketLog.w(TAG, " focus, isFocused " + isFocused + " isMusicActive " + audioManager.isMusicActive());

        if (!isFocused) {
        	audioManager.requestAudioFocus(focusChangedListener, Compatibility.getInCallStream(),
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            isFocused = true;
        }
    }

    public synchronized void unFocus() {
        MarketLog.i(TAG, " unFocus, isFocused " + isFocused + " isMusicActive " + audioManager.isMusicActive());

        if (isFocused) {
            audioManager.abandonAudioFocus(focusChangedListener);
            isFocused = false;
        }
    }
}
