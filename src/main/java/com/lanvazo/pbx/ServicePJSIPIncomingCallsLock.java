package com.lanvazo.pbx;

import android.os.PowerManager;

/**
 * Partial wake lock held while the SIP stack is on, so that an incoming call can wake the CPU.
 * Taken by StartPJSIPCommand and dropped with releaseAll by PJSIP_stop; counted like the service's
 * own ServicePJSIPWakeLock.
 */
public class ServicePJSIPIncomingCallsLock extends ServicePJSIPWakeLock {

    public ServicePJSIPIncomingCallsLock(PowerManager pm) {
        super(pm);
    }
}
