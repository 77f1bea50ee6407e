/*
 * Queues a wrapped job after a pause. The delay job sleeps on its own worker thread, then adds the
 * wrapped job to the application's job manager.
 */
package com.lanvazo.pbx.job;

import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.util.LogUtil;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

public class DelayJob extends Job {
    private static final long serialVersionUID = 1L;

    private static final String TAG = PbxConstants.getTagPrefix() + DelayJob.class.getSimpleName();
    private static final String NAME = DelayJob.class.getName();

    /**
     * Job to enqueue after the delay; if it is null, the run logs a warning and does nothing.
     */
    private final Job mJob;
    private final long mDelay;

    protected DelayJob(Job job, long delay) {
        super(new Params(1));
        mJob = job;
        mDelay = delay;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel() {
    }

    @Override
    public void onRun() throws Throwable {
        try {
            if (mJob == null) {
                LogUtil.w(TAG, NAME, "onRun error", "empty job");
                return;
            }

            // A zero or negative delay enqueues the job at once.
            if (mDelay > 0) {
                Thread.sleep(mDelay);
            }
            PBXApplication.getJobManager().addJob(mJob);
        } catch (Exception e) {
            LogUtil.w(TAG, NAME, "onRun error", e);
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        LogUtil.w(TAG, NAME, "onThrowable error", throwable);
        return new RetryConstraint(false);
    }
}
