/*
 * Chains job-queue jobs that place repeated automatic test calls. Each run checks the stored
 * settings, hangs up any current call and waits 5 seconds, posts a call event, sleeps for the
 * configured period, and then queues a successor whose count is one higher. The chain ends, with
 * the enabled flag cleared and a hang-up event posted, when the feature is disabled, the count
 * passes the configured total, the number is empty, or a run throws.
 */
package com.lanvazo.pbx.job;

import android.text.TextUtils;

import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.LONG;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.event.AutoTestCallEvent;
import com.lanvazo.pbx.event.AutoTestHangUpEvent;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

public class AutoTestCallJob extends Job {
    private static final long serialVersionUID = 1L;

    private static final String TAG = PbxConstants.getTagPrefix() + AutoTestCallJob.class.getSimpleName();
    private static final String NAME = AutoTestCallJob.class.getName();

    /**
     * One-based index of the call this job makes; the public constructor starts at 1 and each
     * successor adds 1.
     */
    private final int mCount;

    public AutoTestCallJob() {
        super(new Params(1));
        mCount = 1;
    }

    protected AutoTestCallJob(int count) {
        super(new Params(1));
        mCount = count;
    }

    @Override
    public void onAdded() {
        LogUtil.d(TAG, NAME, "onAdded");
    }

    @Override
    protected void onCancel() {
        LogUtil.d(TAG, NAME, "onCancel");
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d(TAG, NAME, "onRun start");
        if (!checkParameters()) {
            return;
        }

        // An ongoing call is hung up first, with a 5-second pause before the new call is dialed.
        if (PBXProxy.getInstance().getCurrentCallInfo() != null) {
            PBXProxy.getInstance().postEvent(new AutoTestHangUpEvent());
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
                LogUtil.d(TAG, NAME, "onRun sleep error", e);
            }
        }
        PBXProxy.getInstance().postEvent(new AutoTestCallEvent());

        try {
            // Sleep failures are only logged, so the next job is still queued.
            Thread.sleep(PreferenceUtil.getLong(LONG.AUTO_TEST_CALL_PERIOD));
        } catch (Exception e) {
            LogUtil.d(TAG, NAME, "onRun sleep error", e);
        }
        PBXApplication.getJobManager().addJob(new AutoTestCallJob(mCount + 1));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        LogUtil.d(TAG, NAME, "onThrowable", throwable);
        stopJob();
        return new RetryConstraint(false);
    }

    private boolean checkParameters() {
        if (PreferenceUtil.getInt(INT.IS_AUTO_TEST_CALL_ENABLED) == 0) {
            LogUtil.d(TAG, NAME, "onRun end", "auto test call disabled");
            stopJob();
            return false;
        }

        // Example: with a count setting of 3, jobs 1 to 3 each place a call and job 4 stops the
        // chain.
        if (mCount > PreferenceUtil.getInt(INT.AUTO_TEST_CALL_COUNT)) {
            LogUtil.d(TAG, NAME, "onRun end", "auto test call finished");
            stopJob();
            return false;
        }

        if (TextUtils.isEmpty(PreferenceUtil.getString(STRING.AUTO_TEST_CALL_NUMBER))) {
            LogUtil.w(TAG, NAME, "onRun error", "empty number");
            stopJob();
            return false;
        }

        return true;
    }

    private void stopJob() {
        // Clearing the flag means a new chain only runs after the setting is enabled again.
        PreferenceUtil.setInt(INT.IS_AUTO_TEST_CALL_ENABLED, 0);
        PBXProxy.getInstance().postEvent(new AutoTestHangUpEvent());
    }
}
