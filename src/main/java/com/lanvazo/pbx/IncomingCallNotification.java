/*
 * Plays the alert for an incoming call: a ringtone, vibration, or a beep when another call is
 * already active. startRingtone chooses the alert from the multiple-calls flag and the device
 * ringer mode, and hands that mode to updateRingerMode, which starts or stops vibration and the
 * ring thread; stopRingtone turns everything off. State changes happen under mLock because they
 * come from caller threads, the guard timer thread and the broadcast receiver. The first start
 * arms a guard timer that calls stopRingtone after 60 seconds. The constructor registers a
 * ringer-mode receiver, so destroy must be called to unregister it.
 */
package com.lanvazo.pbx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.lanvazo.pbx.log.MarketLog;

import java.util.Timer;
import java.util.TimerTask;

class IncomingCallNotification {
    /**
     * Ringer mode stored on the call when the alert is the second-call beep, kept apart from the
     * AudioManager modes 0 to 2 so getRingerModeAsString can tell them apart.
     */
    public static final int RINGER_MODE_SECOND_CALL                  = 100;
    /**
     * Zero delay, 400 ms on, 2500 ms off; repeated from index 0 in startVibration, it cycles every
     * 2.9 seconds until cancelled.
     */
    private static final long[] VIBRATE_PATTERN                      = {0, 400, 2500};
    private static final long VIBRATE_DURATION                       = 400;      // in millisecond
    private static final long VIBRATE_PAUSE_DURATION                 = 2500;     // in millisecond
    /**
     * Longest time stopRing waits in join for the ring thread to end, which keeps callers that
     * hold mLock from being blocked for long.
     */
    private static final long RINTONE_DEATH_DELAY                    = 100;      // in millisecond
    /**
     * Interval at which RingThread checks whether playback has ended or it has been stopped.
     */
    private static final long RINTONE_SLEEP_DELAY                    = 1000;     // in millisecond
    private static final String TAG                                  = "[EASIIO]IncomingCallNotification";
    /**
     * After this, GuardTimerTask stops every alert even if no one called stopRingtone.
     */
    private static final long RINGTONE_TIMEOUT                       = 60000;                // in millisecond
    /**
     * Guards mNotifying, mVibrating, mRingThread and mGuardTimer.
     */
    private final Object mLock                                       = new Object();
    private BeepCallNotification mSecondCallNotifier;
    private RingThread mRingThread;
    private RingerModeReceiver mRingerModeReceiver;
    private AudioManager mAudioManager;
    private Vibrator mVibratorService;
    private boolean mVibrating;
    /**
     * True between the first start and the next stop; it arms the guard timer and lets the
     * receiver react to ringer-mode changes.
     */
    private boolean mNotifying;
    private Timer mGuardTimer;



    /**
     * Needs PBXProxy to already hold a context, since every service and the receiver come from it.
     */
    IncomingCallNotification() {
        mAudioManager                = (AudioManager) PBXProxy.getInstance().getPBXContext().getSystemService(Context.AUDIO_SERVICE);
        mVibratorService             = (Vibrator) PBXProxy.getInstance().getPBXContext().getSystemService(Context.VIBRATOR_SERVICE);
        mSecondCallNotifier          = new BeepCallNotification(PBXProxy.getInstance().getPBXContext());
        mRingerModeReceiver          = new RingerModeReceiver();
        PBXProxy.getInstance().getPBXContext().registerReceiver(mRingerModeReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
    }


    /**
     * Stops any alert while the services are still set, then unregisters the receiver; the null
     * check means a later call skips unregistering.
     */
    void destroy() {
        stopRingtone();
        mAudioManager    = null;
        mVibratorService = null;
        mSecondCallNotifier = null;
        if (mRingerModeReceiver != null) {
            PBXProxy.getInstance().getPBXContext().unregisterReceiver(mRingerModeReceiver);
            mRingerModeReceiver = null;
        }
    }


    /**
     * Only the first call after a stop arms the guard timer; later calls just switch the alert.
     * With several calls, ring and vibration are silenced and the beep plays. Otherwise the beep
     * stops and the device mode is followed, e.g. vibrate mode gives vibration only, and that mode
     * and the ring-stream volume are recorded on the call.
     */
    void startRingtone(boolean aMultipleCalls, CallInfo aAvsCall) {
        synchronized (mLock) {
            if (!mNotifying) {
                MarketLog.i(TAG, "startRingtone(), mNotifying : " + mNotifying  +
                        ", multipleCalls : " + aMultipleCalls);
                mNotifying = true;
                // A new Timer each time because a cancelled Timer cannot schedule again.
                mGuardTimer = new Timer(TAG + ":mGuardTimer");
                mGuardTimer.schedule(new GuardTimerTask(), RINGTONE_TIMEOUT);
            }
            if (aMultipleCalls) {
                MarketLog.d(TAG, "startRingtone(), multiple calls, switching to in-call beeps ");
                startSeconCallBeep();
                // Passing silent stops vibration and the ring thread so only the beep is heard.
                updateRingerMode(AudioManager.RINGER_MODE_SILENT);
                if (aAvsCall != null) {
                    aAvsCall.setRingerMode(RINGER_MODE_SECOND_CALL);
                }
            }
            else {
                stopSeconCallBeep();
                int mode = mAudioManager.getRingerMode();
                updateRingerMode(mode);
                if (aAvsCall != null) {
                    aAvsCall.setRingerMode(mode);
                    aAvsCall.setRingerVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
                }
            }
        }
    }


    /**
     * Same as the call-aware version without recording anything on a call and without the beep
     * branch.
     */
    void startRingtone() {
        synchronized (mLock) {
            if (!mNotifying) {
                MarketLog.i(TAG, "startRingtone(), mNotifying : " + mNotifying);
                mNotifying = true;
                mGuardTimer = new Timer(TAG + ":mGuardTimer");
                mGuardTimer.schedule(new GuardTimerTask(), RINGTONE_TIMEOUT);
            }
            stopSeconCallBeep();
            int mode = mAudioManager.getRingerMode();
            updateRingerMode(mode);
        }
    }


    /**
     * Also runs on the guard timer thread. Beep, vibration and ring are stopped even when
     * mNotifying is already false, so any leftover alert is still cleared.
     */
    void stopRingtone() {
        synchronized (mLock) {
            if (mNotifying) {
                MarketLog.i(TAG, "stopRingtone(), mNotifying : " + mNotifying);
                mNotifying = false;
                mGuardTimer.cancel();
                mGuardTimer = null;
            }
            stopSeconCallBeep();
            stopVibration();
            stopRing();
        }
    }



    /**
     * Silent gives nothing, vibrate gives vibration only, and any other value, including unknown
     * ones, gives vibration plus ringtone. Each helper checks its own flag, so a repeated mode
     * does not restart playback.
     */
    private void updateRingerMode(int aMode) {
        if (aMode == AudioManager.RINGER_MODE_SILENT) {
            MarketLog.d(TAG, "updateRingerMode(), AudioManager.RINGER_MODE_SILENT");
            stopVibration();
            stopRing();
        }
        else if (aMode == AudioManager.RINGER_MODE_VIBRATE) {
            MarketLog.d(TAG, "updateRingerMode(), AudioManager.RINGER_MODE_VIBRATE");
            startVibration();
            stopRing();
        }
        else {
            // AudioManager.RINGER_MODE_NORMAL
            MarketLog.d(TAG, "updateRingerMode(), AudioManager.RINGER_MODE_NORMAL or some undefined or carrier specific constant");
            startVibration();
            startRing();
        }
    }



    /**
     * Starts playing the incoming call ringtone
     */
    private void startRing() {
        synchronized (mLock) {
            // A non-null mRingThread means a ring thread exists, so at most one is started until
            // stopRing clears it.
            boolean alreadyRung = (mRingThread != null);
            if (!alreadyRung) {
                MarketLog.d(TAG, "startRing()");
                mRingThread = new RingThread(getRingtone());
                mRingThread.start();
            }
        }
    }


    /**
     * Stops playing the incoming call ringtone
     */
    private void stopRing() {
        synchronized (mLock) {
            boolean running = (mRingThread != null);
            if (running) {
                MarketLog.d(TAG, "stopRing()");
                // Sets the flag, then interrupts to cut short the one-second sleep, waits up to
                // 100 ms, and drops the reference even if the thread has not yet finished.
                try {
                    if (mRingThread != null) {
                        mRingThread.setStopped();
                        mRingThread.interrupt();
                        mRingThread.join(RINTONE_DEATH_DELAY);
                        mRingThread = null;
                    }
                } catch (Throwable e) {
                    MarketLog.e(TAG, "stopRing(), exception : " + e);
                }
            }
        }
    }


    /**
     * Gets the ringtone to be played for an incoming invite
     */
    private Ringtone getRingtone() {
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // With no default ringtone the thread gets null and ends at once, leaving no sound while
        // mRingThread stays set until stopRing.
        return (ringtoneUri != null) ? RingtoneManager.getRingtone(PBXProxy.getInstance().getPBXContext(), ringtoneUri) : null;
    }


    /**
     * Starts the vibration
     */
    private void startVibration() {
        synchronized (mLock) {
            // mVibrating stops a second vibrate call from restarting the pattern.
            if ((mVibratorService != null) && !mVibrating) {
                MarketLog.d(TAG, "startVibration()");
                mVibratorService.vibrate(VIBRATE_PATTERN, 0);
                mVibrating = true;
            }
        }
    }



    /**
     * Stops the vibration
     */
    private void stopVibration() {
        synchronized (mLock) {
            if ((mVibratorService != null) && mVibrating) {
                MarketLog.d(TAG, "stopVibration()");
                mVibratorService.cancel();
                mVibrating = false;
            }
        }
    }

    /**
     * Start the beep tone
     */
    private void startSeconCallBeep() {
        synchronized (mLock) {
            // Beep is started only once; the receiver checks isBeeping to leave the alert alone
            // during a second call.
            if (!mSecondCallNotifier.isBeeping()) {
                MarketLog.d(TAG, "startSeconCallBeep()");
                mSecondCallNotifier.startBeep();
            }
        }
    }



    /**
     * Stop the beep tone
     */
    private void stopSeconCallBeep() {
        synchronized (mLock) {
            if (mSecondCallNotifier.isBeeping()) {
                MarketLog.d(TAG, "stopSeconCallBeep()");
                mSecondCallNotifier.stopBeep();
            }
        }
    }




    /**
     * Thread used to ring the local tone
     */
    private class RingThread extends Thread {
        /** The local ringtone */
        private final Ringtone ringtone;
        /** Stop flag */
        private boolean stopped;

        /**
         * Constructor
         *
         * @param aRingtone Ringtone to use
         */
        public RingThread(Ringtone aRingtone) {
            // Named thread so it can be told apart in thread dumps and logs.
            super(TAG + ":RingThread");
            ringtone = aRingtone;
        }

        /**
         * Stops the ringer
         */
        public void setStopped() {
            MarketLog.d(TAG, "RingThread.setStopped()");
            // Read by the loops in run to end them at their next check.
            stopped = true;
        }

        /**
         * Launches the ringtone
         */
        @Override
        public void run() {
            MarketLog.d(TAG, "Starting ringer thread, ringtone : " + (ringtone==null?"null":ringtone.getTitle(PBXProxy.getInstance().getPBXContext())));
            try {
                // Outer loop replays the ringtone each time it finishes; inner loop polls once per
                // second. An interrupt during sleep ends both loops, and finally stops playback on
                // every exit path.
                while ((ringtone != null) && !stopped) {
                    ringtone.play();
                    while (ringtone.isPlaying() && !stopped) {
                        Thread.sleep(RINTONE_SLEEP_DELAY);
                    }
                }
            } catch (InterruptedException interruptedException) {
                MarketLog.d(TAG, "Thread interrupted, stop ringing");
            } catch (Throwable throwable) {
                MarketLog.e(TAG, "General error, aborting rings", throwable);
            } finally {
                if (ringtone != null) {
                    ringtone.stop();
                }
            }
            MarketLog.d(TAG, "Ringer thread stopped.");
        }
    }


    /**
     * Fires once on the guard timer's thread after RINGTONE_TIMEOUT; stopRingtone cancels that
     * timer.
     */
    private class GuardTimerTask extends TimerTask {

        @Override
        public void run() {
            MarketLog.e(TAG, "GuardTimerTask.run(), notification timer exceeded, shutting down all notification");
            stopRingtone();
        }
    }


    /**
     * Besides the three AudioManager modes it names RINGER_MODE_SECOND_CALL; any other value gives
     * "UNKNOWN".
     */
    public static final String getRingerModeAsString(int ringerMode) {
        String mode;
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL)
            mode = "RINGER_MODE_NORMAL";
        else if (ringerMode == AudioManager.RINGER_MODE_SILENT)
            mode = "RINGER_MODE_SILENT";
        else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE)
            mode = "RINGER_MODE_VIBRATE";
        else if (ringerMode == RINGER_MODE_SECOND_CALL)
            mode = "RINGER_MODE_SECOND_CALL";
        else
            mode = "UNKNOWN";
        return mode;
    }


    /**
     * Ringer mode change listener
     */
    private class RingerModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra is read as normal, which means ring plus vibration.
                int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
                MarketLog.d(TAG, "RingerModeReceiver.onReceive() : AudioManager.RINGER_MODE_CHANGED_ACTION, new mode : " + ringerMode);
                synchronized (mLock) {
                    // Ignored when no notification is active, and during a second-call beep, so a
                    // mode change does not bring back ringing over the beep.
                    if (mNotifying && !mSecondCallNotifier.isBeeping()) {
                        updateRingerMode(ringerMode);
                    }
                }
            }
        }
    }

}
