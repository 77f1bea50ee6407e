/*
 * Shows the video packet-loss rate as a percentage and a six-level icon. Attaching subscribes to
 * the bus and starts the VideoPacketLossObserver singleton; detaching stops it and unsubscribes.
 * Each LossToleranceEvent, from whatever thread posts it, is relayed through mHandler so refreshUi
 * runs on the view's looper thread.
 */
package com.beldavio.android.ui.title;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.call.calling.VideoPacketLossObserver;
import com.beldavio.android.event.LossToleranceEvent;
import com.beldavio.android.utils.HandlerUtil;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LossToleranceView extends LinearLayout {
    private final static String TAG = ConfApp.getTagPrefix() + LossToleranceView.class.getName();

    private final ImageView mIndicatorImg;
    private final TextView mIndicatorText;

    private enum What implements HandlerUtil.What {
        REFRESH_UI;

        @Override
        public int what() {
            return this.ordinal();
        }
    }

    /**
     * "#0.00" always gives at least one integer digit and two decimals, so 0.5 becomes "0.50".
     */
    private DecimalFormat format = new DecimalFormat("#0.00");

    private final Handler mHandler = new UiHandler();

    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what < 0 || msg.what >= What.values().length) return;

                switch (What.values()[msg.what]) {
                    case REFRESH_UI:
                        // obj arrives boxed as a Double and is unboxed here. A non-Double obj
                        // throws, and the catch below logs it.
                        double rate = (double) msg.obj;
                        refreshUi(rate);
                        break;
                }
            } catch (Throwable t) {
                LogUtil.w(TAG, "handleMessage error", t);
            }
        }
    }

    /**
     * Upper bounds, in percent, for the icon levels; refreshUi checks them from the smallest up.
     */
    public static final double RATE_INDICATOR_LEVEL1 = 99.0;
    public static final double RATE_INDICATOR_LEVEL2 = 60.0;
    public static final double RATE_INDICATOR_LEVEL3 = 40.0;
    public static final double RATE_INDICATOR_LEVEL4 = 20.0;
    public static final double RATE_INDICATOR_LEVEL5 = 1.0;

    public LossToleranceView(Context context) {
        super(context);

        final Context ctx = context;
        LayoutInflater.from(ctx).inflate(R.layout.view_title_loss_tolerance, this);

        mIndicatorImg = (ImageView) findViewById(R.id.indicator_icon_img_view);
        mIndicatorText = (TextView) findViewById(R.id.indicator_text_view);
    }

    @Override
    protected void onAttachedToWindow() {
        PBXProxy.getInstance().registerSubscriber(this);

        VideoPacketLossObserver.getInstance().start();

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        VideoPacketLossObserver.getInstance().stop();

        PBXProxy.getInstance().unregisterSubscriber(this);

        super.onDetachedFromWindow();
    }

    private void refreshUi(double rate) {
        mIndicatorText.setText(format.format(rate) + "% ");
        // The first matching bound wins. A rate of 7.5 is not below 1.0 but is below 20.0, so it
        // shows level4 with the text "7.50% ". A rate of 99.0 or more falls through to level0.
        if (rate < RATE_INDICATOR_LEVEL5) {
            mIndicatorImg.setImageResource(R.drawable.ic_indicator_level5);
        } else if (rate < RATE_INDICATOR_LEVEL4) {
            mIndicatorImg.setImageResource(R.drawable.ic_indicator_level4);
        } else if (rate < RATE_INDICATOR_LEVEL3) {
            mIndicatorImg.setImageResource(R.drawable.ic_indicator_level3);
        } else if (rate < RATE_INDICATOR_LEVEL2) {
            mIndicatorImg.setImageResource(R.drawable.ic_indicator_level2);
        } else if (rate < RATE_INDICATOR_LEVEL1) {
            mIndicatorImg.setImageResource(R.drawable.ic_indicator_level1);
        } else {
            mIndicatorImg.setImageResource(R.drawable.ic_indicator_level0);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(LossToleranceEvent event) {
        double rate = event.getLossTolerance();

        // POSTING delivery may be off the UI thread, so the rate is only forwarded to mHandler.
        HandlerUtil.sendMessage(mHandler, What.REFRESH_UI, rate);
    }
}
