/*
 * A text clock that rewrites itself about half a second after each minute begins. A Handler
 * message drives the loop: construction posts the first refresh after 1 s, and each refresh posts
 * the next. Detaching removes pending messages, and reattaching posts a new one if none is
 * waiting.
 */
package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldavio.android.utils.DateTimeUtils;

public class TimeView extends TextView {
    private static final String TAG = "[Easiio]TextView";
    private static final int WHAT_REFRESH_TIME = 1;
    private UiHandler mUiHandler;
    private Context mContext;

    public TimeView(Context context) {
        super(context);
        initModel(context);
        initView();
        initController();
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initModel(context);
        initView();
        initController();
    }

    protected void initModel(Context context) {
        mContext = context;
    }

    protected void initView() {
    }

    protected void initController() {
        mUiHandler = new UiHandler();
        Message message = mUiHandler.obtainMessage(WHAT_REFRESH_TIME);
        // The first refresh runs 1 s after construction; after that each refresh schedules the
        // next, until the view is detached from its window.
        mUiHandler.sendMessageDelayed(message, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check prevents a second loop when the constructor's message is still pending at the
        // first attach.
        if (!mUiHandler.hasMessages(WHAT_REFRESH_TIME)) {
            mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(WHAT_REFRESH_TIME), 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mUiHandler.removeMessages(WHAT_REFRESH_TIME);
        super.onDetachedFromWindow();
    }

    private void refreshTime() {
        String time = DateTimeUtils.getTimeBarCurrentDateTimeStr(mContext);
        // The utility string is split on '#'. At least three parts are needed, and they are shown
        // in the order first, third, second.
        String[] dateTime = time.split("#");

        setText(dateTime[0].concat("  ").concat(dateTime[2]).concat(" ").concat(dateTime[1]));

        // schedule the next refresh just after the start of the next minute
        int currentSecond = DateTimeUtils.getCurrentSecond();
        // At second 42 the delay is 18 s + 500 ms = 18.5 s, landing half a second into the next
        // minute; at second 0 it is 60.5 s.
        int delaySecond = 60 - currentSecond;
        Message msg = mUiHandler.obtainMessage(WHAT_REFRESH_TIME);
        mUiHandler.sendMessageDelayed(msg,delaySecond * 1000 + 500);
    }

    private final class UiHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH_TIME: {
                    refreshTime();
                    break;
                }
            }
        }
    }
}
