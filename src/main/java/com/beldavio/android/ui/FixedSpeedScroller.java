package com.beldavio.android.ui;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scroller that runs every scroll in the same fixed time, whatever distance or duration the
 * caller asks for. Pagers get it in place of their own scroller, so a page change always takes
 * the given duration.
 */
public class FixedSpeedScroller extends Scroller {

    private final int mDuration;

    /**
     * @param durationMs the time in ms every scroll takes
     */
    public FixedSpeedScroller(Context context, int durationMs) {
        super(context, new DecelerateInterpolator());
        mDuration = durationMs;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
