/*
 * A SeekBar that is drawn as usual and then paints its progress value as centred white text over
 * the matching point of the track. Every constructor calls init to set up the paint once, and
 * onDraw works out the text position again on each draw.
 */
package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * SeekBar that writes its current value as a number above the thumb, so a level set with the
 * d-pad can be read at a glance.
 */
public class NumberSeekbar extends SeekBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();

    public NumberSeekbar(Context context) {
        super(context);
        init();
    }

    public NumberSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = String.valueOf(getProgress());
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: a width of 200, padding of 10 on each side, progress 50 and max 100 give 10 +
        // 180 × 0.5 = 100. A max of 0 keeps x at the left padding and avoids a division by zero.
        float x = getPaddingLeft() + (getMax() > 0 ? trackWidth * getProgress() / (float) getMax() : 0);
        // Kept inside the view at both ends of the track.
        float half = mTextBounds.width() / 2f;
        x = Math.max(half, Math.min(getWidth() - half, x));
        // Lifts the baseline one text height above the centre, but never above the text's own
        // height, so the text top is not cut off by a short view.
        float y = Math.max(mTextBounds.height(), getHeight() / 2f - mTextBounds.height());
        canvas.drawText(text, x, y, mTextPaint);
    }
}
