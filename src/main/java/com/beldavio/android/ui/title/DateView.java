/*
 * Shows the current date and time in two labels, refreshed each second by a TICK_TOCK message that
 * reschedules itself on mHandler. Ticking starts in the constructor, starts again on attach, and
 * stops on detach.
 */
package com.beldavio.android.ui.title;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.util.DateUtil;
import com.beldavio.android.utils.HandlerUtil;

public class DateView extends LinearLayout {
    private final static String TAG = ConfApp.getTagPrefix() + DateView.class.getName();

    private final TextView mDateTextView;
    private final TextView mTimeTextView;

    private enum What implements HandlerUtil.What {
        TICK_TOCK;

        public int what() {
            return this.ordinal();
        }
    }

    private final Handler mHandler = new UiHandler();

    private class UiHandler extends Handler {
        public void handleMessage(Message msg) {
            try {
                if (msg.what < 0 || msg.what >= What.values().length) return;

                switch (What.values()[msg.what]) {
                    case TICK_TOCK:
                        // Pending ticks are cleared before each tick. This merges the
                        // constructor's and the attach's messages, or any repeated attach, into a
                        // single chain of one tick per second.
                        removeMessages(What.TICK_TOCK.what());
                        onTickTock();
                        HandlerUtil.sendMessageDelayed(mHandler, What.TICK_TOCK, 1000);
                        break;
                }
            } catch (Throwable t) {
                LogUtil.w(TAG, "handleMessage error", t);
            }
        }
    }

    public DateView(Context context) {
        super(context);

        final Context ctx = context;
        LayoutInflater.from(ctx).inflate(R.layout.view_title_date, this);
        mDateTextView = (TextView) findViewById(R.id.date_text_view);
        mTimeTextView = (TextView) findViewById(R.id.time_text_view);

        HandlerUtil.sendMessage(mHandler, What.TICK_TOCK);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HandlerUtil.sendMessage(mHandler, What.TICK_TOCK);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending tick ends the chain; the next attach starts it again.
        mHandler.removeMessages(What.TICK_TOCK.what());
        super.onDetachedFromWindow();
    }

    private void onTickTock() {
        // One pattern is read once and split on ";", putting the date with its weekday name in
        // strings[0] and the time in strings[1]. Both parts come from the same instant, so they
        // cannot disagree across midnight.
        String dateTime = DateUtil.getCurrentDate("yyyy-MM-dd E;HH:mm:ss");
        String[] strings = dateTime.split(";");
        mDateTextView.setText(strings[0]);
        mTimeTextView.setText(strings[1]);
    }
}
