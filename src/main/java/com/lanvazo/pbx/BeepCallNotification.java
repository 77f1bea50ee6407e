/*
 * Plays a short tone over and over in the background until stopped. startBeep sets the shared
 * isUsed flag and posts an immediate message to a Handler. Each time that message arrives, a tone
 * plays and the same message is posted again with a delay, for as long as the flag stays set.
 * stopBeep clears the flag and removes any pending message, which ends the chain.
 */
package com.lanvazo.pbx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvazo.pbx.log.MarketLog;
import com.beldavio.android.utils.ToneGeneratorUtils;

/**
 * This class controls beep notification in background.
 */
class BeepCallNotification {
    private static final String TAG = "[EASIIO]BeepCallNotification";

    private static final int BEEP_TONE = 25;

    // How long should be beep played
    private static final int INT_SHORT_KEY_TONE_LENGTH_MS = 100;

    // Beep volume (%)
    private static final int INT_BEEP_VOLUME = 50;

    private static final int INT_DELAY_BETWEEN_BEEPS = 2500; /*
     * Delay (in ms)
	 * between beeps
	 */

    private ToneGeneratorUtils m_toneGenerator = null;
    private Handler m_notificator = null;
    private static final int PLAY_NOTIFICATION = 0;

    private boolean isUsed = false;

    protected BeepCallNotification(Context ctx) {

        m_toneGenerator = new ToneGeneratorUtils(ctx, 0, INT_BEEP_VOLUME);
        // A Handler built with no Looper argument binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, and every beep plays on that thread.
        m_notificator = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MarketLog.w(TAG, "m_notificator : BEEP");
                if (msg.what == PLAY_NOTIFICATION)
                    beepMaker();
            }
        };
    }

    public synchronized void startBeep() {
        MarketLog.w(TAG, "startBeep : isUsed: " + isUsed);

        // The guard stops repeated startBeep calls from starting a second, overlapping chain of
        // messages.
        if (!isUsed) {
            isUsed = true;
            m_notificator.sendEmptyMessageDelayed(PLAY_NOTIFICATION, 0);
        }
    }

    public synchronized void stopBeep() {
        MarketLog.w(TAG, "stopBeep : isUsed: " + isUsed);

        // Any pending message is removed, so no earlier chain of beeps survives a later startBeep.
        isUsed = false;
        m_notificator.removeMessages(PLAY_NOTIFICATION);
    }

    public synchronized boolean isBeeping() {
        return isUsed;
    }

    private void beepMaker() {
        if (isUsed) {
            playTone();
            // Each beep schedules the next one, so the spacing is counted from delivery: beeps
            // fall near 0, 2500 and 5000 ms, plus the time spent handling each message.
            m_notificator.sendEmptyMessageDelayed(PLAY_NOTIFICATION, INT_DELAY_BETWEEN_BEEPS);
        }
    }

    protected void playTone() {
        if (m_toneGenerator != null)
            m_toneGenerator.playTone(BEEP_TONE, INT_SHORT_KEY_TONE_LENGTH_MS);
    }
}
