/*
 * Wraps one Android partial CPU wake lock behind the ExecutionWakeLock interface and keeps its own
 * count of outstanding acquires. acquire creates the wake lock on first use, takes it if it is not
 * held, and raises the counter. release lowers the counter and frees the wake lock only when the
 * counter reaches zero, while releaseAll zeroes the counter and frees it at once. Counter and
 * wake-lock changes are synchronized on the private _lock monitor. A separate screen query calls
 * PowerManager.isScreenOn through reflection, looked up once in the constructor.
 */
package com.lanvazo.pbx;

import android.os.PowerManager;

import com.lanvazo.pbx.execution.ExecutionWakeLock;
import com.lanvazo.pbx.log.DevLog;
import com.lanvazo.pbx.log.MarketLog;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.utils.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Partial wake lock kept for the Easiio VoIP service
public class ServicePJSIPWakeLock implements ExecutionWakeLock {

    private static final String LOG_TAG = "[EASIIO]SrvcPJSIPwakeLock";
    /**
     * Monitor guarding mCounter and mPartialWakeLock for acquire, release, releaseAll, isHeld and
     * getLockCounter.
     */
    private Object _lock = new Object();
    private PowerManager mPowerManager;

    /**
     * acquire logs a warning once mCounter reaches this value, e.g. on the ninth acquire with no
     * release in between.
     */
    private static final int MAX_ACQUIRES_WHEN_WARN = 9; // Number of acquires to start warn
    /**
     * Outstanding acquire count: raised by each successful acquire, lowered by release and clamped
     * at zero there, and reset by releaseAll.
     */
    private long mCounter;

    /**
     * Reflected isScreenOn method, or null when no PowerManager was given or the lookup failed;
     * null makes isScreenOn report true.
     */
    private Method m_isScreenOn = null;

    /**
     * Created on the first acquire and then reused; it is not reference counted, so a single
     * release frees it however many times it was acquired.
     */
    private PowerManager.WakeLock mPartialWakeLock; //CPU wake lock



    public ServicePJSIPWakeLock(final PowerManager pm) {
        mPowerManager = pm;
        try {
            if (mPowerManager != null) {
                // A SecurityException or NoSuchMethodException here is swallowed and just leaves
                // m_isScreenOn null.
                m_isScreenOn = ReflectionHelper.getMethod
                        (mPowerManager.getClass(), "isScreenOn");
            }
        } catch (SecurityException e) {
            ;
        } catch (NoSuchMethodException e) {
            ;
        }
        MarketLog.d(LOG_TAG, " ServicePJSIPWakeLock Method isScreenOn " +
                ((m_isScreenOn == null) ? "Not present" : "Present"));

    }

    public boolean isScreenOn() {
        // Defaults to true, so a null PowerManager, a missing method or any failed invocation
        // reports the screen as on.
        Object rc = Boolean.valueOf(true);
        if ((mPowerManager != null) && (m_isScreenOn != null)) {
            try {
                rc = m_isScreenOn.invoke(mPowerManager);
                MarketLog.d(LOG_TAG, " ServicePJSIPWakeLock Method isScreenOn is present " +
                        "result: " + rc);
            } catch (IllegalArgumentException e) {
                ;
            } catch (IllegalAccessException e) {
                ;
            } catch (InvocationTargetException e) {
                ;
            }
        }
        return ((Boolean) rc).booleanValue();
    }


    @Override
    public void acquire(String ref) {

        DevLog.d(LOG_TAG, "Acquired : " + ref + ", start...");

        synchronized (_lock) {
            // If creation throws, nothing is acquired, the counter is untouched, and the next
            // acquire tries to create the lock again.
            if (mPartialWakeLock == null) {
                try {
                    mPartialWakeLock = mPowerManager.newWakeLock
                            (PowerManager.PARTIAL_WAKE_LOCK, "Easiio VoIP Service");
                    // A reference-counted wake lock would need one release per acquire; here that
                    // counting is done by mCounter instead.
                    mPartialWakeLock.setReferenceCounted(false);
                } catch (Throwable t) {
                    MarketLog.w(LOG_TAG, " acquire:newWakeLock:exception:" + t.toString());
                    return;
                }
            }
            try {
                // Taken only when not already held, so repeated acquires just raise the counter;
                // if acquiring throws, the method returns before counting.
                if (!mPartialWakeLock.isHeld())
                    mPartialWakeLock.acquire();
            } catch (Throwable t) {
                MarketLog.w(LOG_TAG, " acquire:acquire:exception:" + t.toString());
                return;
            }
            mCounter++;
        }
        if (mCounter >= MAX_ACQUIRES_WHEN_WARN)
            MarketLog.w(LOG_TAG, " acquire:limit:" + mCounter);

        DevLog.d(LOG_TAG, "Acquired : " + ref + ", end...");
    }

    @Override
    public void release(String ref) {
        boolean did_release = false;
        DevLog.d(LOG_TAG, "Release : " + ref + ", start...");

        synchronized (_lock) {
            // Example: after two acquires the first release takes the counter from 2 to 1, which
            // only logs "invalid count" and keeps the lock; the second release brings it to 0 and
            // frees the lock.
            mCounter--;
            // Release may be called without a matching acquire
            if (mCounter < 0) {
                MarketLog.w(LOG_TAG, " relase:negative counter:");
                mCounter = 0;
            }
            try {
                if (mCounter != 0)
                    LogUtil.w(LOG_TAG, "release failed", "invalid count: " + mCounter);

                if (mPartialWakeLock == null)
                    LogUtil.w(LOG_TAG, "release failed", "lock is null");
                else if (!mPartialWakeLock.isHeld())
                    LogUtil.w(LOG_TAG, "release failed", "lock is not held");

                if (mCounter == 0 && (mPartialWakeLock != null && mPartialWakeLock.isHeld())) {
                    did_release = true;
                    mPartialWakeLock.release();
                }
            } catch (Throwable t) {
                MarketLog.w(LOG_TAG, " release:release:exception:" + t.toString());
                // On an exception the success or failure log is skipped, but the counter decrement
                // above stays in effect.
                return;
            }
            if (did_release)
                DevLog.d(LOG_TAG, "Release : " + ref + ", success...");
            else
                DevLog.e(LOG_TAG, "Release : " + ref + ", failed...");
        }
        DevLog.d(LOG_TAG, "Release : " + ref + ", end...");
    }

    public long getLockCounter() {
        synchronized (_lock) {
            return mCounter;
        }
    }

    @Override
    public void releaseAll() {
        synchronized (_lock) {
            if (mCounter > 0) {
                MarketLog.d(LOG_TAG, " releaseAll:counter is " + mCounter);
            }

            // Zeroed before the release attempt, so the counter ends at zero even if releasing
            // throws.
            mCounter = 0;
            try {
                if (mPartialWakeLock != null && mPartialWakeLock.isHeld())
                    mPartialWakeLock.release();
            } catch (Throwable t) {
                MarketLog.w(LOG_TAG, " releaseAll:release:exception:" + t.toString());
            }
        }
    }

    @Override
    public boolean isHeld() {
        // Reports the platform wake-lock state, not mCounter; false before the first acquire or if
        // the query throws.
        synchronized (_lock) {
            try {
                if (mPartialWakeLock == null)
                    return (false);
                else
                    return (mPartialWakeLock.isHeld());
            } catch (Throwable t) {
                return (false);
            }
        }
    }
}
