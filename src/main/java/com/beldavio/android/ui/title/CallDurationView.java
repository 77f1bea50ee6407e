/*
 * Shows how long this view has existed as an elapsed-time counter, refreshed once a second by a
 * handler message that reschedules itself. The count runs from mStartTime, taken when the view
 * object is built, so a new instance starts again at zero.
 */
package com.beldavio.android.ui.title;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.utils.HandlerUtil;

public class CallDurationView extends LinearLayout {
    private final static String TAG = ConfApp.getTagPrefix() + CallDurationView.class.getName();

    private final TextView mCallDutaionTextView;

    /**
     * Seconds shown are (now - mStartTime) / 1000 with integer division, so 75999 ms shows as 75
     * s.
     */
    private final long mStartTime = System.currentTimeMillis();

    private enum What implements HandlerUtil.What {
        UPDATE_CALL_DURATION;

        @Override
        public int what() {
            return this.ordinal();
        }
    }

    private final Handler mHandler = new UiHandler();

    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Codes outside the enum are ignored. If an update throws before queuing its
                // successor, the error is logged and no next tick is queued.
                if (msg.what < 0 || msg.what >= What.values().length) return;

                switch (What.values()[msg.what]) {
                    case UPDATE_CALL_DURATION:
                        updateCallDuration();
                        break;
                }
            } catch (Throwable t) {
                LogUtil.w(TAG, "handleMessage error", t);
            }
        }
    }

    public CallDurationView(Context context) {
        super(context);

        final Context ctx = context;
        LayoutInflater.from(ctx).inflate(R.layout.view_title_call_duration, this);
        mCallDutaionTextView = (TextView) findViewById(R.id.call_duration_text_view);

        updateCallDuration();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.removeMessages(What.UPDATE_CALL_DURATION.what());
        updateCallDuration();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeMessages(What.UPDATE_CALL_DURATION.what());
        super.onDetachedFromWindow();
    }

    private void updateCallDuration() {
        // formatElapsedTime gives MM:SS below an hour and H:MM:SS above it: 75 gives "01:15" and
        // 3675 gives "1:01:15".
        mCallDutaionTextView.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - mStartTime) / 1000));

        // Each run queues the next one 1000 ms later. The constructor's call starts the chain;
        // attaching restarts it as the only chain and detaching stops it.
        HandlerUtil.sendMessageDelayed(mHandler, What.UPDATE_CALL_DURATION, 1000);
    }
}
