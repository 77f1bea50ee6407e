/*
 * Polls the current call's video packet loss rate on a background thread every 500 ms and
 * publishes each reading as a LossToleranceEvent. start() and stop() only post messages to
 * UiHandler, which runs startDetecte, stopDetecte and notifyRefreshLossTolerance. The handler is
 * built with the instance, so it runs on the looper of the thread that first calls getInstance.
 * The poll thread sends its readings back through the same handler. The two volatile fields are
 * the shared state: isDetecting switches polling on and off, and mGeneration lets a newer poll
 * thread retire an older one.
 */
package com.beldavio.android.call.calling;

import android.os.Handler;
import android.os.Message;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.event.LossToleranceEvent;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.utils.HandlerUtil;

/**
 * 视频丢包率监听,视频通话效果监听
 *
 */
public class VideoPacketLossObserver {
    private final static String TAG = ConfApp.getTagPrefix()
            + VideoPacketLossObserver.class.getSimpleName();
    /**
     * Written on the handler thread and read in the poll loop; volatile so that stopDetecte is
     * seen by the running thread.
     */
    private volatile boolean isDetecting = false;
    /**
     * Incremented once per started poll thread; each thread keeps its own copy and stops when the
     * two differ.
     */
    private volatile int mGeneration = 0;
    private static VideoPacketLossObserver mInstance;
    private final UiHandler mUiHandler = new UiHandler();

    private VideoPacketLossObserver() {
    }

    /**
     * The first call constructs the instance, and with it the UiHandler bound to the caller's
     * looper.
     */
    public static VideoPacketLossObserver getInstance() {
        if (mInstance == null) {
            mInstance = new VideoPacketLossObserver();
        }
        return mInstance;
    }

    public void start() {
        // When no call is in progress nothing is posted, so no poll thread is started.
        if (!ConfApp.isCalling()) {
            DevLog.d(TAG, "start video packet loss rate observer failed, not video calling");
            return;
        }
        HandlerUtil.sendMessage(mUiHandler, What.WHAT_START_DETECTE);
    }

    public void stop() {
        HandlerUtil.sendMessage(mUiHandler, What.WHAT_STOP_DETECTE);
    }

    /**
     * Synchronized together with the block at the end of the poll thread, so that a new start and
     * an old thread's exit cannot interleave their updates to isDetecting.
     */
    private synchronized void startDetecte() {
        if (isDetecting == false) {
            isDetecting = true;
            final int generation = ++mGeneration;
            DevLog.d(TAG, "video_packet_loss_rate: start packet loss observer");
            new Thread() {
                @Override
                public void run() {
                    // The loop ends on stop, when a newer generation has started, or once the call
                    // is no longer connected.
                    while (isDetecting && generation == mGeneration
                            && PBXProxy.getInstance().isCallConnected()) {
                        try {
                            // Sleeping before the read makes the first reading arrive about 500 ms
                            // after start.
                            Thread.sleep(500);
                            double rate = PBXProxy.getInstance().getService()
                                    .getVideoPacketLossRate(PBXProxy.getInstance().getCurrentCallId());
                            HandlerUtil.sendMessage(mUiHandler, What.WHAT_GET_LOSS_RATE, rate);
                        } catch (Exception e) {
                            DevLog.e(TAG, "video_packet_loss_rate: get packet loss rate error");
                        }
                    }
                    // Example: thread 1 is polling, then stop and start run, so mGeneration
                    // becomes 2. Thread 1 exits, sees 1 != 2 and leaves isDetecting true for
                    // thread 2.
                    synchronized (VideoPacketLossObserver.this) {
                        if (generation == mGeneration) {
                            isDetecting = false;
                        }
                    }
                }
            }.start();
        }
    }

    private void stopDetecte() {
        isDetecting = false;
    }

    protected void notifyRefreshLossTolerance(double rate) {
        // Clamps the top of the range, so a reading of 100.0 is posted as 99.99, while 99.9999 and
        // below pass unchanged.
        if (rate > 99.9999) {
            rate = 99.99;
        }
        DevLog.d(TAG, "video_packet_loss_rate:" + rate);
        PBXProxy.getInstance().postEvent(new LossToleranceEvent().setLossTolerance(rate));
    }

    /**
     * The ordinal is the message code, and UiHandler turns it back into a constant with
     * values()[what], so both ends stay consistent whatever the order.
     */
    private enum What implements HandlerUtil.What {
        WHAT_START_DETECTE,
        WHAT_STOP_DETECTE,
        WHAT_GET_LOSS_RATE
        ;
        @Override
        public int what() {
            return ordinal();
        }
    }

    private final class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Codes outside the enum are ignored rather than indexing past values().
                if (msg.what < 0 || msg.what >= What.values().length) {
                    return;
                }
                switch (What.values()[msg.what]) {
                case WHAT_START_DETECTE:
                    startDetecte();
                    break;
                case WHAT_STOP_DETECTE:
                    stopDetecte();
                    break;
                case WHAT_GET_LOSS_RATE:
                    // The cast expects the Double that the poll thread sent with this code in
                    // msg.obj. Any other type throws and is logged below.
                    notifyRefreshLossTolerance((Double)msg.obj);
                    break;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "handleMessage error", e);
            }
        }
    }
}
