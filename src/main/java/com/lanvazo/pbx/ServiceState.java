/*
 * Holds the service's lifecycle state as an integer code, plus the latest SIP status and flags for
 * stack creation, stack start, registration and restart. It can cross process boundaries as a
 * Parcelable. Setters and getters are synchronized on the instance, and set ignores any code
 * outside the eight defined constants. state() folds the four stack and registration sub-steps
 * into TO_ON, while detailedState() returns the raw code. readFromParcel and writeToParcel must
 * keep the same field order, and toString and dump render the state through getStateLabel.
 */
package com.lanvazo.pbx;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.lanvazo.pbx.log.MarketLog;
import com.lanvazo.pbx.utils.DateTimeUtils;

public class ServiceState implements Parcelable {
    private static final String TAG = "[EASIIO]ServiceState";

    // States mState
    public static final int OFF                           = 1;
    /**
     * Codes are not contiguous; only these eight values pass isValidState, and any other value
     * prints as UNKNOWN.
     */
    public static final int TO_ON                         = 2;
    public static final int TO_ON_SIP_STACK_CREATION      = 7;
    public static final int TO_ON_SIP_STACK_STARTING      = 10;
    public static final int TO_ON_HTTP_REGISTRATION       = 14;
    public static final int TO_ON_SIP_REGISTRATION        = 17;
    public static final int ON                            = 40;

    public static final int TO_OFF                        = 50;

    /**
     * Rebuilds an instance through the private Parcel constructor, which reads the fields in the
     * order writeToParcel wrote them.
     */
    public static final Creator<ServiceState> CREATOR = new Creator<ServiceState>() {
        @Override
        public ServiceState createFromParcel(Parcel in) {
            return new ServiceState(in);
        }

        @Override
        public ServiceState[] newArray(int size) {
            return new ServiceState[size];
        }
    };

    /**
     * Raw detailed state, starting at OFF; it is written through set, which validates it, or
     * through readFromParcel, which does not.
     */
    private volatile int mState = OFF;
    /**
     * Taken from elapsedRealtime at construction, a monotonic clock since boot that wall-clock
     * changes do not affect; dump converts it for display.
     */
    private long mStartedElapsedTime;

    private volatile EasiioSIP.SipCode mLatestStatus = EasiioSIP.SipCode.PJSIP_SC_OK;
    private volatile boolean m_SIP_stack_created = false;
    private boolean m_SIP_stack_started = false;
    private volatile boolean m_SIP_registration_state = false;
    private volatile boolean m_restartStack = false;

    public ServiceState() {
        mStartedElapsedTime = SystemClock.elapsedRealtime();
    }

    /**
     * Used by CREATOR; the start time comes from the parcel, not from the current clock.
     */
    private ServiceState(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Maps a state code to its constant name; any code outside the defined ones yields "UNKNOWN".
     */
    public static String getStateLabel(int state) {
        String label;
        switch (state) {
            case ON: {
                label = "ON";
                break;
            }
            case OFF: {
                label = "OFF";
                break;
            }
            case TO_ON: {
                label = "TO_ON";
                break;
            }
            case TO_ON_SIP_STACK_CREATION: {
                label = "TO_ON_SIP_STACK_CREATION";
                break;
            }
            case TO_ON_SIP_STACK_STARTING: {
                label = "TO_ON_SIP_STACK_STARTING";
                break;
            }
            case TO_ON_HTTP_REGISTRATION: {
                label = "TO_ON_HTTP_REGISTRATION";
                break;
            }
            case TO_ON_SIP_REGISTRATION: {
                label = "TO_ON_SIP_REGISTRATION";
                break;
            }
            case TO_OFF: {
                label = "TO_OFF";
                break;
            }
            default:
                label = "UNKNOWN";
                break;
        }
        return label;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getStateLabel(mState));
        sb.append(" LatestStatus:");
        sb.append(mLatestStatus.msg());
        return sb.toString();
    }

    /**
     * Invalid codes are logged and ignored, leaving the state unchanged; a real change is logged
     * as old->new, e.g. OFF->TO_ON, while setting the current state again logs nothing.
     */
    public synchronized void set(int state) {
        if (!isValidState(state)) {
            MarketLog.e(TAG, "setState:Invalid: " + state);
            return;
        }
        if (mState != state) {
            MarketLog.w(TAG, getStateLabel(mState) +"->" + getStateLabel(state));
            mState = state;
        }
    }

    /**
     * The status is still updated when set rejects the state as invalid.
     */
    public synchronized void set(int state, EasiioSIP.SipCode latestStatus) {
        set(state);
        setLatestStatus(latestStatus);
        return;
    }

    /**
     * Static check used by set; it accepts exactly the eight state constants.
     */
    public final static boolean isValidState(int state) {
        boolean valid = false;
        switch (state) {
            case ON:
            case OFF:
            case TO_ON:
            case TO_ON_SIP_STACK_CREATION:
            case TO_ON_SIP_STACK_STARTING:
            case TO_ON_HTTP_REGISTRATION:
            case TO_ON_SIP_REGISTRATION:
            case TO_OFF:
                valid = true;
        }
        return valid;
    }


    public synchronized void setLatestStatus(EasiioSIP.SipCode latestStatus) {
        if (mLatestStatus != latestStatus) {
            mLatestStatus = latestStatus;
        }
    }

    public synchronized EasiioSIP.SipCode getLatesStatus() {
        return mLatestStatus;
    }

    /**
     * Coarse view for callers that only need OFF, TO_ON, ON or TO_OFF: e.g. a raw
     * TO_ON_SIP_REGISTRATION (17) returns TO_ON (2).
     */
    public synchronized int state() {
        switch (mState) {
            case TO_ON_SIP_STACK_CREATION:
            case TO_ON_SIP_STACK_STARTING:
            case TO_ON_HTTP_REGISTRATION:
            case TO_ON_SIP_REGISTRATION:
                return TO_ON;
            default:
                return mState;
        }
    }

    /**
     * Raw code, including the sub-steps that state() collapses.
     */
    public synchronized int detailedState() {
        return mState;
    }

    public synchronized void setSipStackCreated(boolean sIPStackCreated) {
        m_SIP_stack_created = sIPStackCreated;
    }

    public synchronized boolean isSipStackCreated() {
        return m_SIP_stack_created;
    }

    public synchronized boolean isSipStackStarted() {
        return m_SIP_stack_started;
    }

    /**
     * Protected setters limit writes to this package and subclasses, while the matching readers
     * are public.
     */
    protected synchronized void setSipStackStarted(boolean SIP_stack_started) {
        m_SIP_stack_started = SIP_stack_started;
    }

    public synchronized boolean isSIPRegistrationState() {
        return m_SIP_registration_state;
    }

    protected synchronized void setSIPRegistrationState(boolean SIPRegistrationState) {
        m_SIP_registration_state = SIPRegistrationState;
    }

    public synchronized boolean isRestartStack() {
        return m_restartStack;
    }

    protected synchronized void setRestartStack(boolean restartStack) {
        m_restartStack = restartStack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public so an existing instance can be refilled; booleans arrive as ints where any non-zero
     * value means true, and the state code is stored as read without isValidState. The read order
     * must match writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        mState = in.readInt();
        m_restartStack = (0 != in.readInt());
        m_SIP_registration_state = (0 != in.readInt());
        m_SIP_stack_started = (0 != in.readInt());
        m_SIP_stack_created = (0 != in.readInt());
        // The numeric code written by writeToParcel is mapped back to its status through
        // SipCode.get.
        mLatestStatus = EasiioSIP.SipCode.get(in.readInt());
        mStartedElapsedTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mState);
        dest.writeInt(m_restartStack ? 1 : 0);
        dest.writeInt(m_SIP_registration_state ? 1 : 0);
        dest.writeInt(m_SIP_stack_started ? 1 : 0);
        dest.writeInt(m_SIP_stack_created ? 1 : 0);
        // Only the numeric status code crosses the parcel; the status object is rebuilt from it on
        // read.
        dest.writeInt(mLatestStatus.code());
        dest.writeLong(mStartedElapsedTime);
    }


    /**
     * Multi-line diagnostic text with the start time, the state label and status message, and the
     * created, started and restart flags; the registration flag is not included.
     */
    public String dump() {
        StringBuffer sb = new StringBuffer("Service: ");
        sb.append('\n');
        sb.append("  Started: ");
        sb.append(DateTimeUtils.getUTCandRelativeDateFromElapsedTime(mStartedElapsedTime));
        sb.append('\n');
        sb.append("  State  : ");
        sb.append(getStateLabel(mState));
        sb.append(" / ");
        sb.append(mLatestStatus.msg());
        sb.append('\n');
        sb.append("  Stack Created/Started/Restart: ");
        sb.append(m_SIP_stack_created);
        sb.append('/');
        sb.append(m_SIP_stack_started);
        sb.append('/');
        sb.append(m_restartStack);

        return sb.toString();
    }
}
