/*
 * Shows the current call's progress in the title text inherited from TitleBar: a status string
 * while connecting or after a disconnect, then an elapsed-time clock once the call is accepted.
 * Callers post refreshes through refreshStatusDelayed or refreshStatusForcedDelayed, and the
 * handler then runs refreshStatus, which may start a one-second tick loop. Each tick redraws the
 * duration and asks the PBX to send a key frame. The loop lives while mIsRefreshingDuration is
 * true; a "disconnected" state, stopCall, or a tick that finds no call clears it.
 */
package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.logs.MarketLog;

public class CallingStatusBar extends TitleBar {

    private static final String TAG = "[Easiio]CallingStatusBar";

    private static final int WHAT_REFRESH_STATUS = 1;
    private static final int WHAT_REFRESH_DURATION = 2;

    private static final int REQUEST_KEY_FRAME_COUNT = 10;

    /**
     * Set by a forced refresh and cleared only by stopCall. While it is set, refreshStatus stamps
     * a missing accept time with the current time, so the clock starts at zero even if acceptance
     * was never reported.
     */
    private boolean mIsForcedRefresh=false;
    private int timer_count=0;
    /**
     * True while the duration loop runs; startRefreshDuration checks it so that repeated refreshes
     * do not start a second loop.
     */
    private boolean mIsRefreshingDuration;

    /**
     * Counts ticks since the loop last started: startRefreshDuration resets it to 0 and each
     * refreshDuration adds one.
     */
    private int mRefreshCount;

    private UiHandler mUiHandler;

    public CallingStatusBar(Context context) {
        super(context);

        initModel(context);
        initView();
        initController();
    }

    public CallingStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initModel(context);
        initView();
        initController();
    }

    @Override
    protected void initModel(Context context) {
        super.initModel(context);

        mIsRefreshingDuration = false;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initController() {
        super.initController();

        // new Handler() binds to the Looper of the constructing thread, so every refresh and tick
        // runs on that thread.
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
                mTitleTextView.setText(getResources().getString(R.string.easiio_conf_calling_disconnected));
            } else {
                if (mIsForcedRefresh) {
                    if (currentCallInfo.getAcceptTime() <= 0) {
                        currentCallInfo.setAcceptTime(System.currentTimeMillis());
                    }
                }

                // A positive accept time is checked before the state, so an accepted call shows
                // the clock whatever its state. States other than the four named here leave the
                // text as it was.
                if (currentCallInfo.getAcceptTime() > 0) {
                    startRefreshDuration();
                } else if (callState.equals("early")) {
                    mTitleTextView.setText(getResources().getString(R.string.easiio_conf_calling_connecting));
                } else if (callState.equals("connecting")) {
                    mTitleTextView.setText(getResources().getString(R.string.easiio_conf_calling_connecting));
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

        mTitleTextView.setText(getResources().getString(R.string.easiio_conf_calling_disconnected));
    }

    private void startRefreshDuration() {
        // The first tick arrives one second after the loop starts.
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
        CallInfo currentCallInfo = PBXProxy.getInstance().getCurrentCallInfo();

        if (currentCallInfo != null && ConfApp.isCalling()) {
            mRefreshCount++;

            // Elapsed seconds are (now − accept time) / 1000. For example, 65,000 ms gives 65,
            // which formatElapsedTime shows as "01:05".
            mTitleTextView.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - currentCallInfo.getAcceptTime()) / 1000));

            String currentEasiioId = AppVariables.getCurrentEasiioId();
            if (UserInfoUtil.isEasiioId(currentEasiioId) && mRefreshCount <= REQUEST_KEY_FRAME_COUNT) {
            }

            PBXProxy.getInstance().startSendKeyFrame(PBXProxy.getInstance().getCurrentCallId());
        } else {
            // Clearing the flag turns the tick already queued by UiHandler into a no-op, which
            // ends the loop.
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
                    if (mIsRefreshingDuration) {
                        // Dropping any queued tick before posting the next one keeps at most one
                        // tick pending. The next tick is queued before refreshDuration runs, so it
                        // is the flag, not a missing message, that stops the loop.
                        mUiHandler.removeMessages(WHAT_REFRESH_DURATION);

                        Message message = mUiHandler.obtainMessage(WHAT_REFRESH_DURATION);
                        mUiHandler.sendMessageDelayed(message, 1000);

                        refreshDuration();
                    }

                    break;
            }

        }
    }
}
