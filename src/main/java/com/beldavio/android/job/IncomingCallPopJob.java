/*
 * Runs on the job queue to look up a user by the stored id and announce an incoming call for that
 * user. Callers set the id through the chaining setter before queuing; onRun performs the lookup
 * and posts an IncomingCallPopEvent carrying the result through the PBXProxy singleton.
 */
package com.beldavio.android.job;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.api.GetUserInfoApi;
import com.beldavio.android.event.IncomingCallPopEvent;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * 远程用户来电JOB
 */
public class IncomingCallPopJob extends Job {
    private static final long serialVersionUID = 1L;

    /** 易云号 */
    private String mEasiioId;

    /**
     * 获取 易云号
     * @return easiioId 易云号
     */
    public String getEasiioId() {
        return mEasiioId;
    }

    /**
     * 设置 易云号
     * @param easiioId 易云号
     * @return IncomingCallPopJob
     */
    public IncomingCallPopJob setEasiioId(String easiioId) {
        this.mEasiioId = easiioId;
        return this;
    }


    /** Default Constructor */
    public IncomingCallPopJob() {
        super(new Params(1));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // An exception from the lookup escapes onRun to the job queue, and then no event is
        // posted.
        PBXProxy.getInstance().postEvent(new IncomingCallPopEvent().setUser(GetUserInfoApi.call(mEasiioId).getUser()));
    }

    @Override
    protected void onCancel() {

    }


}
