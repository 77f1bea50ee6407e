/*
 * Keeps the app's list of call records plus a current-record pointer, mCallInfo, which most
 * updates act on. An outgoing call is created with id -1 and later gets its real id through
 * updateCallId. After that, each update method changes mCallInfo only when its id matches the one
 * passed in; otherwise it logs and returns false. An incoming call is added as the object
 * supplied. Removal makes the newest remaining entry current, and cancelCallMng marks everything
 * dead and empties the list. A separate conference record is created after placing a call through
 * PBXService's PJSIP wrapper. Most methods lock on the manager itself.
 */
package com.lanvazo.pbx;

import android.text.TextUtils;

import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.log.DevLog;
import com.lanvazo.pbx.log.MarketLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class process all call operations.
 */
public class CallManager {
    private static final String TAG = "[EASIIO]CallManager";

    /**
     * Starts as a blank record with id 0 that is not in callList, so any update made before a call
     * is created acts on this record.
     */
    private CallInfo mCallInfo = new CallInfo();
    /**
     * Entries are kept in creation order, so the last entry is the newest call.
     */
    private ArrayList<CallInfo> callList = new ArrayList<CallInfo>();

    public static final int MAKE_VOIP_CALL_FAILED = -1;
    public static final int MAKE_VOIP_CALL_SUCCESS = 0;
    public static final int MAKE_VOIP_CALL_FAILED_CLOSED = 1;
    public static final int MAKE_VOIP_CALL_FAILED_NOT_SUPPORT_3G_4G = 2;
    public static final int MAKE_VOIP_CALL_FAILED_BUSY = 3;
    public static final int MAKE_VOIP_CALL_FAILED_SIP_STARTING = 4;

    /**
     * Set call info.
     *
     * @param info
     */
    public void setCallInfo(CallInfo info) {
        // Replaces the current pointer without adding the record to callList and without taking
        // the lock.
        this.mCallInfo = info;
    }

    /**
     * Get call info list.
     *
     * @return
     */
    public List<CallInfo> getCallInfoList() {
        // Returns the live list itself, so changes made through it show up in the manager.
        return callList;
    }

    /**
     * Synchronized on this manager. A negative callId removes the current call by identity, which covers an
     * outgoing call still at id -1. Afterwards the newest remaining call becomes current. If the
     * list ends up empty, mCallInfo still refers to the removed entry.
     */
    public synchronized void removeCallInfoFromList(int callId) {
        if (callList.size() > 0) {

            if (callId < 0) {
                for (CallInfo callInfo : callList) {
                    // Matches by identity rather than by equals, so only the exact current object
                    // is removed.
                    if (callInfo == mCallInfo) {
                        // Breaking right after the removal keeps the for-each loop from advancing
                        // over a modified list, which would throw ConcurrentModificationException.
                        callList.remove(callInfo);
                        break;
                    }
                }
            } else {
                for (CallInfo callInfo : callList) {
                    // Null entries are skipped. Only the first record with this id is removed, so
                    // duplicates of the same id stay in the list.
                    if (callInfo != null && callInfo.getCallId() == callId) {
                        callList.remove(callInfo);
                        break;
                    }
                }
            }

            //get the newest call info
            if (callList.size() > 0) {
                mCallInfo = callList.get(callList.size() - 1);
            }
        }
    }

    /**
     * Update call id.
     *
     * @param callId
     * @return
     */
    public boolean updateCallId(int callId) {
        // Sets the id without any matching, which is how an outgoing record created with -1 gets
        // its real id. It returns false only when mCallInfo is null, for example after
        // createNewInCallInfo(null).
        synchronized (this) {
            if (mCallInfo != null) {
                mCallInfo.setCallId(callId);
                return true;
            }

            return false;
        }
    }

    /**
     * Update hold state.
     *
     * @param callId
     * @param hold
     * @return
     */
    public boolean updateHoldState(int callId, boolean hold) {
        synchronized (this) {
            if (mCallInfo != null) {
                // For example, if the current record has id 3 and callId is 5, this logs, returns
                // false and leaves the record untouched; the other update methods below follow the
                // same pattern.
                if (mCallInfo.getCallId() != callId) {
                    MarketLog.e(TAG, "updateHoldState failed, callId = " + callId);
                } else {
                    mCallInfo.setHold(hold);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Update reject state.
     *
     * @param callId
     * @param reject
     * @return
     */
    public boolean updateRejectState(int callId, boolean reject) {
        synchronized (this) {
            if (mCallInfo != null) {
                if (mCallInfo.getCallId() != callId) {
                    MarketLog.e(TAG, "updateRejectState failed, callId = " + callId);
                } else {
                    mCallInfo.setReject(reject);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Set call accept time.
     *
     * @param callId
     * @param accpect_time
     * @return
     */
    public boolean setAcceptTime(int callId, long accpect_time) {
        synchronized (this) {
            if (mCallInfo != null) {
                if (mCallInfo.getCallId() != callId) {
                    MarketLog.e(TAG, "setAcceptTime failed, callId = " + callId);
                } else {
                    mCallInfo.setAcceptTime(accpect_time);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Set end time.
     *
     * @param callId
     * @param ended_time
     */
    public void setEndTime(int callId, long ended_time) {
        synchronized (this) {
            if (mCallInfo != null) {
                if (mCallInfo.getCallId() != callId) {
                    MarketLog.e(TAG, "setEndTime failed, callId = " + callId);
                }
            }

        }
    }

    /**
     * Update call state.
     *
     * @param callId
     * @param callState
     * @return
     */
    public boolean updateCallState(int callId, String callState) {
        synchronized (this) {
            if (mCallInfo != null) {
                if (mCallInfo.getCallId() != callId) {
                    MarketLog.e(TAG, "updateCallState failed, callId = " + callId);
                } else {
                    mCallInfo.setCallState(callState);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Update call alive state.
     *
     * @param callId
     * @param isAlive
     * @return
     */
    public boolean updateCallAlive(int callId, boolean isAlive) {
        synchronized (this) {
            if (mCallInfo != null) {
                if (mCallInfo.getCallId() != callId) {
                    MarketLog.e(TAG, "updateCallAlive failed, callId = " + callId);
                } else {
                    mCallInfo.setAlive(isAlive);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Update video enable state.
     *
     * @param callId
     * @param video_enable
     * @return
     */
    public boolean updateVideoEnableState(int callId, boolean video_enable) {
        synchronized (this) {
            if (mCallInfo != null) {
                if (mCallInfo.getCallId() != callId) {
                    MarketLog.e(TAG, "updateVideoEnableState failed, callId = " + callId);
                } else {
                    mCallInfo.setVideoEnable(video_enable);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Update camera index.
     *
     * @param callId
     * @param camera_index
     * @return
     */
    public boolean updateCameraIndex(int callId, int camera_index) {
        synchronized (this) {
            if (mCallInfo != null) {
                if (mCallInfo.getCallId() != callId) {
                    MarketLog.e(TAG, "updateCameraIndex failed, callId = " + callId);
                } else {
                    mCallInfo.setCameraIndex(camera_index);
                    return true;
                }
            }

            return false;
        }
    }

    public CallInfo getCurrentCallInfo() {
        // Reads the newest list entry, which can differ from mCallInfo after setCallInfo. It
        // returns null when the list is empty, even if mCallInfo still holds a record.
        synchronized (this) {
            /*
             * Get the newest call info
             */
            int call_num = getCallInfoList().size();
            if (call_num < 1) {
                return null;
            } else {
                return getCallInfoList().get(call_num - 1);
            }
        }
    }

    /**
     * Create new call info.
     *
     * @param callInfo
     */
    public void createNewInCallInfo(CallInfo callInfo) {
        synchronized (this) {
            // Both a null argument and a non-null one produce a log line here.
            DevLog.e(TAG, "createNewInCallInfo callInfo:" + (callInfo != null ? callInfo.toString() : " call info is null."));

            // Java monitors are reentrant, so this inner block re-acquires the lock that is
            // already held.
            synchronized (this) {
                // A null record is still added; the null checks in removal and hasCallAlive
                // tolerate such entries.
                callList.add(callInfo);
                mCallInfo = callInfo;
            }
        }
    }

    /**
     * To make new call info.
     *
     * @param partnerContact
     * @param partnerName
     * @param createTime
     * @param hasVideo
     */
    public synchronized void createNewOutCallInfo(String partnerContact, String partnerName, long createTime,
                                                  int hasVideo, int nat) {
        // Delegates with no extra header, passing empty strings for the header name and value.
        createNewOutCallInfo(partnerContact, partnerName, createTime, false, "", "", hasVideo, nat);
    }

    /**
     * To make new call info.
     *
     * @param partnerContact
     * @param partnerName
     * @param createTime
     * @param with_header
     * @param header_name
     * @param header_value
     * @param hasVideo
     */
    public void createNewOutCallInfo(String partnerContact, String partnerName, long createTime, boolean with_header,
                                     String header_name, String header_value, int hasVideo, int nat) {
        synchronized (this) {
            // partnerContact must be non-null, because toString is called on it here.
            DevLog.e(TAG, "createNewOutCallInfo contact:" + partnerContact.toString() + ", createTime = " + createTime);

            synchronized (this) {
                mCallInfo = new CallInfo();
                // The id stays -1 until updateCallId runs; removeCallInfoFromList with a negative
                // id removes this record by identity.
                mCallInfo.setCallId(-1);
                mCallInfo.setCallState("init");
                mCallInfo.setIncoming(false);
                mCallInfo.setHold(false);
                mCallInfo.setAlive(true);
                mCallInfo.setPartnerContact(partnerContact);
                mCallInfo.setPartnerName(partnerName);
                mCallInfo.setCreateTime(createTime);
                mCallInfo.setAcceptTime(0L);
                mCallInfo.setReject(false);
                mCallInfo.setWithHeader(with_header);
                mCallInfo.setHeaderName(header_name);
                mCallInfo.setHeaderValue(header_value);
                mCallInfo.setHasVideo(hasVideo);
                // Video is enabled only for the VIDEO and DUAL_VIDEO media types; every other
                // value leaves it off.
                mCallInfo.setVideoEnable(
                        hasVideo == MediaType.VIDEO.getValue() || hasVideo == MediaType.DUAL_VIDEO.getValue());
                mCallInfo.setCameraIndex(0);
                mCallInfo.setNat(nat);
                // Appended last, so getCurrentCallInfo returns this record right away.
                callList.add(mCallInfo);
            }
        }
    }

    /**
     * Cancel the call.
     */
    public void cancelCallMng() {
        DevLog.d(TAG, "cancelCallMng()");
        synchronized (this) {
            if (mCallInfo != null) {
                // The current record may not be in the list, for example after setCallInfo, so it
                // is marked dead separately.
                mCallInfo.setAlive(false);
            }
            if (callList.size() > 0) {
                for (CallInfo callInfo : callList) {
                    if (callInfo != null) {
                        callInfo.setAlive(false);
                    }
                }
                // After the clear, mCallInfo still points at the dead record, and later updates
                // still act on it whenever the id matches.
                callList.clear();
            }

        }
    }

    public boolean hasCallAlive() {
        return hasCallAlive(null);
    }

    /**
     * With a number, this matches the partner contact exactly and ignores the alive flag. With
     * null or an empty number, it is true if any record is alive. For example, a dead record for
     * "sip:1001@h" still makes hasCallAlive("sip:1001@h") true.
     */
    public boolean hasCallAlive(String phoneNumber) {
        synchronized (this) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                if (callList.size() > 0) {
                    for (CallInfo callInfo : callList) {
                        if (callInfo != null && phoneNumber.equals(callInfo.getPartnerContact())) {
                            return true;
                        }
                    }
                }
            } else {
                if (callList.size() > 0) {
                    for (CallInfo callInfo : callList) {
                        if (callInfo != null && callInfo.isAlive()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    // ===============================================================
    // Following codes are for conference call
    // ===============================================================
    private CallInfo mConferenceCallInfo = new CallInfo();

    /**
     * To make a new conference call.
     *
     * @param callnumber
     * @return
     */
    public int make_conference_call(String callnumber, String fromnumber, String domain, int videoMode) {
        MarketLog.w(TAG, "make conference call, call numer = " + callnumber + ", fromnumber=" + fromnumber + ", " +
                "domain = " + domain);

        // The id returned by the wrapper is stored in the conference record as is and is also
        // returned to the caller.
        int callId = PBXService.getInstance().getWrapper().PJSIP_make_call(callnumber, fromnumber, domain, videoMode);
        DevLog.d(TAG, "make conference call, callId = " + callId);
        make_conference_call_complete(callId, callnumber, fromnumber);
        return callId;
    }

    /**
     * To complete conference call.
     *
     * @param callId
     * @param callnumber
     * @param fromnumber
     */
    public void make_conference_call_complete(int callId, String callnumber, String fromnumber) {
        DevLog.d(TAG, "make conference call complete, callId = " + callId);
        long createTime = System.currentTimeMillis();
        createConferenceCallInfo(callId, callnumber, createTime);
        // The message is sent after the record is built, so a handler that reads
        // getConferenceCallInfo sees the new record.
        PBXService.getInstance().sendEmptyMessage(PBXService.MSG_MAKE_CONFERENCE_CALL_COMPLETE);
    }

    /**
     * Create conference call info.
     *
     * @param callId
     * @param partnerContact
     * @param createTime
     */
    public synchronized void createConferenceCallInfo(int callId, String partnerContact, long createTime) {
        // partnerContact must be non-null, because toString is called on it.
        DevLog.e(TAG, "createConferenceCallInfo callId = " + callId + ", contact:" + partnerContact.toString() +
                ", createTime = " + createTime);
        mConferenceCallInfo = new CallInfo();
        mConferenceCallInfo.setCallId(callId);
        mConferenceCallInfo.setCallState("init");
        mConferenceCallInfo.setIncoming(false);
        mConferenceCallInfo.setHold(false);
        mConferenceCallInfo.setAlive(true);
        mConferenceCallInfo.setPartnerContact(partnerContact);
        mConferenceCallInfo.setCreateTime(createTime);
        mConferenceCallInfo.setAcceptTime(0L);
        mConferenceCallInfo.setReject(false);
    }

    /**
     * Get conference call info.
     *
     * @return
     */
    public synchronized CallInfo getConferenceCallInfo() {
        return this.mConferenceCallInfo;
    }

    /**
     * Cancel conference call.
     *
     * @return
     */
    public synchronized boolean cancelConference() {
        boolean ret = false;
        // A second call finds the record already null and returns false; getConferenceCallInfo
        // returns null until the next creation.
        if (this.mConferenceCallInfo != null) {
            this.mConferenceCallInfo.setAlive(false);
            this.mConferenceCallInfo = null;
            ret = true;
        }
        return ret;
    }
}
