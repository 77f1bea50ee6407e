package com.lanvazo.pbx;

import android.os.PowerManager;

import com.lanvazo.pbx.execution.ExecutionWakeLock;
import com.lanvazo.pbx.log.DevLog;
import com.lanvazo.pbx.log.MarketLog;

/**
 * Partial wake lock held while the SIP stack is on, so that an incoming call can wake the CPU.
 * Taken by StartPJSIPCommand and dropped with releaseAll by PJSIP_stop. Counted by hand like
 * ServicePJSIPWakeLock: the lock itself is not reference counted and is released when the count
 * is back to zero.
 */
public class ServicePJSIPIncomingCallsLock implements ExecutionWakeLock {

    private static final String LOG_TAG = "[EASIIO]SrvcPJSIPIncomingCallsLock";
    private final Object _lock = new Object();
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mPartialWakeLock;
    private long mCounter;

    /**
     * A null PowerManager is accepted; acquire then fails, logs and does not count.
     */
    public ServicePJSIPIncomingCallsLock(PowerManager pm) {
        mPowerManager = pm;
    }

    @Override
    public void acquire(String ref) {
        synchronized (_lock) {
            try {
                if (mPartialWakeLock == null) {
                    mPartialWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "Easiio VoIP Incoming Calls");
                    mPartialWakeLock.setReferenceCounted(false);
                }
                if (!mPartialWakeLock.isHeld()) {
                    mPartialWakeLock.acquire();
                }
            } catch (Throwable t) {
                MarketLog.w(LOG_TAG, " acquire:exception:" + t.toString());
                return;
            }
            mCounter++;
        }
        DevLog.d(LOG_TAG, "Acquired : " + ref);
    }

    @Override
    public void release(String ref) {
        synchronized (_lock) {
            mCounter--;
            if (mCounter < 0) {
                MarketLog.w(LOG_TAG, " release:negative counter:");
                mCounter = 0;
            }
            try {
                if (mCounter == 0 && mPartialWakeLock != null && mPartialWakeLock.isHeld()) {
                    mPartialWakeLock.release();
                }
            } catch (Throwable t) {
                MarketLog.w(LOG_TAG, " release:exception:" + t.toString());
            }
        }
        DevLog.d(LOG_TAG, "Release : " + ref);
    }

    public long getLockCounter() {
        synchronized (_lock) {
            return mCounter;
        }
    }

    @Override
    public void releaseAll() {
        synchronized (_lock) {
            mCounter = 0;
            try {
                if (mPartialWakeLock != null && mPartialWakeLock.isHeld()) {
                    mPartialWakeLock.release();
                }
            } catch (Throwable t) {
                MarketLog.w(LOG_TAG, " releaseAll:exception:" + t.toString());
            }
        }
    }

    @Override
    public boolean isHeld() {
        synchronized (_lock) {
            try {
                return mPartialWakeLock != null && mPartialWakeLock.isHeld();
            } catch (Throwable t) {
                return false;
            }
        }
    }
}
