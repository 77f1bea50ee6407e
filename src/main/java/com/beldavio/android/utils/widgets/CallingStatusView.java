/*
 * Shows call progress as a plain TextView. refreshStatusDelayed and refreshStatusForcedDelayed
 * post a status refresh to a handler, and refreshStatus either sets a connecting or disconnected
 * string or starts a one-second duration loop. Each tick takes the first entry of the PBX call
 * list, shows its elapsed time and requests a key frame; on its first four ticks it may also send
 * an orientation notice. The loop runs while mIsRefreshingDuration is true; a "disconnected"
 * state, stopCall, or a tick with no active call clears it.
 */
package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.logs.MarketLog;

public class CallingStatusView extends TextView {

    private static final String TAG = "[Easiio]CallingStatusView";

    private static final int WHAT_REFRESH_STATUS = 1;
    private static final int WHAT_REFRESH_DURATION = 2;

    private static final int REQUEST_KEY_FRAME_COUNT = 10;
    /**
     * Set by refreshStatusForcedDelayed and cleared only by stopCall. While it is set, a call with
     * no accept time gets the current time, so the clock starts from zero.
     */
    private boolean mIsForcedRefresh=false;
    private int timer_count=0;

    private boolean mIsRefreshingDuration;

    private int mRefreshCount;

    private UiHandler mUiHandler;

    public CallingStatusView(Context context) {
        super(context);

        initModel(context);
        initView();
        initController();
    }

    public CallingStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initModel(context);
        initView();
        initController();
    }

    protected void initModel(Context context) {
        mIsRefreshingDuration = false;
    }

    protected void initView() {

    }

    protected void initController() {
        // The handler binds to the constructing thread's Looper, so refreshes and ticks all run on
        // that thread.
        mUiHandler = new UiHandler();
    }

    private void refreshStatus() {
        try {
            CallInfo currentCallInfo = PBXProxy.getInstance().getCurrentCallInfo();
            if (currentCallInfo == null) {
                MarketLog.w(TAG, "refreshStatus failed: current call info is null");
                return;
            }
            String callState = currentCallInfo.getCallState();

            if (callState.equals("disconnected")) {

                mIsRefreshingDuration = false;
                setText(getResources().getString(R.string.easiio_conf_calling_disconnected));
            } else {
                if (mIsForcedRefresh) {
                    if (currentCallInfo.getAcceptTime() <= 0) {
                        currentCallInfo.setAcceptTime(System.currentTimeMillis());
                    }
                }

                // An accepted call (accept time above 0) shows the clock before any state is
                // checked. States other than the four named ones change nothing.
                if (currentCallInfo.getAcceptTime() > 0) {
                    startRefreshDuration();
                } else if (callState.equals("early")) {
                    setText(getResources().getString(R.string.easiio_conf_calling_connecting));
                } else if (callState.equals("connecting")) {
                    setText(getResources().getString(R.string.easiio_conf_calling_connecting));
                } else if (callState.equals("confirmed")) {
                    startRefreshDuration();
                }
            }
        } catch (Throwable t) {
            MarketLog.w(TAG, ("refreshStatus failed: " + t.getMessage()));
        }
    }

    public void refreshStatusDelayed(long delayMillis) {
        if (delayMillis < 0) {
            delayMillis = 0;
        }

        // send message with the given delay
        Message message = mUiHandler.obtainMessage(WHAT_REFRESH_STATUS);
        mUiHandler.sendMessageDelayed(message, delayMillis);
    }

    public void refreshStatusForcedDelayed(long delayMillis) {
        mIsForcedRefresh = true;

        if (delayMillis < 0) {
            delayMillis = 0;
        }

        // send message with the given delay
        Message message = mUiHandler.obtainMessage(WHAT_REFRESH_STATUS);
        mUiHandler.sendMessageDelayed(message, delayMillis);
    }

    public void stopCall() {
        mIsForcedRefresh = false;
        mIsRefreshingDuration = false;

        setText(getResources().getString(R.string.easiio_conf_calling_disconnected));
    }

    private void startRefreshDuration() {
        // The flag check stops repeated refreshes from starting a second loop. mRefreshCount
        // restarts at 0, and the first tick comes one second later.
        if (!mIsRefreshingDuration) {
            mIsRefreshingDuration = true;
            mRefreshCount = 0;

            // send message
            Message message = mUiHandler.obtainMessage();
            message.what = WHAT_REFRESH_DURATION;
            mUiHandler.sendMessageDelayed(message, 1000);
        }
    }

    private void refreshDuration() {
        // Removing queued ticks first and posting exactly one at the end keeps a single tick
        // pending at a time.
        mUiHandler.removeMessages(WHAT_REFRESH_DURATION);

        MarketLog.w(TAG, "refreshStatus getCallInfoList"+"1" );
        // The clock uses the first entry of the call list rather than getCurrentCallInfo. An empty
        // list or no active call ends the loop through the else branch, which posts no next tick.
        if ( ConfApp.isCalling()&&PBXProxy.getInstance().getCallInfoList().size() >=1) {
            CallInfo currentCallInfo = PBXProxy.getInstance().getCallInfoList().get(0);

            mRefreshCount++;

            // For an accept time 3,725,000 ms ago this is 3725 s, which formatElapsedTime shows as
            // "1:02:05".
            setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - currentCallInfo.getAcceptTime()) / 1000));

            AppVariables.getCurrentEasiioId();

            MarketLog.w(TAG, ("refreshStatus getCurrentUserId0"));

            PBXProxy.getInstance().startSendKeyFrame(PBXProxy.getInstance().getCurrentCallId());
            // mRefreshCount is 1 on the first tick, so the orientation notice goes out on ticks 1
            // to 4 only, and only when the current id passes UserInfoUtil.isEasiioId.
            if(mRefreshCount <5)
            {
                   if (  UserInfoUtil.isEasiioId(AppVariables.getCurrentEasiioId()))
                   {
                       MarketLog.w(TAG, ("refreshStatus getCurrentUserId1"));
                       PBXProxy.getInstance().notifyScreenOrientationChanged(PBXProxy.getInstance().getCurrentCallId(), 1);
                   }

            }

            Message message = mUiHandler.obtainMessage(WHAT_REFRESH_DURATION);
            mUiHandler.sendMessageDelayed(message, 1000);

        } else {
            mIsRefreshingDuration = false;
        }
    }

    private final class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH_STATUS:
                    refreshStatus();
                    break;
                case WHAT_REFRESH_DURATION:
                    // Ticks that arrive after the flag was cleared are dropped here without
                    // rescheduling, which ends the loop.
                    if (mIsRefreshingDuration) {
                        refreshDuration();
                    }
                    break;
            }

        }
    }
}
